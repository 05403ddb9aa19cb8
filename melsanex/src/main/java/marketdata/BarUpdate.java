/*
 * Adds VWAP and settlement fields to a last-price bar, overriding their getters so the values set
 * here are the ones that are read.
 */
package marketdata;

import com.melsanex.platform.sdk.common.BarSize;

import bars.LastPriceBar;

/**
 * A finished bar as a history feed delivers it: the trade prices and volume, with the trade count,
 * the volume-weighted average price and (for daily bars) the settlement.
 */
public class BarUpdate extends LastPriceBar
{
  public BarUpdate(BarSize bs, long time)
  {
    super(bs, time);
  }

  @Override public float getVWAP() { return vwap; }
  @Override public void setVWAP(float vwap) { this.vwap = vwap; }

  @Override public float getSettlement() { return settlement; }
  public void setSettlement(float settlement) { this.settlement = settlement; }

  /**
   * Both stay 0 until their setters are called.
   */
  private float vwap;
  private float settlement;
}
