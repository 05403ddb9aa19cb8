/*
 * A single callback that receives each Tick2 as it arrives.
 */
package feed;

import bars.Tick2;

/**
 * Hears each trade of an instrument as it arrives.
 */
public interface TickListener
{
  void tick(Tick2 tick);
}
