package com.melsanex.platform.common;

import java.awt.BasicStroke;

/** Strokes shared by the chart components that paint with Java 2D. */
public class Strokes {
  /** A thin dashed line, one point wide with 3-point dashes. */
  public static final BasicStroke DASH_LINE_1PT =
      new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 3f, 3f }, 0f);
  /** The dashed line of an unselected item. */
  public static final BasicStroke DASH_LINE =
      new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 5f, 4f }, 0f);
  /** The dashed line of a selected item: twice as wide. */
  public static final BasicStroke DASH_LINE_2 =
      new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 5f, 4f }, 0f);
}
