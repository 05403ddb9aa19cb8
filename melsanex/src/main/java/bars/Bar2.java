package bars;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.util.Timestamped;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.Bar;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums;
import com.melsanex.platform.sdk.common.Instrument;
import com.melsanex.platform.service.AppServices;

import java.util.Collection;
import java.util.List;

/**
 * Base bar: price and volume getters return 0 and setters do nothing, so subclasses hold the data.
 * Ordering is by start time.
 */
public class Bar2 implements Timestamped, Bar, Comparable
{
  /**
   * Large negative value that is used to signify no value
   */
  final static float NO_VALUE = -99999;

  /**
   * Static, so the future-start warning prints at most once per minute across all bars.
   */
  private static long lastWarningMillis = 0;

  /**
   * Assigns startTime directly rather than via setStartTime, so no future-time warning fires. The
   * result is a bare Bar2 whose prices read 0.
   */
  public static Bar2 createBar(BarSize bs, long start)
  {
    Bar2 b = new Bar2();
    b.setBarSize(bs);
    b.startTime = start;
    return b;
  }

  /**
   * A null size yields null. A null instrument is treated like a custom one. Bid/ask bars need
   * historical bid/ask data on a non-custom instrument, and TradeBar further needs a
   * non-renko-like size.
   */
  public static Bar2 createBarFor(MWInstrument inst, BarSize bs, long ts, float trade, float bid, float ask)
  {
    if (bs == null) return null;

    if (bs.isLinear())
    {
      if (inst == null)
        return new LastPriceBar(bs, ts, trade);
      else if (inst.hasHistoricalBidAskData() && !inst.isCustom())
        return new BidAskBar(bs, ts, bid, ask);
      else
        return new LastPriceBar(bs, ts, trade);
    }
    else
    {
      if (inst == null)
        return new NonLinearBar(bs, ts, trade);
      else if (inst.hasHistoricalBidAskData() && !inst.isCustom())
        return (isRenkoSize(bs)) ? new NonLinearBar(bs, ts, trade) : new TradeBar(bs, ts, trade);
      else
        return new NonLinearBar(bs, ts, trade);
    }
  }

  /**
   * Returns true if the size is renko-like (non-traditional)
   */
  protected static boolean isRenkoSize(BarSize bs)
  {
    // Unlike isRenkoFamily, this list includes OFA.
    return CommonUtil.isOneOf(bs.getType(),
        new Object[] {Enums.BarSizeType.RENKO, Enums.BarSizeType.NT_RENKO, Enums.BarSizeType.RANGE, Enums.BarSizeType.HYBRID_RENKO,
        Enums.BarSizeType.POINT_AND_FIGURE, Enums.BarSizeType.OFA, Enums.BarSizeType.REVERSAL});
  }

  /**
   * Bars should only be constructed via {@link #createBarFor} factory
   * methods.
   */
  protected Bar2() {}

  /**
   * Returns a clone of this bar
   */
  public Bar2 copy()
  {
    // Object.clone copies fields, so the copy shares barSize. Any exception yields null, so
    // callers must handle null.
    try { return (Bar2)super.clone(); }
    catch (Exception e) { return null; }
  }

  /**
   * Returns the epoch time (ms) this bar starts.
   */
  @Override
  final public long getStartTime() { return startTime; }
  protected long startTime;

  /**
   * Sets the start time
   */
  public final void setStartTime(long startTime)
  {
    // startTime is stored before the barSize check, so it is set even when barSize is null.
    this.startTime = startTime;
    if (barSize == null)
    {
      System.err.println("Bar::setStartTime() barSize is null!");
      CommonUtil.dumpStack();
      return;
    }
    // The warning applies only to non-fixed or intraday sizes whose start is more than 5 minutes
    // (300000 ms) ahead of now.
    if (!barSize.isFixedSize() || barSize.isIntraday())
    {
      long now = AppServices.currentTime();
      if (now-lastWarningMillis > 60000 && this.startTime > (now + 5*60000))
      {
        lastWarningMillis = now;
        System.err.println("Bar::setStartTime() bad bar? "+toString()+" now: "+CommonUtil.formatTime(now, CommonUtil.TIME_FORMAT));
        CommonUtil.dumpStack();
      }
    }

  }

  /**
   * Returns true if the bar has completed and will not be updated (i.e. final).
   * Defaults to true.
   */
  public boolean isComplete() { return true; }
  public void setComplete(boolean b) {}

  /**
   * Returns true if the bar is closed.  Defaults to true.
   */
  public boolean isClosed() { return true; }
  public void setClosed(boolean b) {}

