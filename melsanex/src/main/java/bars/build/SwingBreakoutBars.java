/*
 * Swing bars: a bar collects ticks until its high-low span reaches the minimum range, then
 * completes once the price pulls back the reversal distance from its high or low. The first
 * swing's direction is set by whichever pullback comes first; later bars keep their direction.
 * After a bar completes, the next tick starts a new bar linked to it.
 */
package bars.build;

import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums.BarData;

import bars.Bar2;
import bars.SwingBar;
import bars.Tick2;

public class SwingBreakoutBars extends BaseBarBuilder
{
  private float reversalSize;
  private float minRange;
  
  public SwingBreakoutBars(BuildContext ctx)
  {
    BarSize barSize = ctx.getBarSize();
    float tickSize = ctx.getTickSize();
    // Both sizes are in price, e.g. a reverse interval of 4 and an interval of 8 with 0.25 ticks
    // give 1.0 and 2.0.
    reversalSize = barSize.getReverseInterval()*tickSize;
    minRange = barSize.getInterval()*tickSize;
  }

  @Override
  public Bar2[] build(Tick2 tick, Bar2 lastBar, BuildContext ctx)
  {
    SwingBar b = (SwingBar)lastBar;
    BarSize barSize = ctx.getBarSize();
    BarData barData = ctx.getBarData();
    if (b==null)
    {
      b = new SwingBar(tick, barSize, barData, null);
      return new Bar2[] {b};
    }
    if (b.isComplete())
    {
      // The completing tick stays in the old bar; this tick opens the next one.
      b = new SwingBar(tick, barSize, barData, b);
      return new Bar2[] {b};
    }
    float price = (float)tick.priceFor(barData);
    b.setClose(price);
    b.addVolume((float)tick.getVolumeAsFloat());
    b.setEndTime(tick.getTime());
    float high = (float)b.getHigh();
    float low = (float)b.getLow();
    if (high-low<minRange) return null;

    if (b.getDirection()==null)
    {
      // A 1.0 drop from the high marks the swing as up (true) and ends it.
      if (high-price >= reversalSize)
      {
        b.setComplete(true);
        b.setDirection(true);
      }
      else if (price-low >= reversalSize)
      {
        b.setComplete(true);
        b.setDirection(false);
      }
    }
    else if (b.getDirection())
    {
      if (high-price >= reversalSize)
        b.setComplete(true);
    }
    else
    {
      if (price-low >= reversalSize)
        b.setComplete(true);        
    }

    return null;
  }

}
