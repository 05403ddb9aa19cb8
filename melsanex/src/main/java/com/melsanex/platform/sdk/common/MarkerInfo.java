/*
 * Keeps a marker's shape, size and two colors in one BaseInfo whose key encodes them with the
 * enabled flag, so markers are equal only when all of them match. parse reads them back by index.
 */
package com.melsanex.platform.sdk.common;

import java.awt.Color;

/**
 * A marker drawn at a bar: its shape, size, fill and outline colors.
 */
public class MarkerInfo extends BaseInfo {
  private final Enums.MarkerType type;
  private final Enums.Size size;
  private final Color fillColor, outlineColor;

  public MarkerInfo(Enums.MarkerType type, Enums.Size size, Color fillColor, Color outlineColor, boolean enabled) {
    super(Util.encode(type, size, fillColor, outlineColor, enabled), enabled);
    this.type = type;
    this.size = size;
    this.fillColor = fillColor;
    this.outlineColor = outlineColor;
  }

  public Enums.MarkerType getType() { return type; }
  public Enums.Size getSize() { return size; }
  public Color getFillColor() { return fillColor; }
  public Color getOutlineColor() { return outlineColor; }

  /** Reverses toJson: a missing text keeps def. */
  public static MarkerInfo parse(Object json, MarkerInfo def) {
    String[] f = fields(json, 4);
    if (f == null) return def;
    // Index 0 is the shape and 1 the size, both through parseEnum, and 2 and 3 are the fill and
    // outline colors, matching the encode order in the constructor.
    return new MarkerInfo(Util.parseEnum(Enums.MarkerType.class, f[0]), Util.parseEnum(Enums.Size.class, f[1]), Util.parseColor(f[2]),
        Util.parseColor(f[3]), enabled(f, 4));
  }
}
