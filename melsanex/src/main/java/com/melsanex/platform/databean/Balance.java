/*
 * Holds one account's figures in one currency, keyed by an account id and currency that never
 * change after construction. A broker report comes in through updateFrom, either from the
 * constructor or later. Available and held go through their setters and fire their own events; the
 * other figures are stored without events, and a final "balance" event carries the new sum.
 * getBalance and getTotalValue are worked out from the stored figures.
 */
package com.melsanex.platform.databean;

import app.bean.ObservableBean;
import app.trading.BalanceInfo;

/**
 * The balance of one currency in an account: what is available, what is held by working orders,
 * and the figures the broker reports with it (equity, profit, margin). Listeners hear of each
 * change by property name.
 */
public class Balance extends ObservableBean
{
  private final String accountId, currency;
  private String label;
  /**
   * Kept as float, so the report's doubles are narrowed when stored.
   */
  private float available, held;
  private double totalValue, openTradeEquity, realizedPL, unrealizedPL, commissions, dayPL;
  private double marginRequirement, excessLiquidity, maintenanceMargin, initialMargin, netLiquidation, cushion;

  public Balance(String accountId, String currency)
  {
    this.accountId = accountId;
    this.currency = currency;
  }

  public Balance(BalanceInfo info)
  {
    this(info.getAccountId(), info.getCurrency());
    updateFrom(info);
  }

  /** Takes the figures of a broker's report. */
  public void updateFrom(BalanceInfo b)
  {
    label = b.getLabel();
    setAvailable((float)b.getAvailable());
    setHeld((float)b.getHeld());
    totalValue = b.getTotalValue();
    openTradeEquity = b.getOpenTradeEquity();
    realizedPL = b.getRealizedPL();
    unrealizedPL = b.getUnrealizedPL();
    commissions = b.getCommissions();
    dayPL = b.getDayPL();
    marginRequirement = b.getMarginRequirement();
    excessLiquidity = b.getExcessLiquidity();
    maintenanceMargin = b.getMaintenanceMargin();
    initialMargin = b.getInitialMargin();
    netLiquidation = b.getNetLiquidation();
    cushion = b.getCushion();
    // Fired last, after every field is set, with a null old value, so a listener reading any
    // figure on this event sees the whole report.
    firePropertyChange("balance", null, getBalance());
  }

  public String getAccountId() { return accountId; }
  /** The name the account shows under, for the account column of the balances. */
  public String getDisplayName()
  {
    Account a = com.melsanex.platform.service.AppServices.getAccount(accountId);
    // An account the services don't know shows under its raw id.
    return a == null ? accountId : a.getDisplayName();
  }
  public String getCurrency() { return currency; }
  /**
   * Falls back to the currency code when the report had no label.
   */
  public String getLabel() { return label != null ? label : currency; }
  public float getAvailable() { return available; }
  public void setAvailable(float v) { float o = available; available = v; firePropertyChange("available", o, v); }
  public float getHeld() { return held; }
  public void setHeld(float v) { float o = held; held = v; firePropertyChange("held", o, v); }
  /** What the currency holds in all: available and held. */
  public double getBalance() { return (double)available + held; }
  /**
   * A total value of exactly zero is read as unreported. With available 1000.5 and held 250 it
   * returns 1250.5.
   */
  public double getTotalValue() { return totalValue != 0 ? totalValue : getBalance(); }
  public double getOpenTradeEquity() { return openTradeEquity; }
  public double getRealizedPL() { return realizedPL; }
  public double getUnrealizedPL() { return unrealizedPL; }
  public double getCommissions() { return commissions; }
  public double getDayPL() { return dayPL; }
  public double getMarginRequirement() { return marginRequirement; }
  public double getExcessLiquidity() { return excessLiquidity; }
  public double getMaintenanceMargin() { return maintenanceMargin; }
  public double getInitialMargin() { return initialMargin; }
  public double getNetLiquidation() { return netLiquidation; }
  public double getCushion() { return cushion; }
}
