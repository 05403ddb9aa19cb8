/*
 * Grows a LastPriceBar's trade prices through the superclass and, for each tick the superclass
 * accepts, tracks separate bid and ask open, high, low and close. getDataOpen, getDataHigh,
 * getDataLow and getDataClose route every read through pick, which chooses trade, bid, ask or
 * mid-point values from the bar data asked for.
 */
package bars;

import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums;

/**
 * A time bar that keeps, beside the trade prices, the open, high, low and close of the bid and of
 * the ask, so a chart can draw any of the bar data (trade, bid, ask, mid-point).
 */
public class BidAskBar extends LastPriceBar
{
  /**
   * The trade prices are not set here, so the first accepted tick sets all four of them.
   */
  public BidAskBar(BarSize bs, long time, float bid, float ask)
  {
    super(bs, time);
    bidOpen = bidHigh = bidLow = bidClose = bid;
    askOpen = askHigh = askLow = askClose = ask;
  }

  @Override
  public synchronized boolean addTickWithOverride(Tick2 tick, MWInstrument inst, boolean override)
  {
    // A tick the time bar rejects leaves the bid and ask untouched too.
    if (!super.addTickWithOverride(tick, inst, override)) return false;
    float bid = tick.getBidPrice(), ask = tick.getAskPrice();
    // A zero quote counts as missing and is skipped; a bid open of zero means no bid yet, so bid 0
    // at construction, then bids 10.5 and 10.2, give open 10.5, high 10.5, low 10.2, close 10.2.
    if (bid != 0)
    {
      if (bidOpen == 0) bidOpen = bidHigh = bidLow = bid;
      bidHigh = Math.max(bidHigh, bid);
      bidLow = Math.min(bidLow, bid);
      bidClose = bid;
    }
    if (ask != 0)
    {
      if (askOpen == 0) askOpen = askHigh = askLow = ask;
      askHigh = Math.max(askHigh, ask);
      askLow = Math.min(askLow, ask);
      askClose = ask;
    }
    return true;
  }

  @Override public float getBidPrice() { return bidClose; }
  @Override public void setBidPrice(float v) { bidClose = v; }
  @Override public float getAskPrice() { return askClose; }
  @Override public void setAskPrice(float v) { askClose = v; }

  @Override
  public float getDataOpen(Enums.BarData data, com.melsanex.platform.common.Enums.BarType barType) { return pick(data, getOpen(), bidOpen, askOpen); }
  @Override
  public float getDataHigh(Enums.BarData data, com.melsanex.platform.common.Enums.BarType barType) { return pick(data, getHigh(), bidHigh, askHigh); }
  @Override
  public float getDataLow(Enums.BarData data, com.melsanex.platform.common.Enums.BarType barType) { return pick(data, getLow(), bidLow, askLow); }
  @Override
  public float getDataClose(Enums.BarData data, com.melsanex.platform.common.Enums.BarType barType) { return pick(data, getClose(), bidClose, askClose); }

  /**
   * Returns the value for the bar data; the mid-point is the mean of the bid and ask values.
   */
  private static float pick(Enums.BarData data, float trade, float bid, float ask)
  {
    if (data == null) return trade;
    switch (data)
    {
      case BID: return bid;
      case ASK: return ask;
      case MIDPOINT: return (bid + ask) / 2f;
      default: return trade;
    }
  }

  private float bidOpen, bidHigh, bidLow, bidClose;
  private float askOpen, askHigh, askLow, askClose;
}
