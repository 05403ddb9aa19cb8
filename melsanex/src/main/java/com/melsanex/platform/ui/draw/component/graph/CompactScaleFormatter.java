/*
 * Formats and lays out a value axis for large whole numbers, shortening labels with K, M, B and T
 * suffixes and snapping values to integers. fitRange raises the maximum to at least 10 and passes
 * it through roundToStep with the majorSteps table. computeTickSpacing derives the major tick step
 * from how many label slots fit in the scale height, rounds it with the minorSteps table, then
 * picks minor ticks from fractions of that step. formatValue picks its suffix from the axis range,
 * while formatDefault picks it from the value itself.
 */
package com.melsanex.platform.ui.draw.component.graph;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;

import java.awt.FontMetrics;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class CompactScaleFormatter extends ValueScale
{
  public CompactScaleFormatter()
  {
    // A minimum increment of 1 keeps the scale on whole units.
    setMinIncrement(1.0);
  }

  @Override
  public String formatValue(double value)
  {
    // The suffix depends on the whole range, so all labels on an axis share one unit: with a range
    // of 3,000,000, the value 1,234,567 is divided by 1,000,000 to 1.234567 before it is rounded
    // and gets an M suffix, while a range under 10,000 prints the truncated long value.
    double h = getRange();
    if (h >= 2500000000000.0) return CommonUtil.formatDecimal(CommonUtil.round(value/1000000000000.0, 1), 1) + "T";
    if (h >= 2500000000.0) return CommonUtil.formatDecimal(CommonUtil.round(value/1000000000.0, 1), 1) + "B";
    if (h >= 2500000.0) return CommonUtil.formatDecimal(CommonUtil.round(value/1000000.0, 1), 1) + "M";
    if (h >= 10000.0) return CommonUtil.formatDecimal(CommonUtil.round(value/1000.0, 1), 1) + "K";
    return "" + (long)value;
  }

  @Override
  public String formatDefault(double value)
  {
    // Unlike formatValue, the threshold is tested on the value itself, so 12,000 takes the K
    // branch here even when the axis range is small.
    if (value >= 2500000000000.0) return CommonUtil.formatDecimal(CommonUtil.round(value/1000000000000.0, 1), 1) + "T";
    if (value >= 2500000000.0) return CommonUtil.formatDecimal(CommonUtil.round(value/1000000000.0, 1), 1) + "B";
    if (value >= 2500000.0) return CommonUtil.formatDecimal(CommonUtil.round(value/1000000.0, 1), 1) + "M";
    if (value >= 10000.0) return CommonUtil.formatDecimal(CommonUtil.round(value/1000.0, 1), 1) + "K";
    return "" + (long)value;
  }

  @Override
  public double roundValue(double value)
  {
    return CommonUtil.round(value, 0);
  }

  @Override
  public boolean fitRange(double minValue, double maxValue)
  {
    // A maximum below 10 is raised to 10 before the roundToStep call, so a tiny or empty range
    // still gets a usable axis.
    if (maxValue < 10) maxValue = 10;
    return super.fitRange(minValue, CommonUtil.roundToStep((long)maxValue, majorSteps));
  }

  @Override
  public int getPreferredWidth()
  {
    // When bit 4 of flags is set, the width is a fixed 15 pixels and nothing is measured.
    if ((flags & 4) != 0) return 15;
    int w = getMinLabelWidth();
    FontMetrics fm = UIUtil.getFontMetrics(getLabelFont());
    int tw;
    // Measures the formatted maximum value, or the sample "0000" when getRange() returns -1, and
    // adds 13 pixels to the wider of that and the minimum label width.
    if (getRange() != -1) tw = fm.stringWidth(formatValue(getMaxValue()));
    else tw = fm.stringWidth("0000");
    if (tw > w) w = tw;
    return w + 13;
  }

  @Override
  protected TickSpacing computeTickSpacing()
  {
    Rectangle2D b = getScaleBounds();
    FontMetrics fm = UIUtil.getFontMetrics(getTickFont());
    // Each slot is the tick font's maximum ascent plus 10 pixels, and at least two slots are used.
    int slotHeight = fm.getMaxAscent() + 10;
    int numSlots = (int)b.getHeight()/slotHeight;
    if (numSlots < 2) numSlots = 2;
    double inc = b.getHeight()/getRange();
    TickSpacing spacing = new TickSpacing(this);
    spacing.offset = 0;
    // For example, a 300-pixel scale with a 10-pixel ascent gives 15 slots; a range of 1,500 gives
    // 1500/15 = 100 before rounding with minorSteps, and inc is 300/1500 = 0.2 pixels per unit.
    long majorInc = (long)getRange()/numSlots;
    majorInc = CommonUtil.roundToStep((long)majorInc, minorSteps);
    spacing.major = majorInc;
    // Use the first fraction of the major increment that leaves more than 7 pixels between minor ticks
    List<Long> fractions = getFractions(majorInc);
    long minorInc = majorInc;
    for(Long l : fractions)
    {
      long mInc = majorInc/l;
      // Fractions are tried in list order, and the first whose minor step exceeds 7 pixels wins:
      // with inc 0.2, a 50-unit step gives 10 pixels and qualifies. If none qualifies, the minor
      // step equals the major step.
      if (mInc*inc > 7)
      {
        minorInc = mInc;
        break;
      }
    }

    spacing.minor = minorInc;
    return spacing;
  }

  /**
   * Candidate major step sizes in ascending order, passed to roundToStep when fitting the maximum
   * of the range.
   */
  private static long[] majorSteps = {
      10,
      15,
      20,
      30,
      40,
      50,
      75,
      100,
      125,
      150,
      175,
      200,
      250,
      300,
      400,
      500,
      750,
      1000,
      1250,
      1500,
      1750,
      2000,
      2500,
      3000,
      4000,
      5000,
      7500,
      10000,
      12500,
      15000,
      17500,
      20000,
      25000,
      30000,
      40000,
      50000,
      75000,
      100000,
      125000,
      150000,
      175000,
      200000,
      250000,
      300000,
      400000,
      500000,
      750000,
      1000000,
      1250000,
      1500000,
      1750000,
      2000000,
      2500000,
      3000000,
      4000000,
      5000000,
      7500000,
      10000000,
      12500000,
      15000000,
      17500000,
      20000000,
      25000000,
      30000000,
      40000000,
      50000000,
      75000000,
      100000000,
      125000000,
      150000000,
      175000000,
      200000000,
      250000000,
      300000000,
      400000000,
      500000000,
      750000000,
      1000000000,
      1250000000,
      1500000000,
      1750000000,
      2000000000,
      2500000000l,
      3000000000l,
      4000000000l,
      5000000000l,
      7500000000l,
      10000000000l,
      12500000000l,
      15000000000l,
      17500000000l,
      20000000000l,
      25000000000l,
      30000000000l,
      40000000000l,
      50000000000l,
      75000000000l,
      100000000000l,
      125000000000l,
      150000000000l,
      175000000000l,
      200000000000l,
      250000000000l,
      300000000000l,
      400000000000l,
      500000000000l,
      750000000000l,
      1000000000000l,
      1250000000000l,
      1500000000000l,
      1750000000000l,
      2000000000000l,
      2500000000000l,
      3000000000000l,
      4000000000000l,
      5000000000000l,
      7500000000000l,
      10000000000000l,
      12500000000000l,
      15000000000000l,
      17500000000000l,
      20000000000000l,
      25000000000000l,
      30000000000000l,
      40000000000000l,
      50000000000000l,
      75000000000000l,
  };

  /**
   * Candidate step sizes passed to roundToStep when rounding the major tick increment in
   * computeTickSpacing.
   */
  private static long[] minorSteps = {
      2,
      5,
      10,
      20,
      25,
      50,
      100,
      200,
      250,
      500,
      1000,
      2000,
      2500,
      5000,
      10000,
      20000,
      25000,
      50000,
      100000,
      200000,
      250000,
      500000,
      1000000,
      2000000,
      2500000,
      5000000,
      10000000,
      20000000,
      25000000,
      50000000,
      100000000,
      200000000,
      250000000,
      500000000,
      1000000000,
      2000000000,
      2500000000l,
      5000000000l,
      10000000000l,
      20000000000l,
      25000000000l,
      50000000000l,
      100000000000l,
      200000000000l,
      250000000000l,
      500000000000l,
      1000000000000l,
      2000000000000l,
      2500000000000l,
      5000000000000l,
      10000000000000l,
      20000000000000l,
      25000000000000l,
      50000000000000l,
  };
}
