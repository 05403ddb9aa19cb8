/*
 * Declares the per-tick bar building contract and picks a concrete builder for a bar size type. A
 * caller feeds ticks in order to build, passes back the last bar it holds, and appends whatever
 * array comes back. A null return means the existing last bar was changed in place or the tick was
 * dropped. Builders that follow sessions set sessionStart and sessionEnd and test ticks against
 * them.
 */
package bars.build;

import bars.Bar2;
import bars.Tick2;

/**
 * Builds bars from a stream of ticks, one tick at a time. Each builder keeps what it needs
 * between ticks; the bars themselves are held by the caller, which hands back the last bar.
 */
public abstract class BaseBarBuilder
{
  /**
   * Adds the tick. Returns the new bars it starts (in time order), or null when it only changed
   * lastBar (or was ignored).
   *
   * @param tick the next tick
   * @param lastBar the last bar built so far, or null before the first one
   * @param ctx what the bars are built for
   */
  public abstract Bar2[] build(Tick2 tick, Bar2 lastBar, BuildContext ctx);

  /**
   * Returns a new builder for the type of the context's bar size: session bars for time sizes,
   * tick-count bars for tick and bid/ask sizes, brick bars for the renko and reversal types and
   * swing-breakout bars for OFA probes; null for constant volume, which no builder makes.
   */
  public static BaseBarBuilder create(BuildContext ctx)
  {
    // Each call makes a fresh builder, since builders keep state between ticks; types not listed
    // give null, which callers must check.
    switch (ctx.getBarSize().getType()) {
      case LINEAR: case OFA_LINEAR: return new SessionBars();
      case TICK: case BID_ASK: return new TimeBars();
      case RANGE: return new RangeBars(ctx);
      case POINT_AND_FIGURE: return new PointFigureBars(ctx);
      case RENKO: case NT_RENKO: case HYBRID_RENKO: case REVERSAL: return new ReversalBars(ctx);
      case OFA: return new SwingBreakoutBars(ctx);
      default: return null;
    }
  }

  /**
   * Returns true if the time falls within the current session (from its start, before its end).
   * Before a builder has set the session bounds (-1), every time is within it.
   */
  protected boolean isWithinSession(long time)
  {
    // Either bound still at -1 means no session is set, so nothing is filtered.
    if (sessionStart == -1 || sessionEnd == -1) return true;
    // The range is half-open, so a tick at exactly sessionEnd belongs to the next session.
    // Example: for a session from 09:30 to 16:00, a tick at 16:00 is outside.
    return time >= sessionStart && time < sessionEnd;
  }

  /**
   * The bounds of the current session, for builders that follow sessions.
   */
  protected long sessionStart = -1;
  protected long sessionEnd = -1;
}
