/*
 * Stores a study's bar style as a BaseInfo whose key is built from the color, the width and the
 * enabled flag, and rebuilds the style from that stored text in parse.
 */
package com.melsanex.platform.sdk.common;

import java.awt.Color;

/**
 * Bars drawn by a study (for example a histogram): their color and a fixed width in pixels, 0 for
 * the width of the chart's bars.
 */
public class BarInfo extends BaseInfo {
  private final Color color;
  private final int fixedWidth;

  public BarInfo(Color color, int fixedWidth, boolean enabled) {
    super(Util.encode(color, fixedWidth, enabled), enabled);
    this.color = color;
    this.fixedWidth = fixedWidth;
  }

  public Color getColor() { return color; }
  public int getFixedWidth() { return fixedWidth; }

  /** Reverses toJson: a missing text keeps def. */
  public static BarInfo parse(Object json, BarInfo def) {
    String[] f = fields(json, 2);
    if (f == null) return def;
    // The stored text holds two fields before the enabled flag, the color and then the width, in
    // the order the constructor encodes them.
    return new BarInfo(Util.parseColor(f[0]), Util.parseInt(f[1]), enabled(f, 2));
  }
}
