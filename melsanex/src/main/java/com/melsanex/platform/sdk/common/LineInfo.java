package com.melsanex.platform.sdk.common;

import java.awt.Color;

/**
 * The style of a line: its color, width and dash, with an enabled flag. The value is the level the
 * line is drawn at, where the line stands for one.
 */
public class LineInfo extends BaseInfo {
  private final double value;
  private final Color lineColor;
  private final float width;
  private final float[] dash;

  /** A solid line of width 1 in the given color, enabled. */
  public LineInfo(Color lineColor) {
    this(0, lineColor, 1f, null, true);
  }

  public LineInfo(double value, Color lineColor, float width, float[] dash, boolean enabled) {
    super(Util.encode(value, lineColor, width, dash, enabled), enabled);
    this.value = value;
    this.lineColor = lineColor;
    this.width = width;
    this.dash = dash;
  }

  public double getValue() {
    return value;
  }

  public Color getLineColor() {
    return lineColor;
  }

  public float getWidth() {
    return width;
  }

  public float[] getDash() {
    return dash;
  }

  /** Reverses toJson: a missing text keeps def. */
  public static LineInfo fromJson(Object json, LineInfo def) {
    String[] f = fields(json, 4);
    if (f == null) return def;
    return new LineInfo(Util.parseDouble(f[0]), Util.parseColor(f[1]), (float)Util.parseDouble(f[2]), Util.parseFloats(f[3]), enabled(f, 4));
  }
}
