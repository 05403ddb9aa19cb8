/*
 * Maps values onto the height of its bounds and back, linearly or by log when log is set and every
 * value is positive, with the maximum at the top. fitRange sets the span and must run before
 * mapping means anything, since until then getRange is -1 and toY returns the middle.
 * computeTickSpacing derives major and minor steps from the range, the bounds' height and the tick
 * font, and paint draws them with labels formatted to as many decimals as the minimum increment
 * has. getPreferredWidth measures the end labels so the column fits them.
 */
package com.melsanex.platform.ui.draw.component.graph;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.FontProvider;
import com.melsanex.platform.common.themes.ChartTheme;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The vertical scale of a graph: it maps values to y positions in its bounds and back, rounds
 * values to its minimum increment and labels its ticks on the right of the plot.
 */
public class ValueScale
{
  /** Bit 4 keeps the scale narrow, without labels. */
  protected int flags;
  /**
   * maxValue starts below minValue and fitted false; getRange reports -1 until fitRange runs.
   */
  private double minValue, maxValue = -1, minIncrement = 0.01;
  private boolean fitted, log;
  private Rectangle2D scaleBounds = new Rectangle2D.Double();
  private Font tickFont = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
  private int minLabelWidth = 30;

  public double getMinValue() { return minValue; }
  public double getMaxValue() { return maxValue; }

  /** The span of the scale, or -1 while no range has been fitted. */
  public double getRange() { return fitted ? maxValue - minValue : -1; }

  public double getMinIncrement() { return minIncrement; }
  public void setMinIncrement(double minIncrement) { this.minIncrement = minIncrement; }

  /** The labels follow the user's font size (Increase and Decrease Font Size). */
  public Font getLabelFont() { return FontProvider.getFont11Plain(); }
  public Font getTickFont() { return tickFont; }
  public int getMinLabelWidth() { return minLabelWidth; }

  /** The area of the plot the scale spans: values map onto its height. */
  public Rectangle2D getScaleBounds() { return scaleBounds; }
  public void setScaleBounds(Rectangle2D r) { scaleBounds = r; }

  /**
   * Sets the range. A range with no height is widened by one increment on each side. Returns true
   * when the range changed.
   */
  public boolean fitRange(double minValue, double maxValue)
  {
    // A flat or reversed range is widened around the given minimum: 100 to 100 with increment 0.01
    // becomes 99.99 to 100.01.
    if (maxValue <= minValue) {
      minValue -= minIncrement;
      maxValue = minValue + 2 * minIncrement;
    }
    // The first fit always reports a change.
    boolean changed = !fitted || minValue != this.minValue || maxValue != this.maxValue;
    this.minValue = minValue;
    this.maxValue = maxValue;
    fitted = true;
    return changed;
  }

  /** The label of a value on the scale, with as many decimals as the minimum increment has. */
  public String formatValue(double value)
  {
    return CommonUtil.formatValue(value, decimalFormat());
  }

  /** The label of a value shown away from the scale, such as in a price marker. */
  public String formatDefault(double value)
  {
    return formatValue(value);
  }

  /** Rounds the value to the nearest minimum increment. */
  public double roundValue(double value)
  {
    // Rounds to the nearest multiple of the increment, e.g. 10.1 becomes 10.0 at 0.25; a zero or
    // negative increment leaves the value as it is.
    return minIncrement > 0 ? CommonUtil.round(value, minIncrement) : value;
  }

  public double getValuePerPixel()
  {
    double h = scaleBounds.getHeight();
    // Before the scale has a height or a range one increment is returned, so callers never divide
    // by zero here.
    return h <= 0 || getRange() <= 0 ? minIncrement : getRange() / h;
  }

  /** A semi-log scale spaces values by their ratio; it holds only while every value is positive. */
  public boolean isLog() { return log; }
  public void setLog(boolean log) { this.log = log; }

  private boolean isLogSpaced() { return log && minValue > 0; }
  /**
   * Values at or below zero are clamped to half the minimum before the log is taken, so it stays
   * defined; the log is used only while the minimum is positive.
   */
  private double spaced(double value) { return isLogSpaced() ? Math.log(Math.max(value, minValue / 2)) : value; }

  public double toY(double value)
  {
    if (getRange() <= 0) return scaleBounds.getCenterY();
    // Linear example: bounds at y 0 and 200 high, range 100 to 110, value 105 maps to y 100.
    return scaleBounds.getY() + (spaced(maxValue) - spaced(value)) / (spaced(maxValue) - spaced(minValue)) * scaleBounds.getHeight();
  }

