/*
 * Keeps a guide's value, three colors, stroke and two visibility flags in one BaseInfo. Its key
 * encodes all eight fields plus the enabled flag in constructor order, so two guides are equal
 * only when every field matches. parse reads the fields back by the same indexes. The dash array
 * is stored and returned as given, with no copy.
 */
package com.melsanex.platform.sdk.common;

import java.awt.Color;

/**
 * A horizontal guide line of a study at a fixed value, with its style and whether its value label
 * (indicator) is shown on the axis.
 */
public class GuideInfo extends BaseInfo {
  private final double value;
  private final Color lineColor, labelColor, textColor;
  private final float width;
  /**
   * Dash lengths, or null; they round-trip through the key via parseFloats.
   */
  private final float[] dash;
  private final boolean showLine, showIndicator;

  public GuideInfo(double value, Color lineColor, Color labelColor, Color textColor, float width, float[] dash, boolean showLine,
      boolean showIndicator, boolean enabled) {
    super(Util.encode(value, lineColor, labelColor, textColor, width, dash, showLine, showIndicator, enabled), enabled);
    this.value = value;
    this.lineColor = lineColor;
    this.labelColor = labelColor;
    this.textColor = textColor;
    this.width = width;
    this.dash = dash;
    this.showLine = showLine;
    this.showIndicator = showIndicator;
  }

  public double getValue() { return value; }
  public Color getLineColor() { return lineColor; }
  public Color getLabelColor() { return labelColor; }
  public Color getTextColor() { return textColor; }
  public float getWidth() { return width; }
  public float[] getDash() { return dash; }
  public boolean isShowLine() { return showLine; }
  public boolean isShowIndicator() { return showIndicator; }

  /** Reverses toJson: a missing text keeps def. */
  public static GuideInfo parse(Object json, GuideInfo def) {
    String[] f = fields(json, 8);
    if (f == null) return def;
    // Index 4 is parsed as a double and narrowed to float for the width, index 5 is the dash, 6
    // and 7 are the show flags, and 8 is the enabled flag.
    return new GuideInfo(Util.parseDouble(f[0]), Util.parseColor(f[1]), Util.parseColor(f[2]), Util.parseColor(f[3]), (float)Util.parseDouble(f[4]),
        Util.parseFloats(f[5]), Util.parseBoolean(f[6]), Util.parseBoolean(f[7]), enabled(f, 8));
  }
}
