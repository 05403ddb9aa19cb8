/*
 * Holds one printed trade with the quote that stood when it printed. It decides the aggressor side
 * from a reported flag, or else from where the price sits against the quote, and picks the price a
 * bar should follow. Ticks compare by time alone, so sorting a list puts them in print order, and
 * two ticks of the same millisecond compare as equal.
 */
package bars;

import app.bean.PropertyHolder;

import com.melsanex.platform.sdk.common.Enums;

/**
 * One trade (time, price and size), with the bid and ask that stood when it printed. The side is
 * what the feed reported (setBuy), else it is taken from where the price stands against the quote.
 * Ticks sort by time; the time and sales cells read their properties (time, price, volume) by name.
 */
public class Tick2 implements Comparable<Tick2>, PropertyHolder
{
  /**
   * The quote fields stay 0 here, and isAskTick and priceFor read a 0 quote side as missing.
   */
  public Tick2(long time, float price, float volume)
  {
    this.time = time;
    this.price = price;
    this.volume = volume;
  }

  public Tick2(long time, float price, float volume, float bidPrice, float bidSize, float askPrice, float askSize)
  {
    this(time, price, volume);
    this.bidPrice = bidPrice;
    this.bidSize = bidSize;
    this.askPrice = askPrice;
    this.askSize = askSize;
  }

  /**
   * Returns the epoch time (ms) of the trade.
   */
  public long getTime() { return time; }

  public float getPrice() { return price; }
  public float getBidPrice() { return bidPrice; }
  public float getAskPrice() { return askPrice; }
  public float getBidSize() { return bidSize; }
  public float getAskSize() { return askSize; }

  /**
   * Returns the traded size, rounded to a whole number of units.
   */
  public long getVolume() { return Math.round(volume); }
  /**
   * Gives the unrounded size, which TradeBar adds to its side totals so fractional sizes are not
   * lost to rounding.
   */
  public float getVolumeAsFloat() { return volume; }

  /**
   * Sets the aggressor side: true when the buyer lifted the ask.
   */
  public void setBuy(boolean buy) { this.buy = buy; }

  /**
   * Returns true if the trade went off at the ask (a buy). Without a reported side, a price at or
   * above the ask is a buy and anything else a sell.
   */
  public boolean isAskTick()
  {
    // A side the feed reported always wins over the quote test.
    if (buy != null) return buy;
    // Example: with the ask at 100.25, a trade at 100.25 or above is a buy; with the ask at 0 this
    // test is skipped.
    if (askPrice != 0 && price >= askPrice) return true;
    // Example inside the spread: bid 100.00, ask 100.50, price 100.40 passes neither test, and the
    // last line finds 0.10 < 0.40, so it is a buy. A price exactly at the mid is a sell, as is any
    // price not caught above when either quote side is 0.
    if (bidPrice != 0 && price <= bidPrice) return false;
    // Inside the spread: the nearer side wins.
    return askPrice != 0 && bidPrice != 0 && askPrice - price < price - bidPrice;
  }

  /**
   * Returns the price this tick gives for the bar data: the trade, the bid, the ask or the
   * mid-point. A quote side that is missing falls back to the trade price.
   */
  public float priceFor(Enums.BarData data)
  {
    // A null bar data is treated as the trade price.
    if (data == null) return price;
    switch (data)
    {
      case BID: return bidPrice != 0 ? bidPrice : price;
      case ASK: return askPrice != 0 ? askPrice : price;
      // Example: bid 99.5 and ask 100.5 give 100.0; if either side is 0, the trade price is used
      // instead of half a quote.
      case MIDPOINT: return bidPrice != 0 && askPrice != 0 ? (bidPrice + askPrice) / 2f : price;
      default: return price;
    }
  }

  @Override
  public int compareTo(Tick2 other) { return Long.compare(time, other.time); }

  @Override
  public String toString() { return "Tick2[" + time + " " + price + "x" + volume + " " + bidPrice + "/" + askPrice + "]"; }

  protected long time;
  protected float price;
  protected float volume;
  protected float bidPrice;
  protected float bidSize;
  protected float askPrice;
  protected float askSize;
  /**
   * Boxed, so null means no side was reported; setBuy is its only writer.
   */
  private Boolean buy;
}
