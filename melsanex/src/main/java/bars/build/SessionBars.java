package bars.build;

import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.BarSize;

import java.util.ArrayList;
import java.util.List;

import bars.Bar2;
import bars.BidAskBar;
import bars.LastPriceBar;
import bars.Tick2;

public class SessionBars extends BaseBarBuilder
{
  @Override
  public Bar2[] build(Tick2 tick, Bar2 lastBar, BuildContext ctx)
  {
    BarSize barSize = ctx.getBarSize();
    MWInstrument inst = ctx.getInstrument();

    long ts = tick.getTime();
    boolean regHours = ctx.isRegularHours();

    // -1 means the session bounds have not been set yet; the first tick sets them.
    if (sessionStart==-1)
    {
      sessionStart = inst.getStartOfDay(ts, regHours);
      sessionEnd = inst.getEndOfDay(ts, regHours);
      // An end before the start means the session ends on the following day.
      if (sessionEnd<sessionStart)
        sessionEnd = inst.getEndOfNextDay(ts, regHours);
    }

    // When we roll into the next session, adjust the start time and figure out the end of day time
    if (ts>=sessionEnd)
    {
      // Moves forward one session per tick and marks that the next bar must align to the new
      // session.
      sessionStart = inst.getStartOfNextDay(sessionStart, regHours);
      sessionEnd = inst.getEndOfNextDay(sessionEnd, regHours);
      if (sessionEnd<sessionStart)
        sessionEnd = inst.getEndOfNextDay(sessionEnd, regHours);
      newSessionPending = true;   // Set this flag to process end of day
    }

    // Ignore any overnight data if we are looking at only regular hours (i.e. data comes in before the start of the session in the morning)
    if (ts<sessionStart)
      return null;

    if (lastBar==null)
    {
      long start = TimeFormatter.sessionStartFor(inst, barSize, tick.getTime(), regHours).start;
      if (!isWithinSession(start)) return null;
      newSessionPending = false;
      return new Bar2[] {newBar(start,ctx, tick)};
    }

    if (ts>=lastBar.getEndTime())
    {
      // After a session roll the bar starts at the session start, not at the last bar's end.
      long start = newSessionPending?TimeFormatter.sessionStartFor(inst, barSize, ts, regHours).start:lastBar.getEndTime();
      newSessionPending = false;
      // Outside of trading hours
      if (!inst.isInsideTradingHours(ts, regHours))
        return null;

      if (!isWithinSession(start))
        return null;

      // last bar needs to be finished, create a new one
      if (tick.getTime()<start+barSize.getSizeMillis())
      {
        return new Bar2[] {newBar(start,ctx, tick)};
      }
      else
      {
        List<Bar2> bars = new ArrayList<>();
        // Fills empty intervals, e.g. 1 min bars, last end 10:00 and tick 10:03:30 give fillers
        // 10:00 to 10:02, then a 10:03 bar.
        while ((start+barSize.getSizeMillis())<=ts)
        {
          // A trading-hours break ends the fill and jumps to the tick's session start.
          if (!inst.isInsideTradingHours(start, regHours)) // consecutive session breaks
          {
            start = TimeFormatter.sessionStartFor(inst, barSize, ts, regHours).start;
            break;
          }
          Bar2 b = newBar(start,ctx, tick);
          b.addTickWithOverride(tick, null, true);
          // Fillers take the tick's price but must carry no volume.
          b.setVolume(0); // no volume on any zero bar
          bars.add(b);
          start += barSize.getSizeMillis();
        }
        bars.add(newBar(start,ctx, tick));
        return bars.toArray(new Bar2[0]);
      }
    }
    lastBar.setComplete(false);
    lastBar.addTickWithOverride(tick, null, true);
    return null;
  }

  private Bar2 newBar(long start, BuildContext ctx, Tick2 tick)
  {
    BarSize barSize = ctx.getBarSize();
    MWInstrument inst = ctx.getInstrument();
    Bar2 b = null;
    // Bid/ask bars only for instruments with historical bid/ask data that are not custom.
    if (inst.hasHistoricalBidAskData() && !inst.isCustom())
      b = new BidAskBar(barSize, start, tick.getBidPrice(), tick.getAskPrice());
    else
      b = new LastPriceBar(barSize, start, tick.getPrice());
    b.addTick(tick,inst);
    b.setComplete(false);
    return b;
  }

  private boolean newSessionPending = false;
}