  /**
   * Returns the high as a y-value
   */
  public float getHighValue() { return getHigh(); }

  /**
   * Returns the low as a y-value
   */
  public float getLowValue() { return getLow(); }

  /**
   * Returns the high price for this bar
   */
  @Override
  public float getHigh() { return 0; }
  public void setHigh(float high) {}

  /**
   * Returns the low price for this bar
   */
  @Override
  public float getLow() { return 0; }
  public void setLow(float low) {}

  /**
   * Returns the open price for this bar
   */
  @Override
  public float getOpen() { return 0; }
  public void setOpen(float open) {}

  /**
   * Returns the close price for this bar
   */
  @Override
  public float getClose() { return 0; }
  public void setClose(float close) {}

  /**
   * Returns the bid price for this bar
   */
  public float getBidPrice() { return 0; }
  public void setBidPrice(float v) {}

  /**
   * Returns the ask price for this bar
   */
  public float getAskPrice() { return 0; }
  public void setAskPrice(float v) {}

  /**
   * Returns the traded on bid volume for this bar
   */
  public float getBidVolume() { return 0; }
  public void setBidVolume(float v) {}

  /**
   * Returns the up volume (traded on an uptick) for this bar
   */
  public float getUpVolume() { return 0; }
  public void setUpVolume(float v) {}

  /**
   * Returns the down volume (traded on a downtick) for this bar
   */
  public float getDownVolume() { return 0; }
  public void setDownVolume(float v) {}
  
  public float getBuyVolume() { return 0; }
  public void setBuyVolume(float v) {}
  
  public float getSellVolume() { return 0; }
  public void setSellVolume(float v) {}
  
  public float getNetVolume() { return 0; }
  public void setNetVolume(float v) {}
  
  public float getCumulativeVolume() { return 0; }
  public void setCumulativeVolume(float v) {}

  public float getTotalValue() { return 0; }
  public void setTotalValue(float v) {}

  public float getAverageValue() { return 0; }
  public void setAverageValue(float v) {}

  public float getAskVolume() { return 0; }
  public void setAskVolume(float v) {}
  
  public void setInstrument(MWInstrument inst) {}

  /**
   * Returns whether the bar is a placeholder.
   */
  public boolean isPlaceholder() { return false; }

  /**
   * Returns the volume for this bar
   */
  public long getVolume() { return 0; }
  public void setVolume(float v) {}

  /**
   * Returns the volume as a float for this bar
   */
  public float getVolumeAsFloat() { return 0; }
  public void setVolumeAsFloat(float v) {}
  
  public int getTrades() { return 0; }
  public void setTrades(int t) {}
  
  /**
   * Returns the interval (in minutes) for this bar
   */
  public int getIntervalMinutes() { return barSize.getIntervalMinutes(); }

  public int getOpenInterest() { return 0; }
  public void setOpenInterest(int s) {}
  public float getSettlement() { return 0; }
  public float getVWAP() { return 0; }
  public void setVWAP(float vwap) { }

  /**
   * Returns true if the bar is a renko type bar (all renko types plus range)
   */
  public boolean isRenkoFamily()
  {
    // Like the other barSize queries, this needs a non-null barSize, since switching on null
    // throws.
    switch(barSize.getType())
    {
      case RANGE:
      case RENKO:
      case NT_RENKO:
      case HYBRID_RENKO:
      case POINT_AND_FIGURE:
      case REVERSAL: return true;
    }
    return false;
  }

  /**
   * Returns true if this bar is part of a rangebar chain
   */
  public boolean isRange() { return barSize.isRange(); }

  /**
   * Returns true if this bar is part of a renko chain
   */
  public boolean isRenko() { return barSize.isRenko() || barSize.getType()==Enums.BarSizeType.NT_RENKO; }

  /**
   * Returns true if this bar is part of a hybrid-renko chain
   */
  public boolean isHybridRenko() { return barSize.isHybridRenko(); }

  /**
   * Returns true if the bar size is an OFA probe
   */
  public boolean isOfaProbe() { return barSize.isOFAProbe(); }

  /**
   * Returns true if the bar size is tick
   */
  public boolean isTick() { return barSize.isTick(); }

  /**
   * Returns true if the bar size is volume-based
   */
  public boolean isConstantVolume() { return barSize.isConstantVolume(); }

  /**
   * Returns the interval (in minutes) of this bar
   */
  public int getBarIntervalMinutes() { return barSize.getIntervalMinutes(); }

  /**
   * Returns the bar size
   */
  @Override
  public BarSize getBarSize() { return barSize; }

  /**
   * Sets the barSize info
   */
  public void setBarSize(BarSize barSize) { this.barSize = barSize; }
  protected BarSize barSize;


