package com.melsanex.platform.databean;

import com.melsanex.platform.databean.Settings.Definition;

import style.LineStyle;

/** Store the draw settings for a Line  */
class LineTimeSettings extends Definition
{
  /**
   * Defaults are a line of width 1f with dash pattern {3, 3}, and a time of 0.
   */
  @Override
  protected void doMapping() {
    LineStyle lstyle = new LineStyle(1f, new float[]{3f, 3f}, false);
    map("line", lstyle);
    map("time", 0);
  }
}
