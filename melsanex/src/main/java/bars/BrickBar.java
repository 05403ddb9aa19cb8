/*
 * Opens an OhlcBar at the tick's unrounded price for the bar data and adds plain state the brick
 * builder sets through setters: the top and bottom start at zero, rising and reversed at false.
 */
package bars;

import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums;

/**
 * A brick (reversal) bar: beside its prices it keeps the brick boundaries it has reached (top and
 * bottom), whether it rises, and whether it has turned over in place.
 */
public class BrickBar extends OhlcBar
{
  /**
   * A bar opened by the tick, at its price for the bar data, with the tick's size.
   */
  public BrickBar(Tick2 tick, BarSize bs, Enums.BarData barData)
  {
    super(bs, tick.getTime(), tick.priceFor(barData));
    // Takes the opening tick's size as the starting volume.
    volume = tick.getVolumeAsFloat();
  }

  public float getTop() { return top; }
  public void setTop(float top) { this.top = top; }
  public float getBottom() { return bottom; }
  public void setBottom(float bottom) { this.bottom = bottom; }

  public boolean isRising() { return rising; }
  public void setRising(boolean rising) { this.rising = rising; }

  public void setReversed(boolean reversed) { this.reversed = reversed; }

  private float top, bottom;
  private boolean rising, reversed;
}
