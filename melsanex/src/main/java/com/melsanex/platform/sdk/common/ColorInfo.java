/*
 * Holds an AWT color with an enabled flag, keyed and parsed through the BaseInfo helpers, and
 * converts the color for JavaFX painting on request.
 */
package com.melsanex.platform.sdk.common;

import java.awt.Color;

/**
 * A color setting with its enabled flag.
 */
public class ColorInfo extends BaseInfo {
  private final Color color;

  public ColorInfo(Color color, boolean enabled) {
    super(Util.encode(color, enabled), enabled);
    this.color = color;
  }

  public Color getColor() {
    return color;
  }

  /** The color for JavaFX painting, or null when none is set. */
  public javafx.scene.paint.Color getColorFX() {
    if (color == null) return null;
    // JavaFX takes opacity from 0 to 1, so the 0 to 255 alpha is scaled: alpha 128 gives about
    // 0.502.
    return javafx.scene.paint.Color.rgb(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha() / 255.0);
  }

  /** Reverses toJson: a missing text keeps def. */
  public static ColorInfo parse(Object json, ColorInfo def) {
    String[] f = fields(json, 1);
    if (f == null) return def;
    return new ColorInfo(Util.parseColor(f[0]), enabled(f, 1));
  }
}
