/*
 * Splits a non-linear bar's volume by aggressor side as ticks arrive, on top of whatever the
 * parent bar does with each tick.
 */
package bars;

import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.BarSize;

/**
 * A non-linear bar that also splits its volume by side: trades at the ask count as ask (buy)
 * volume, the others as bid (sell) volume.
 */
public class TradeBar extends NonLinearBar
{
  public TradeBar(BarSize bs, long time, float price)
  {
    super(bs, time, price);
  }

  @Override
  public synchronized boolean addTickWithOverride(Tick2 tick, MWInstrument inst, boolean override)
  {
    // The parent applies the tick to the bar before the side total is raised; this override
    // returns true whatever the parent returns.
    super.addTickWithOverride(tick, inst, override);
    // The side comes from Tick2.isAskTick, so a tick with no reported side and no quote counts as
    // bid volume.
    if (tick.isAskTick()) askVolume += tick.getVolumeAsFloat();
    else bidVolume += tick.getVolumeAsFloat();
    return true;
  }

  @Override public float getAskVolume() { return askVolume; }
  @Override public void setAskVolume(float v) { askVolume = v; }
  @Override public float getBidVolume() { return bidVolume; }
  @Override public void setBidVolume(float v) { bidVolume = v; }

  /**
   * Sums of getVolumeAsFloat per side, starting at 0; the setters overwrite them outright.
   */
  private float askVolume, bidVolume;
}
