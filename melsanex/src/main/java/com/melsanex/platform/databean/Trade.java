/*
 * Computes a round trip's profit and its best and worst open profit when it is built, from the
 * instrument's P&L rule and the ticker's tick history, and then only reads them. The quantity's
 * sign carries the side, so calcPnL gives a loss on a rising price for a short.
 */
package com.melsanex.platform.databean;

import app.bean.PropertyHolder;

import bars.Tick2;

/**
 * A round trip of a trade report: a quantity opened by one fill and closed by a later one, with
 * its prices and times, the profit it made, and how far the price ran for it (MFE) and against it
 * (MAE) while it was open, as far as the ticker's recorded ticks tell; ETD is what it gave back
 * from its best.
 */
public class Trade implements PropertyHolder
{
  private final MWInstrument instrument;
  private final float quantity, entryPrice, exitPrice;
  private final long entryTime, exitTime;
  private final double pnl, commission;
  /**
   * Both start at 0, so mfe is never below 0 and mae never above 0.
   */
  private double mae, mfe;

  /** The quantity is signed: positive for a long trade, negative for a short one. */
  Trade(MWInstrument instrument, float quantity, long entryTime, float entryPrice, long exitTime, float exitPrice, double commission)
  {
    this.instrument = instrument;
    this.quantity = quantity;
    this.entryTime = entryTime;
    this.entryPrice = entryPrice;
    this.exitTime = exitTime;
    this.exitPrice = exitPrice;
    this.commission = commission;
    this.pnl = instrument.calcPnL(exitPrice - entryPrice, quantity);
    // The tick history is read once, so ticks recorded after construction do not change the
    // figures.
    for (Tick2 t : LiveTicker.get(instrument).getTickHistory())
    {
      // Both bounds are inclusive: ticks at the entry or exit time count.
      if (t.getTime() < entryTime || t.getTime() > exitTime) continue;
      double p = instrument.calcPnL(t.getPrice() - entryPrice, quantity);
      mfe = Math.max(mfe, p);
      mae = Math.min(mae, p);
    }
    // Counting the realized profit keeps mae at or below pnl and mfe at or above it even when no
    // tick falls in the window.
    mfe = Math.max(mfe, pnl);
    mae = Math.min(mae, pnl);
  }

  public MWInstrument getInstrument() { return instrument; }
  public String getSymbolDisplay() { return instrument.getSymbolDisplay(); }
  public boolean isLong() { return quantity > 0; }
  public String getSide() { return isLong() ? "Long" : "Short"; }
  public float getQuantity() { return quantity; }
  public long getEntryTime() { return entryTime; }
  public long getExitTime() { return exitTime; }
  public float getEntryPrice() { return entryPrice; }
  public float getExitPrice() { return exitPrice; }
  public double getPnl() { return pnl; }
  public double getCommission() { return commission; }
  public double getNetPnl() { return pnl - commission; }
  public double getMae() { return mae; }
  public double getMfe() { return mfe; }
  /**
   * Example: a best open profit of 500 and a realized 300 give an ETD of 200; it is 0 when the
   * trade closed at its best.
   */
  public double getEtd() { return mfe - pnl; }
}
