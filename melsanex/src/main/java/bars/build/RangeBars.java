/*
 * Range bars: each tick goes to the last bar's update with the range size, and a new bar is made
 * only when update returns false or there is no bar yet. The first bar, or any break when gaps are
 * allowed, becomes one new bar started from the tick. Otherwise the gap between the last close and
 * the tick price is filled with a chain of bars, each opened one minimum tick past the bar before
 * it. Start times are nudged so that no new bar starts at or before the bar it follows.
 */
package bars.build;

import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.BarSize;

import java.util.ArrayList;
import java.util.List;

import bars.Bar2;
import bars.OhlcBar;
import bars.Tick2;

public class RangeBars extends BaseBarBuilder
{
  /**
   * Caps the bars one gap may produce; a gap needing more becomes a single bar at the tick price.
   */
  private static final int MAX_BARS = 100;
  
  private float rangeSize;
  private float baseRange;
  private boolean allowGaps;

  RangeBars(BuildContext ctx)
  {
    BarSize barSize = ctx.getBarSize();
    MWInstrument inst = ctx.getInstrument();
    baseRange = ctx.getTickSize();
    rangeSize = inst.round(baseRange*barSize.getInterval());
    // Read once, so a change to the setting only reaches builders made after it.
    allowGaps = AppConfig.getHistDataSettings().isRangeAllowGaps();
  }
  
  @Override
  public Bar2[] build(Tick2 tick, Bar2 lastBar, BuildContext ctx)
  {
    MWInstrument inst = ctx.getInstrument();
    
    OhlcBar currentBar = (OhlcBar)lastBar;
    // The update returns true when the tick fits the current bar, and the method then returns
    // null; false means the tick needs a new bar.
    if (currentBar==null || !currentBar.update(tick, ctx.getBarData(), rangeSize, inst))
    {
      // If we allow gaps or its the first bar, we just create the new Bar
      if (allowGaps || lastBar==null)
      {
        OhlcBar b = OhlcBar.create(inst, tick, ctx.getBarSize(), ctx.getBarData());
        b.addVolume((float)tick.getVolumeAsFloat());
        b.setComplete(false);
        // Make sure we get a unique start time to prevent overlapping bars
        if (lastBar!=null && b.getStartTime()<=lastBar.getStartTime())
          b.setStartTime(lastBar.getStartTime()+1); 
        return new Bar2[] {b};
      }
      else // We don't allow gaps, so we need to create a number of bars
      {
        float price = tick.priceFor(ctx.getBarData());
        float prevClose = lastBar.getDataClose(ctx.getBarData(), ctx.getBarType());
        // For example, a last close of 100.0, a tick at 103.0 and a range of 1.0 give 3.0, so 3
        // bars.
        float n = inst.round(Math.abs(price-prevClose)/rangeSize);
        int numBars = (int)Math.ceil(n);
        if (numBars>1 && numBars<=MAX_BARS)
        {
          // The gap's time is shared so the chained bars' starts run from the last bar's end
          // toward the tick; 3 bars step half the gap.
          long timeDiff = (tick.getTime()-lastBar.getEndTime())/(numBars-1);
          if (timeDiff<=0) timeDiff = 1;

          long startTime = lastBar.getEndTime();
          if (startTime<=lastBar.getStartTime()) 
            startTime = lastBar.getStartTime()+1; // make sure the new bar has a uniqe start time
          List<Bar2> bars = new ArrayList<>();
          float delta = inst.getMinTickFloat();
          if (price<prevClose) delta *= -1;
          // Each pass opens a bar one minimum tick past the previous bar's close, in the move's
          // direction, then lets it take the tick; the first bar that absorbs it ends the chain.
          for (int i=0; i<MAX_BARS; i++)
          {
            float cls = lastBar.getDataClose(ctx.getBarData(), ctx.getBarType());
            currentBar = OhlcBar.create(inst, ctx.getBarSize(), startTime, cls+delta);
            currentBar.setComplete(false);
            bars.add(currentBar);
            if (currentBar.update(tick, ctx.getBarData(), rangeSize, inst))
              break;
            startTime += timeDiff;
            // Makes the next pass open from this bar's close.
            lastBar = currentBar;
          }
          return bars.toArray(new Bar2[0]);
        }
        else
        {
          currentBar = OhlcBar.create(inst, ctx.getBarSize(), tick.getTime(), price);
          if (currentBar.getStartTime()<=lastBar.getStartTime()) 
            currentBar.setStartTime(lastBar.getStartTime()+1); // make sure the new bar has a uniqe start time
          currentBar.setComplete(false);
          currentBar.update(tick, ctx.getBarData(), rangeSize, inst);
          // A start nudged past the previous bar could land after the end time the update set, so
          // the end is raised to the start.
          if (currentBar.getStartTime()>currentBar.getEndTime()) currentBar.setEndTime(currentBar.getStartTime());
          return new Bar2[] {currentBar};
        }
      }
    }
    return null;
  }
}
