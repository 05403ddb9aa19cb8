/*
 * Captures a fired alert when the record is built. Its target, name and symbol are copied then, so
 * later edits or renames of the alert don't change the history row. getAlert still returns the
 * live alert.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.ui.UIUtil;

/**
 * The record of an alert that fired: the alert, the time, the value that crossed its target and
 * the target. Its history row is drawn in the alert's colour.
 */
public class AlertHistory
{
  private final Alert alert;
  private final long time;
  private final double value;
  private final Double target;
  private final String name, symbol;
  private final RowFormat format;

  public AlertHistory(Alert alert, long time, double value)
  {
    this.alert = alert;
    this.time = time;
    this.value = value;
    // Read now, from the first condition; null when the alert had no conditions.
    this.target = alert.computeTargetValue();
    this.name = alert.getName();
    this.symbol = alert.getInstrument() == null ? null : alert.getInstrument().getSymbolDisplay();
    // With no alert colour there is no row format, and the table draws the row its own way.
    if (alert.getColor() == null) format = null;
    else
    {
      format = new RowFormat(name);
      format.setBackground(UIUtil.toFxColor(alert.getColor()));
    }
  }

  public Alert getAlert() { return alert; }
  public long getTime() { return time; }
  public double getValue() { return value; }
  public Double getTarget() { return target; }
  public String getName() { return name; }
  public String getSymbol() { return symbol; }
  /** The format of the history row, or null for the table's own. */
  public RowFormat getFormat() { return format; }

  @Override
  public String toString() { return name; }
}
