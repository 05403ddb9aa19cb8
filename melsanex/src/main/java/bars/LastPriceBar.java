/*
 * Holds a time bar's prices, volume and trade count in its own fields and grows them through
 * addTickWithOverride, which passes each accepted price to addPrice. The hasPrice flag decides
 * whether the next price seeds all four values or widens them; the price constructors and every
 * price setter set it. OhlcBar reuses addPrice and these fields directly.
 */
package bars;

import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums;

/**
 * A time bar of trade prices: open, high, low, close, volume and trade count. Every bar data (bid,
 * ask, mid-point) reads the trade prices.
 */
public class LastPriceBar extends Bar2 implements Cloneable
{
  public LastPriceBar(BarSize bs, long time)
  {
    // Like createBar, the start is assigned directly, so no future-time warning fires.
    setBarSize(bs);
    startTime = time;
  }

  public LastPriceBar(BarSize bs, long time, float price)
  {
    this(bs, time);
    open = high = low = close = price;
    hasPrice = true;
  }

  /**
   * A finished bar, as loaded from history.
   */
  public LastPriceBar(BarSize bs, long time, float high, float low, float open, float close, float volume)
  {
    // The arguments come as high, low, open, close, not in OHLC order.
    this(bs, time);
    this.open = open;
    this.high = high;
    this.low = low;
    this.close = close;
    this.volume = volume;
    hasPrice = true;
  }

  @Override public float getOpen() { return open; }
  /**
   * Setting any price marks the bar as priced, so a later addPrice widens from it rather than
   * overwriting all four.
   */
  @Override public void setOpen(float open) { this.open = open; hasPrice = true; }
  @Override public float getHigh() { return high; }
  @Override public void setHigh(float high) { this.high = high; hasPrice = true; }
  @Override public float getLow() { return low; }
  @Override public void setLow(float low) { this.low = low; hasPrice = true; }
  @Override public float getClose() { return close; }
  @Override public void setClose(float close) { this.close = close; hasPrice = true; }

  /**
   * Math.round rounds half up, so a volume of 2.5 reads as 3.
   */
  @Override public long getVolume() { return Math.round(volume); }
  @Override public void setVolume(float v) { volume = v; }
  @Override public float getVolumeAsFloat() { return volume; }
  @Override public void setVolumeAsFloat(float v) { volume = v; }

  /**
   * Adds the size of a trade to the volume.
   */
  public void addVolume(float v) { volume += v; }

  @Override public int getTrades() { return trades; }
  @Override public void setTrades(int t) { trades = t; }

  @Override public boolean isComplete() { return complete; }
  @Override public void setComplete(boolean b) { complete = b; }

  @Override public float getDataOpen(Enums.BarData data, com.melsanex.platform.common.Enums.BarType barType) { return getOpen(); }
  @Override public float getDataHigh(Enums.BarData data, com.melsanex.platform.common.Enums.BarType barType) { return getHigh(); }
  @Override public float getDataLow(Enums.BarData data, com.melsanex.platform.common.Enums.BarType barType) { return getLow(); }
  @Override public float getDataClose(Enums.BarData data, com.melsanex.platform.common.Enums.BarType barType) { return getClose(); }

  /**
   * Adds the trade: the first one sets all four prices, later ones move the high, low and close.
   * Volume and trade count grow with each trade.
   */
  @Override
  public synchronized boolean addTickWithOverride(Tick2 tick, MWInstrument inst, boolean override)
  {
    // Without override a tick after the end time is rejected and changes nothing; one exactly at
    // the end is still taken.
    if (!override && tick.getTime() > getEndTime()) return false;
    addPrice(tick.getPrice());
    volume += tick.getVolumeAsFloat();
    trades++;
    // The last update time only moves forward, while the close takes the price of the most
    // recently added tick whatever its time.
    if (tick.getTime() > lastUpdateTime) lastUpdateTime = tick.getTime();
    return true;
  }

  /**
   * Moves the prices for one more trade at the given price.
   */
  protected void addPrice(float price)
  {
    // Example: prices 10, 12, 9, 11 give open 10, high 12, low 9, close 11.
    if (!hasPrice)
    {
      open = high = low = close = price;
      hasPrice = true;
      return;
    }
    if (price > high) high = price;
    if (price < low) low = price;
    close = price;
  }

  /**
   * Returns true if every price is a valid price for the instrument (a non-zero multiple of no
   * less than its minimum tick) and the high is not below the low.
   */
  public boolean isValidFor(MWInstrument inst)
  {
    // A high below the low fails before any price is checked.
    if (high < low) return false;
    return isValidForInstrument(inst, open) && isValidForInstrument(inst, high)
        && isValidForInstrument(inst, low) && isValidForInstrument(inst, close);
  }

  @Override protected long getLastUpdateTime() { return lastUpdateTime; }
  @Override protected void setLastUpdateTime(long t) { lastUpdateTime = t; }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + "[" + startTime + " O:" + open + " H:" + high + " L:" + low + " C:" + close + " V:" + volume + "]";
  }

  protected float open, high, low, close, volume;
  protected int trades;
  /**
   * Complete by default; OhlcBar.create(inst, tick, ...) and SwingBar clear it for bars still
   * growing.
   */
  protected boolean complete = true;
  /**
   * False after the (bs, time) constructor, so the first added price seeds the bar.
   */
  protected boolean hasPrice;
  protected long lastUpdateTime;
}
