/*
 * Keeps one shared instance whose totals are rebuilt from BalanceDirectory.getAll on each update
 * call. Each balance's available plus held is added to the total of its currency. Currencies other
 * than the six named, and balances with no currency, count in no total. All six totals are
 * assigned before any event fires.
 */
package com.melsanex.platform.databean;

import app.bean.ObservableBean;

/**
 * The balances of all accounts added up by currency, for the totals row under the balances table.
 * The balance directory calls update when the balances change.
 */
public class BalanceTotal extends ObservableBean
{
  private static final BalanceTotal instance = new BalanceTotal();

  private double totalUSD, totalBTC, totalEUR, totalGBP, totalCAD, totalAUD;

  private BalanceTotal()
  {
    super(false);
  }

  public static BalanceTotal getInstance() { return instance; }

  /** Adds the balances up again and tells the listeners of each total that changed. */
  public void update()
  {
    double usd = 0, btc = 0, eur = 0, gbp = 0, cad = 0, aud = 0;
    for (Balance b : BalanceDirectory.getAll())
    {
      double v = b.getBalance();
      // A null currency becomes the empty string and falls to default, since switching on a null
      // String would throw.
      switch (b.getCurrency() == null ? "" : b.getCurrency()) {
        case "USD": usd += v; break;
        case "BTC": btc += v; break;
        case "EUR": eur += v; break;
        case "GBP": gbp += v; break;
        case "CAD": cad += v; break;
        case "AUD": aud += v; break;
        default: break;
      }
    }
    // The old values are kept so each event carries the previous total. With USD balances of 100
    // and 50.5, the USD event goes from its old total to 150.5.
    double ou = totalUSD, ob = totalBTC, oe = totalEUR, og = totalGBP, oc = totalCAD, oa = totalAUD;
    totalUSD = usd; totalBTC = btc; totalEUR = eur; totalGBP = gbp; totalCAD = cad; totalAUD = aud;
    firePropertyChange("totalUSD", ou, usd);
    firePropertyChange("totalBTC", ob, btc);
    firePropertyChange("totalEUR", oe, eur);
    firePropertyChange("totalGBP", og, gbp);
    firePropertyChange("totalCAD", oc, cad);
    firePropertyChange("totalAUD", oa, aud);
  }

  public double getTotalUSD() { return totalUSD; }
  public double getTotalBTC() { return totalBTC; }
  public double getTotalEUR() { return totalEUR; }
  public double getTotalGBP() { return totalGBP; }
  public double getTotalCAD() { return totalCAD; }
  public double getTotalAUD() { return totalAUD; }
}
