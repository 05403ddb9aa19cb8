/*
 * Lists the values where a value scale's ticks fall, stepping from an offset through the scale's
 * current range. The scale supplies the bounds and the caller fills in the steps.
 */
package com.melsanex.platform.ui.draw.component.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a value scale puts its ticks: major ticks (with labels) every major units from offset,
 * minor ticks every minor units.
 */
public class TickSpacing
{
  public double offset, major, minor;
  private final ValueScale scale;

  public TickSpacing(ValueScale scale)
  {
    this.scale = scale;
  }

  /** The values of the major ticks within the scale's range. */
  public List<Double> getMajorValues() { return values(major); }

  /** The values of the minor ticks within the scale's range. */
  public List<Double> getMinorValues() { return values(minor); }

  private List<Double> values(double step)
  {
    List<Double> list = new ArrayList<>();
    // An empty list comes back for a step of zero or less, or while the scale has no range
    // (getRange is -1 until it is fitted).
    if (step <= 0 || scale.getRange() <= 0) return list;
    // The first tick is the smallest offset plus a whole number of steps not below the minimum:
    // minimum 101.3, step 2.5 and offset 0 give ceil(40.52) = 41 and 102.5.
    double first = Math.ceil((scale.getMinValue() - offset) / step) * step + offset;
    // The 1000-value cap bounds the loop when the step is tiny against the range; values come from
    // repeated addition, so they carry its rounding.
    for (double v = first; v <= scale.getMaxValue() && list.size() < 1000; v += step) list.add(v);
    return list;
  }
}
