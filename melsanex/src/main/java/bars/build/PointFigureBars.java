package bars.build;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.BarSize;

import java.util.ArrayList;
import java.util.List;

import bars.Bar2;
import bars.OhlcBar;
import bars.Tick2;

public class PointFigureBars extends BaseBarBuilder
{
  float unitSize;
  float boxSize;
  /** The boxes a move against the last box must cover before it is drawn; 0 or 1 for one box. */
  int reverseBoxes;

  PointFigureBars(BuildContext ctx)
  {
    BarSize barSize = ctx.getBarSize();
    MWInstrument inst = ctx.getInstrument();
    unitSize = ctx.getTickSize();
    // E.g. tick 0.25 and interval 4 give a box of 1.0.
    boxSize = inst.round(unitSize*barSize.getInterval());
    reverseBoxes = barSize.getReverseInterval();
  }

  @Override
  public Bar2[] build(Tick2 tick, Bar2 lastBar, BuildContext ctx)
  {
    final MWInstrument inst = ctx.getInstrument();
    OhlcBar b = (OhlcBar)lastBar;
    float price = tick.priceFor(ctx.getBarData());

    if (b==null)
    {
      b = OhlcBar.create(inst, tick.getTime(), ctx.getBarSize(), price, price, tick.getVolumeAsFloat());
      b.setEndTime(tick.getTime());
      b.setComplete(false);
      return new Bar2[] {b};
    }
    List<Bar2> bars = null;
    OhlcBar prev = (OhlcBar)b.getPrevious();
    boolean newBar = false;
    if (b.isNewBar())
    {
      newBar = true;
      prev = b;
      // The new bar continues from the previous close and is returned below even if no box
      // completes.
      b = OhlcBar.create(inst, tick.getTime(), ctx.getBarSize(), prev.getClose(), price, tick.getVolumeAsFloat());
      if (b.getStartTime()<=prev.getStartTime()) 
        b.setStartTime(prev.getStartTime()+1); // make sure the new bar has a uniqe start time
      b.setPrevious(prev);
      b.setComplete(false);
    }
    else
      b.addVolume((float)tick.getVolumeAsFloat());
    b.setEndTime(tick.getTime());
    b.refresh();
    boolean updated = false;
    if (prev!=null)
    {
      float prevLow = (float)prev.getLow();
      float prevHigh = (float)prev.getHigh();
      // New price is below previous bar, but outside current bar.  Just adjust the current bar
      if (price<prevLow)
        b.extendRange(prevLow);
      // New price is above the previous bar but outside the current bar.  Just adjust the current bar
      else if (price>prevHigh)
        b.extendRange(prevHigh);
      else
      {
        b.extendRange(price);
        updated = true;
      }
    }
    float high = CommonUtil.max(b.getHigh(), price);
    float low = CommonUtil.min(b.getLow(), price);
    // A move against the direction of the last box turns the column only once it covers the
    // reversal's boxes, e.g. three boxes of 1.0 for a 4x3 chart of 0.25 ticks.
    boolean reversal = prev!=null && reverseBoxes>1 && (price>b.getOpen())!=(prev.getClose()>prev.getOpen());
    // New price is inside the current bar.  Don't modify the current bar.  remember max and min price
    if (updated || inst.round(high-low)<boxSize || reversal && inst.round(Math.abs(price-b.getOpen()))<reverseBoxes*boxSize)
    {
      b.setClose(price);
      if (b.getMinPrice()==0 || price<b.getMinPrice()) b.setMinPrice(price);
      if (b.getMaxPrice()==0 || price>b.getMaxPrice()) b.setMaxPrice(price);
      if (newBar) return new Bar2[] {b};
      else return null;
    }
    // The price has moved up/down at least one box in size, so we will create a new bar.
    if (price>b.getOpen())
      b.setClose(inst.round(b.getOpen()+boxSize));
    else
      b.setClose(inst.round(b.getOpen()-boxSize));
    b.setComplete(true);
    float actualClose = b.getClose();
    OhlcBar currentBar = b;
    float n = (float)Math.abs(price-actualClose)/boxSize;
    int numBoxes = (int)Math.ceil(n);
    // A move of one box or less gets one new bar, complete only when it covers exactly one box.
    if (numBoxes<=1 && !newBar)
    {
      b = OhlcBar.create(inst, tick.getTime(), ctx.getBarSize(), actualClose, price, tick.getVolumeAsFloat());
      if (b.getStartTime()<=currentBar.getStartTime()) 
        b.setStartTime(currentBar.getStartTime()+1); // make sure the new bar has a uniqe start time
      b.setPrevious(currentBar);
      long endTime = tick.getTime();
      if (endTime < b.getStartTime()) endTime = b.getStartTime();
      b.setEndTime(endTime);
      b.setComplete(Math.abs(price-actualClose)==boxSize);
      return new Bar2[] {b};
    }
    else
    {
      // Create new Bar (or bars in case of a big jump)
      if (numBoxes<1) numBoxes = 1;
      // A bar created above for isNewBar has not been returned yet, so it leads the list.
      bars = newBar?CommonUtil.toList(new Bar2[]{currentBar}):new ArrayList<Bar2>();
      long startTime = currentBar.getEndTime();
      if (startTime<=currentBar.getStartTime()) 
        startTime = currentBar.getStartTime()+1; // make sure the new bar has a uniqe start time
      long timeDiff = tick.getTime()-startTime;
      if (numBoxes>1) timeDiff /= numBoxes-1;
      if (timeDiff<=0) timeDiff = 1;
      for (int i=0; i<numBoxes; i++)
      {
        // each box moves one box size, the last one ends at the current price
        float newClose = price>actualClose ? actualClose+boxSize : actualClose-boxSize;
        // The last box ends at the tick price and may be less than a full box.
        if (i==numBoxes-1) newClose = price;
        currentBar.setComplete(true);
        b = OhlcBar.create(inst, startTime, ctx.getBarSize(), actualClose, newClose, 0);
        b.setPrevious(currentBar);
        b.refresh();
        bars.add(b);
        actualClose = newClose;
        startTime += timeDiff;
        currentBar = b;
      }
      // The loop runs at least once, so this always steps back to the bar before the last one.
      if (currentBar==b)
        currentBar = (OhlcBar)currentBar.getPrevious();
      // The last bar stays open if it covers less than a box or only repeats the previous bar's
      // high or low.
      if (Math.abs(b.getClose()-b.getOpen())<boxSize)
        b.setComplete(false);
      if (b.getHigh()==currentBar.getHigh() || b.getLow()==currentBar.getLow())
        b.setComplete(false);
    }
    return (bars==null?null:bars.toArray(new Bar2[0]));
  }
}
