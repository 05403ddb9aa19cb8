package bars.build;

import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.BarSize;

import bars.Bar2;
import bars.BrickBar;
import bars.Tick2;

/**
 * Builds rising & falling 'brick' or 'reversal' bars.
 */
public class ReversalBars extends BaseBarBuilder
{
  private float unitSize;
  private float brickSize;
  private float reversalSize;
  private boolean singleBrickReversal;
  private boolean firstBarPending;

  public ReversalBars(BuildContext ctx)
  {
    BarSize barSize = ctx.getBarSize();
    unitSize = ctx.getTickSize();
    // Brick and reversal sizes are in price units, e.g. interval 4 and tick 0.25 give a 1.0 brick,
    // and a reverse interval of 3 gives 3.0. Renko sizes carry none: their bricks turn two bricks
    // from the top, the least that keeps a new brick's low from passing its high.
    brickSize = barSize.getInterval() * unitSize;
    reversalSize = brickSize * (barSize.getReverseInterval() > 0 ? barSize.getReverseInterval() : 2);
    // Only with this flag can a bar spanning one brick flip direction in place instead of
    // completing and starting a new bar.
    singleBrickReversal = (barSize.getReverseInterval()==1 && !barSize.isIntervalPoints()); 
    firstBarPending = false;
  }
  
  @Override
  public Bar2[] build(Tick2 tick, Bar2 lastBar, BuildContext ctx)
  {
    float price = (float)tick.priceFor(ctx.getBarData());
    MWInstrument inst = ctx.getInstrument();
    BrickBar b;
    if (lastBar==null)
    {
      b = new BrickBar(tick, ctx.getBarSize(), ctx.getBarData());
      b.setComplete(false);
      // ceilToBrick always returns a boundary strictly above the price, so top and bottom never
      // collapse to one value, even on an exact brick multiple.
      b.setTop(ceilToBrick(price, brickSize, inst));
      b.setBottom(floorToBrick(price, brickSize, inst));
      firstBarPending = true;
      return new Bar2[] {b};
    }
    b = (BrickBar)lastBar;

    if (firstBarPending)        // flag used to find direction of first bar (it can take several ticks)
    {
      if (price==b.getClose())  // if the price doesn't change, just update the first bar
      {
        b.addVolume((float)tick.getVolumeAsFloat());
        b.setEndTime(tick.getTime());
        return null;
      }
      else                      // price changed, figure out direction of first bar
      {
        firstBarPending = false;
        b.setClose(price);
        // A price equal to the open can't occur here, since it differs from the close; a lower
        // price makes the first bar falling.
        b.setRising(b.getClose() > b.getOpen());
      }
    }

    if (b.isRising())
    {
      if (price>=b.getTop())  // make adjustments for a rising bar.
      {
        b.setTop(ceilToBrick(price, brickSize, inst));
        b.setHigh(price);
        b.setClose(b.getHigh());
      }
      // price has moved down by more than the reversal size: reverse the bar or open a new one
      else if (price < b.getTop()-reversalSize)
      {
        // The flip needs the span to equal exactly one brick; a wider bar completes and a new
        // falling bar follows.
        if (singleBrickReversal && (b.getTop()-b.getBottom())==brickSize)
        {
          b.setBottom(floorToBrick(price, brickSize, inst));
          b.setLow(price);
          b.setClose(b.getLow());
          b.setOpen(b.getHigh());
          b.setReversed(true);
          b.setRising(false);          
        }
        else
        {
          b.setComplete(true);
          float virtualOpen = b.getHigh();
          float virtualTop = b.getTop();
          b = new BrickBar(tick, ctx.getBarSize(), ctx.getBarData());
          b.setComplete(false);
          // The new bar steps one brick down from the old top and high, e.g. top 10.0, high 9.8
          // and brick 1.0 give top 9.0 and high 8.8.
          b.setBottom(floorToBrick(price, brickSize, inst));
          b.setLow(b.getBottom()+brickSize);
          b.setClose(b.getLow());
          b.setTop(virtualTop-brickSize);
          b.setHigh(virtualOpen-brickSize);
          b.setOpen(b.getHigh());
          b.setRising(false);
          // Returns before the volume and end-time update below.
          return new Bar2[] {b};
        }
      }
      else
      {
        // The price is still inside the reversal range
        if (price<b.getBottom())
        {
          // Within the reversal range a dip below the bottom moves the open down; the close stays
          // where it was.
          b.setBottom(floorToBrick(price, brickSize, inst));
          b.setLow(price);
          b.setOpen(b.getLow());
        }
        else if (price>b.getHigh())
        {
          b.setHigh(price);
          b.setClose(price);
        }
      }
    }
    else // falling bar
    {
      if (price<b.getBottom())  // make adjustments for a falling bar.
      {
        b.setBottom(floorToBrick(price, brickSize, inst));
        b.setLow(price);
        b.setClose(b.getLow());
      }
      // price has moved up by at least the reversal size: reverse the bar or open a new one
      else if (price >= b.getBottom()+reversalSize)
      {
        if (singleBrickReversal && (b.getTop()-b.getBottom())==brickSize)
        {
          b.setTop(ceilToBrick(price, brickSize, inst));
          b.setHigh(price);
          b.setClose(b.getHigh());
          b.setOpen(b.getLow());
          b.setReversed(true);
          b.setRising(true);          
        }
        else
        {
          b.setComplete(true);
          float virtualBottom = b.getBottom();
          float virtualLow = b.getLow();
          b = new BrickBar(tick, ctx.getBarSize(), ctx.getBarData());
          b.setComplete(false);
          // Mirror of the rising case: bottom and low step one brick up from the old bar.
          b.setBottom(virtualBottom+brickSize);
          b.setLow(virtualLow+brickSize);
          b.setOpen(b.getLow());
          b.setTop(ceilToBrick(price, brickSize, inst));
          b.setHigh(b.getTop()-brickSize);
          b.setClose(b.getHigh());
          b.setRising(true);
          return new Bar2[] {b};
        }
      }
      else 
      {
        if (price>b.getTop())
        {
          b.setTop(ceilToBrick(price, brickSize, inst));
          b.setHigh(price);
          b.setOpen(b.getHigh());
        }
        else if (price<b.getLow())
        {
          b.setLow(price);
          b.setClose(price);
        }
      }
    }
    b.addVolume((float)tick.getVolumeAsFloat());
    b.setEndTime(tick.getTime());
    return null;
  }
  
	/**
	 * Next boundary strictly above val, e.g. brick 0.5 gives 10.5 for 10.2 and for 10.0; rounding
	 * first lets an exact multiple match val.
	 */
	private static float ceilToBrick(float val, float brickSize, MWInstrument inst) {
		float c = inst.round((float)Math.ceil(val / brickSize) * brickSize);
		if (c==val) c+=brickSize;
		return inst.round(c);
	}

	/**
	 * Unlike ceilToBrick, this may return val itself.
	 */
	private static float floorToBrick(float val, float brickSize, MWInstrument inst) {
		return inst.round((float)Math.floor(val / brickSize) * brickSize);
	}	
}
