/*
 * Supplies three factories that round prices to the instrument, plus two update paths:
 * update(tick, inst) always takes the tick, and the range overload checks the bar's span first and
 * only then calls it. setClose is overridden to widen the high and low, so factories and range
 * breaks that set a close keep the bar's extremes consistent. The previous link and the min and
 * max prices are held only for the builders to set and read.
 */
package bars;

import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums;

/**
 * The bar the range, point-and-figure and tick-count builders grow: a non-linear bar on one bar
 * data (trade, bid, ask or mid-point) that counts its ticks, links to the bar before it and
 * remembers the lowest and highest price seen.
 */
public class OhlcBar extends NonLinearBar
{
  /**
   * A bar opened by the tick, at its price for the bar data.
   */
  public static OhlcBar create(MWInstrument inst, Tick2 tick, BarSize bs, Enums.BarData barData)
  {
    // Only this factory counts the opening tick and marks the bar incomplete; the other two leave
    // tickCount at 0 and complete at true.
    OhlcBar b = new OhlcBar(bs, tick.getTime(), inst.round(tick.priceFor(barData)));
    b.barData = barData;
    b.tickCount = 1;
    b.complete = false;
    return b;
  }

  /**
   * A bar with all four prices at the given price.
   */
  public static OhlcBar create(MWInstrument inst, BarSize bs, long startTime, float price)
  {
    return new OhlcBar(bs, startTime, inst.round(price));
  }

  /**
   * A bar that runs from open to close (the high and low are the larger and smaller of the two).
   */
  public static OhlcBar create(MWInstrument inst, long startTime, BarSize bs, float open, float close, float volume)
  {
    OhlcBar b = new OhlcBar(bs, startTime, inst.round(open));
    // Through the overridden setClose, open 10 and close 12 give high 12 and low 10.
    b.setClose(inst.round(close));
    b.volume = volume;
    return b;
  }

  protected OhlcBar(BarSize bs, long time, float price)
  {
    super(bs, time, price);
  }

  /**
   * Sets the close, and moves the high or low out to it.
   */
  @Override
  public void setClose(float close)
  {
    super.setClose(close);
    if (close > high) high = close;
    if (close < low) low = close;
  }

  /**
   * Adds the tick at its price for this bar's data. The bar takes the tick whatever its time.
   */
  public boolean update(Tick2 tick, MWInstrument inst)
  {
    // Without an instrument the price is used unrounded.
    addPrice(inst == null ? tick.priceFor(barData) : inst.round(tick.priceFor(barData)));
    volume += tick.getVolumeAsFloat();
    trades++;
    tickCount++;
    if (tick.getTime() > endTime) endTime = tick.getTime();
    if (tick.getTime() > lastUpdateTime) lastUpdateTime = tick.getTime();
    return true;
  }

  /**
   * Adds the tick to a range bar, whose high and low may lie at most rangeSize apart. Returns
   * false if the tick's price lies beyond that: the bar is then filled out to its full range on
   * the side of the move, closes there and is complete, and the tick belongs to a new bar.
   */
  public boolean update(Tick2 tick, Enums.BarData data, float rangeSize, MWInstrument inst)
  {
    float price = tick.priceFor(data);
    // Both breaks use a strict >, so a price exactly rangeSize away is taken: with low 100 and
    // rangeSize 5, 105 stays in the bar while 106 closes it at 105. The upward break is tested
    // first.
    if (inst.round(price - low) > rangeSize)
    {
      // The breaking tick is not added, so volume, trades and times stay as they were.
      setClose(inst.round(low + rangeSize));
      complete = true;
      return false;
    }
    if (inst.round(high - price) > rangeSize)
    {
      setClose(inst.round(high - rangeSize));
      complete = true;
      return false;
    }
    // The bar data switches to the caller's before the tick is added, so update reads the tick in
    // that data.
    barData = data;
    update(tick, inst);
    return true;
  }

  /**
   * Widens the high or low to take in the price.
   */
  public void extendRange(float price)
  {
    if (price > high) high = price;
    if (price < low) low = price;
  }

  /**
   * Sets the high and low back to the span between the open and the close.
   */
  public void refresh()
  {
    // Any wick beyond the open and close is dropped.
    high = Math.max(open, close);
    low = Math.min(open, close);
  }

  /**
   * Returns true once the bar is complete, so the next tick starts a new bar.
   */
  public boolean isNewBar() { return complete; }

  public int getTickCount() { return tickCount; }

  public float getMinPrice() { return minPrice; }
  public void setMinPrice(float p) { minPrice = p; }
  public float getMaxPrice() { return maxPrice; }
  public void setMaxPrice(float p) { maxPrice = p; }

  public OhlcBar getPrevious() { return previous; }
  public void setPrevious(OhlcBar previous) { this.previous = previous; }

  @Override
  public Bar2 getPreviousBar() { return previous; }

  private Enums.BarData barData = Enums.BarData.PRICE;
  private int tickCount;
  private float minPrice, maxPrice;
  private OhlcBar previous;
}
