/*
 * Adds its own end time, which starts at the start time and moves forward with each later tick,
 * and derives the bar length from it.
 */
package bars;

import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.BarSize;

/**
 * A bar whose length is set by the price or the trades rather than the clock (renko, range, tick
 * and similar sizes): it ends at its last trade, and the builder decides when it is done, so it
 * takes every trade it is given.
 */
public class NonLinearBar extends LastPriceBar
{
  public NonLinearBar(BarSize bs, long time, float price)
  {
    super(bs, time, price);
    endTime = time;
  }

  @Override
  public long getEndTime() { return endTime; }

  @Override
  public void setEndTime(long endTime) { this.endTime = endTime; }

  /**
   * Example: start 1,000, ticks at 1,500 and 3,000 give end 3,000 and size 2,000.
   */
  @Override
  public long getSizeMillis() { return endTime - startTime; }

  @Override
  public synchronized boolean addTickWithOverride(Tick2 tick, MWInstrument inst, boolean override)
  {
    // Passes override so the time bar never rejects, and ignores the result.
    super.addTickWithOverride(tick, inst, true);
    if (tick.getTime() > endTime) endTime = tick.getTime();
    return true;
  }

  protected long endTime;
}
