/*
 * Tick-count bars: ticks are added to the current bar until its tick count reaches the interval,
 * and the next tick then starts a new bar. A bar is marked complete as soon as its count reaches
 * the interval.
 */
package bars.build;

import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.BarSize;

import bars.Bar2;
import bars.OhlcBar;
import bars.Tick2;

public class TimeBars extends BaseBarBuilder
{
  @Override
  public Bar2[] build(Tick2 tick, Bar2 lastBar, BuildContext ctx)
  {
    BarSize barSize = ctx.getBarSize();
    MWInstrument inst = ctx.getInstrument();
    
    OhlcBar currentBar = (OhlcBar)lastBar;
    // If we have not accumulated enough ticks, just update the current bar.
    if (currentBar!=null && currentBar.getTickCount()<barSize.getInterval())
    {
      currentBar.update(tick, inst);
      currentBar.setEndTime(tick.getTime());
      currentBar.setComplete(currentBar.getTickCount()>=barSize.getInterval());
      return null;
    }
    long startTime = tick.getTime();
    if (currentBar!=null)
    {
      // The new bar starts where the last ended, or 10 ms after the last bar's start when its end
      // does not pass its start.
      startTime = currentBar.getEndTime();
      if (startTime<=currentBar.getStartTime()) 
         startTime = currentBar.getStartTime()+10; // make sure the new bar has a uniqe start time (10ms later)       
    }
    currentBar = OhlcBar.create(inst, barSize, startTime, inst.round(tick.priceFor(ctx.getBarData())));
    currentBar.setStartTime(startTime);
    currentBar.update(tick, inst);
    currentBar.setComplete(currentBar.getTickCount()>=barSize.getInterval());
    currentBar.setEndTime(tick.getTime());
    return new Bar2[] {currentBar};
  }
}