  /**
   * Updates the values in this bar with that from another bar.
   *
   * @param otherBar The bar containing the values to be updated
   */
  public void updateFrom(Bar2 otherBar)
  {
  }

  /**
   * Returns the previous bar in the chain or null if there is none
   */
  public Bar2 getPreviousBar() { return null; }

  /**
   * Resets all price and volume fields
   */
  protected void reset()
  {
  }

  /**
   * Appends `bar` to this bar
   */
  public void appendFrom(Bar2 bar)
  {
  }

  /**
   * Returns the next bar in the chain or null if there is none
   */
  public Bar2 getNextBar() { return null; }

  /**
   * Returns true if the given time falls within this bar
   */
  public boolean containsTime(long givenTime)
  {
    // The end is exclusive: start 1000 with size 60000 contains 1000 through 60999. The
    // exact-start check keeps a zero-size bar containing its own start.
    if (this.startTime == givenTime) return true;

    return this.startTime <= givenTime && getEndTime() > givenTime;
  }

  /**
   * Returns the mid-point ((high+low)/2.0) for the bar data.
   */
  public float getMidValue(Enums.BarData data, com.melsanex.platform.common.Enums.BarType barType) { return (getDataHigh(data, barType) + getDataLow(data, barType)) / 2.0f; }
  public float getMidValueDefault(Enums.BarData data) { return getMidValue(data, null); }

  /**
   * Returns the high price for the bar data
   */
  public float getDataHigh(Enums.BarData data, com.melsanex.platform.common.Enums.BarType barType) { return 0.0f; }
  public float getDataHighDefault(Enums.BarData data) { return getDataHigh(data, null); }

  /**
   * Returns the low price for the bar data
   */
  public float getDataLow(Enums.BarData data, com.melsanex.platform.common.Enums.BarType barType) { return 0.0f; }
  public float getDataLowDefault(Enums.BarData data) { return getDataLow(data, null); }

  /**
   * Returns the open price for the bar data
   */
  public float getDataOpen(Enums.BarData data, com.melsanex.platform.common.Enums.BarType barType) { return 0.0f; }
  public float getDataOpenDefault(Enums.BarData data) { return getDataOpen(data, null); }

  /**
   * Returns the close price for the bar data
   */
  public float getDataClose(Enums.BarData data, com.melsanex.platform.common.Enums.BarType barType) { return 0.0f; }
  
  /**
   * Returns a single value for the bar data
   * 
   */
  public float getInputValue(Enums.BarInput barInput, Enums.BarData barData, com.melsanex.platform.common.Enums.BarType barType)
  {
    // WAP and MIDPOINT both give (high+low)/2. With high 12, low 8 and close 11, TP = 31/3 ≈ 10.33
    // and WP = (12+8+22)/4 = 10.5.
    switch(barInput)
    {
      case WAP: return (getDataHigh(barData, barType) + getDataLow(barData, barType)) / 2.0f;
      case OPEN: return getDataOpen(barData, barType);
      case CLOSE: return getDataClose(barData, barType);
      case MIDPOINT: return (getDataHigh(barData, barType) + getDataLow(barData, barType)) / 2.0f;
      case HIGH: return getDataHigh(barData, barType);
      case LOW: return getDataLow(barData, barType);
      case TP: return (getDataHigh(barData, barType) + getDataLow(barData, barType) + getDataClose(barData, barType)) / 3.0f;
      case WP: return ((getDataHigh(barData, barType) + getDataLow(barData, barType) + 2 * getDataClose(barData, barType)) / 4.0f);
      case VOLUME: return getVolume();
    }
    return 0;
  }

  /**
   * Returns a single value for the bar data
   * 
   */
  public final double getInputValueForInstrument(Instrument inst, Enums.BarInput barInput, Enums.BarData barData, com.melsanex.platform.common.Enums.BarType barType)
  {
    // Same values as getInputValue, computed in float and then widened to double.
    switch(barInput)
    {
      case WAP:
      case MIDPOINT: return (getDataHigh(barData, barType) + getDataLow(barData, barType)) / 2.0f;
      case OPEN: return getDataOpen(barData, barType);
      case CLOSE: return getDataClose(barData, barType);
      case HIGH: return getDataHigh(barData, barType);
      case LOW: return getDataLow(barData, barType);
      case TP: return (getDataHigh(barData, barType) + getDataLow(barData, barType) + getDataClose(barData, barType)) / 3.0f;
      case WP: return ((getDataHigh(barData, barType) + getDataLow(barData, barType) + 2 * getDataClose(barData, barType)) / 4.0f);
      case VOLUME: return getVolume();
    }
    return 0;
  }