  public double toValue(double y)
  {
    if (getRange() <= 0 || scaleBounds.getHeight() <= 0) return minValue;
    double v = spaced(maxValue) - (y - scaleBounds.getY()) / scaleBounds.getHeight() * (spaced(maxValue) - spaced(minValue));
    // On a log scale the position is turned back into a value with exp.
    return isLogSpaced() ? Math.exp(v) : v;
  }

  /** The width the labels need, plus room for the tick marks. */
  public int getPreferredWidth()
  {
    // A narrow scale is a fixed 15 pixels.
    if ((flags & 4) != 0) return 15;
    FontMetrics fm = UIUtil.getFontMetrics(getLabelFont());
    int w = getMinLabelWidth();
    if (getRange() > 0) {
      // The wider of the two end labels is taken, never below the minimum label width; 13 pixels
      // more covers the 8-pixel gap paint leaves before the text.
      w = Math.max(w, fm.stringWidth(formatValue(maxValue)));
      w = Math.max(w, fm.stringWidth(formatValue(minValue)));
    }
    return w + 13;
  }

  /**
   * Spaces the major ticks so that each label gets its height plus 10 pixels, on a step of 1, 2,
   * 2.5 or 5 times a power of ten of the minimum increment.
   */
  protected TickSpacing computeTickSpacing()
  {
    TickSpacing spacing = new TickSpacing(this);
    double h = scaleBounds.getHeight();
    if (getRange() <= 0 || h <= 0) return spacing;
    int slot = UIUtil.getFontMetrics(tickFont).getMaxAscent() + 10;
    // At least two slots are used: height 300 and a 22-pixel slot give 13 slots, so a range of 6.5
    // wants a step of at least 0.5.
    double wanted = getRange() / Math.max(2, (int)h / slot);
    double base = minIncrement > 0 ? minIncrement : 0.01;
    // If no candidate reaches the wanted step the major step stays at the base increment.
    double major = base;
    double[] mults = {1, 2, 2.5, 5};
    outer:
    for (double p = base; p < 1e15; p *= 10)
      for (double m : mults)
        if (p * m >= wanted) { major = p * m; break outer; }
    spacing.major = major;
    // Minor ticks are fifths only when each would be more than 7 pixels apart: 0.1 times 300 over
    // 6.5 is about 4.6, so the minor step equals the major step.
    spacing.minor = major / 5 * h / getRange() > 7 ? major / 5 : major;
    // A zero offset puts the ticks on whole multiples of the major step.
    spacing.offset = 0;
    return spacing;
  }

  /** The values the scale labels, where the chart draws its grid lines. */
  public List<Double> getMajorValues() { return computeTickSpacing().getMajorValues(); }

  /**
   * The divisors a major increment may be split by for minor ticks, finest first: those of 10, 5,
   * 4 and 2 that divide it evenly.
   */
  protected List<Long> getFractions(long majorInc)
  {
    List<Long> list = new ArrayList<>();
    // A major increment of 20 gives 10, 5, 4 and 2; one of 15 gives only 5.
    for (long d : new long[] {10, 5, 4, 2}) if (majorInc % d == 0) list.add(d);
    return list;
  }

  /** Paints the ticks and labels in the given column right of the plot. */
  public void paint(Graphics2D gc, Rectangle2D column, ChartTheme theme)
  {
    TickSpacing spacing = computeTickSpacing();
    int x = (int)column.getX();
    gc.setColor(theme.TEXT);
    // Minor marks are 2 pixels long and drawn even on a narrow scale, which then returns before
    // any labels.
    for (double v : spacing.getMinorValues()) {
      int y = (int)toY(v);
      gc.drawLine(x, y, x + 2, y);
    }
    if ((flags & 4) != 0) return;
    gc.setFont(getLabelFont());
    FontMetrics fm = gc.getFontMetrics();
    for (double v : spacing.getMajorValues()) {
      int y = (int)toY(v);
      gc.drawLine(x, y, x + 5, y);
      // The label starts 8 pixels right of the column edge and is raised by half its ascent so it
      // sits level with its tick.
      gc.drawString(formatValue(v), x + 8, y + fm.getAscent() / 2 - 1);
    }
  }

  private java.text.NumberFormat decimalFormat()
  {
    int decimals = 0;
    double inc = minIncrement;
    // Decimals are counted by scaling until the increment is whole, at most 8: 0.25 becomes 2.5
    // then 25, giving 2.
    while (decimals < 8 && Math.abs(inc - Math.rint(inc)) > 1e-9) { inc *= 10; decimals++; }
    java.text.NumberFormat f = java.text.NumberFormat.getNumberInstance();
    // Grouping is off so labels show no thousands separators; the decimal mark follows the default
    // locale.
    f.setGroupingUsed(false);
    f.setMinimumFractionDigits(decimals);
    f.setMaximumFractionDigits(decimals);
    return f;
  }
}
