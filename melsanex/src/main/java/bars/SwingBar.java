/*
 * Opens an incomplete OhlcBar at the tick's unrounded price, takes the tick's size as its volume
 * and links the previous bar.
 */
package bars;

import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums;

/**
 * A swing-breakout bar: it grows until the price pulls back far enough from its high or low, and
 * records the direction of that pullback (true when from the high; null while undecided).
 */
public class SwingBar extends OhlcBar
{
  /**
   * A bar opened by the tick, at its price for the bar data, following the given bar (or null).
   */
  public SwingBar(Tick2 tick, BarSize bs, Enums.BarData barData, SwingBar previous)
  {
    super(bs, tick.getTime(), tick.priceFor(barData));
    volume = tick.getVolumeAsFloat();
    setPrevious(previous);
    complete = false;
  }

  public Boolean getDirection() { return direction; }
  /**
   * The setter takes a primitive, so once set the direction cannot go back to null.
   */
  public void setDirection(boolean direction) { this.direction = direction; }

  private Boolean direction;
}