  /**
   * Returns the end time (ms since epoch) of this bar.
   */
  @Override
  public long getEndTime() { return startTime + getSizeMillis(); }

  /**
   * Generic method for setting the end time
   */
  public void setEndTime(long endTime) { }
  
  /**
   * Adds the specified tick or quote to the bar.
   * @param tick A trade or quote
   */
  public synchronized boolean addTick(Tick2 tick, MWInstrument inst)
  {
    return addTickWithOverride(tick, inst, false);
  }

  /**
   * Adds the specified tick or quote to the bar allowing the caller to override
   * the check of the tick time.
   *
   * @param tick A trade or quote
   * @param override  If true, we bypass the check on the time of the tick
   * @return true if the tick was added
   */
  public synchronized boolean addTickWithOverride(Tick2 tick, MWInstrument inst, boolean override)
  {
    // A tick strictly after the end time is refused unless override is set. A tick exactly at the
    // end is accepted.
    if (!override && tick.getTime() > getEndTime())
      return false;

    setVolumeAsFloat(tick.getVolumeAsFloat());
    setClose(tick.getPrice());
    acceptsInstrument(inst);
    // The last update time only moves forward.
    if (tick.getTime() > getLastUpdateTime()) setLastUpdateTime(tick.getTime());
    return true;
  }

  /**
   * Re-calculates this bar from last update time within range "start"-->"end"
   * for Live Update pick up missed ticks scenario
   */
  public synchronized boolean updateFromTicks(LiveTicker ticker, long start, long end)
  {
    // Complete bars are never refilled.
    if (ticker == null || isComplete()) return false;

    long lastUpdateTime = getLastUpdateTime();
    if (lastUpdateTime >= end) return false;

    // Ticks are taken strictly after the last update time and strictly before end, so a tick at
    // exactly the last update time is not added twice.
    if (lastUpdateTime < start) lastUpdateTime = start;
    List<Tick2> ticks = ticker.getTickHistory();
    if (CommonUtil.isEmpty((Collection)ticks)) return false;

    int cnt = 0;
    long lut = lastUpdateTime;
    for (Tick2 tick2 : ticks)
    {
      if (tick2.getTime() > lastUpdateTime && tick2.getTime() < end)
      {
        addTick(tick2, ticker.getInstrument());
        // lut ends at the last matching tick in list order. The history must be time-ordered for
        // it to be the latest.
        lut = tick2.getTime();
        cnt++;
      }
    }
    // Written even when nothing matched, which can advance the stored time to start.
    setLastUpdateTime(lut);

    return cnt > 0;
  }

  /**
   * The base bar reports 0, so updateFromTicks begins at start.
   */
  protected long getLastUpdateTime() { return 0; }
  protected void setLastUpdateTime(long t) { }

  /**
   * Returns the number of milliseconds represented by this bar.
   */
  public long getSizeMillis() { return barSize.getSizeMillis(); }

  /**
   * Compares the startTime of this bar with that of the specified bar
   */
  public int compareStartTime(Bar2 bar) { return bar == null ? 1 : Long.compare(getStartTime(), bar.getStartTime()); }

  /**
   * Returns true if this bar accepts (is attached to) the specified instrument
   */
  public boolean acceptsInstrument(MWInstrument inst) { return true; }

  /**
   * Returns true if the given value is valid for this bar
   */
  public boolean isValidValue(double value) { return true; }
  
  /**
   * Returns true if the specified value is valid for this instruments minTick
   */
  protected boolean isValidForInstrument(MWInstrument inst, float value)
  {
    if (inst == null) return true;
    return isValidForTick(inst.getMinTick(), value);
  }

  /**
   * Returns true if the specified value is valid for the given minTick
   */
  protected boolean isValidForTick(double minTick, float value)
  {
    // A zero minTick disables all checks.
    if (minTick == 0) return true; // nothing to validate

    // Any value whose magnitude is below minTick is rejected, including 0. With minTick 0.25, 0.1
    // fails and -0.25 passes. NaN fails both comparisons and is caught on the next line.
    if (value < minTick && value > -minTick) return false;
    if (Float.isNaN(value) || Float.isInfinite(value) || value == Float.POSITIVE_INFINITY || value == Float.MIN_VALUE || value == Float.MAX_VALUE)
      return false;

    return true;
  }

  @Override
  public Object clone() { return copy(); }
  /**
   * A non-Bar2 argument throws ClassCastException.
   */
  @Override
  public int compareTo(Object b) { return compareStartTime((Bar2)b); }
}
