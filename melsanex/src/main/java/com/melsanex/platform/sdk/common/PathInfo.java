/*
 * Carries the whole drawing setup of one study path in one immutable value: up to four colors and
 * how they are applied, the stroke, point markers, bar mode and tag. All twenty-five fields plus
 * the enabled flag are encoded into the BaseInfo key, so equality and toJson cover every field,
 * and parse rebuilds the object from that text. The constructor takes enabled in the middle of its
 * parameter list, while encode puts it last, so the constructor order and the stored order differ.
 */
package com.melsanex.platform.sdk.common;

import java.awt.Color;
import java.awt.Font;

/**
 * How a study's path is drawn: as a line, as points or as bars, its colors and how they are
 * applied, and the tag shown at its last value.
 */
public class PathInfo extends BaseInfo {
  /**
   * color is the one that setColor replaces.
   */
  private final Color color, color2, color3, color4;
  private final Enums.ColorPolicy colorPolicy;
  private final double gradientCenter;
  private final Enums.ShadeType shadeType;
  private final float strokeWidth;
  /**
   * Stored and returned as the same array, with no copy.
   */
  private final float[] dash;
  private final boolean showPath, showPoints;
  private final Enums.PointType pointType;
  private final Enums.Size pointSize;
  private final int maxPoints;
  private final boolean showAllPoints, continuous, showAsBars;
  private final double barCenter;
  private final int fixedWidth;
  private final boolean showTag, showTagValue;
  private final String tag;
  private final Font tagFont;
  private final Color tagTextColor, tagBgColor;

  public PathInfo(Color color, Color color2, Color color3, Color color4, Enums.ColorPolicy colorPolicy, double gradientCenter, Enums.ShadeType shadeType,
      float strokeWidth, float[] dash, boolean showPath, boolean showPoints, Enums.PointType pointType, Enums.Size pointSize, int maxPoints,
      boolean showAllPoints, boolean enabled, boolean continuous, boolean showAsBars, double barCenter, int fixedWidth, boolean showTag,
      boolean showTagValue, String tag, Font tagFont, Color tagTextColor, Color tagBgColor) {
    // enabled goes last here, after tagBgColor, even though it is the sixteenth constructor
    // argument. parse relies on this order.
    super(Util.encode(color, color2, color3, color4, colorPolicy, gradientCenter, shadeType, strokeWidth, dash, showPath, showPoints, pointType,
        pointSize, maxPoints, showAllPoints, continuous, showAsBars, barCenter, fixedWidth, showTag, showTagValue, tag, tagFont, tagTextColor,
        tagBgColor, enabled), enabled);
    this.color = color;
    this.color2 = color2;
    this.color3 = color3;
    this.color4 = color4;
    this.colorPolicy = colorPolicy;
    this.gradientCenter = gradientCenter;
    this.shadeType = shadeType;
    this.strokeWidth = strokeWidth;
    this.dash = dash;
    this.showPath = showPath;
    this.showPoints = showPoints;
    this.pointType = pointType;
    this.pointSize = pointSize;
    this.maxPoints = maxPoints;
    this.showAllPoints = showAllPoints;
    this.continuous = continuous;
    this.showAsBars = showAsBars;
    this.barCenter = barCenter;
    this.fixedWidth = fixedWidth;
    this.showTag = showTag;
    this.showTagValue = showTagValue;
    this.tag = tag;
    this.tagFont = tagFont;
    this.tagTextColor = tagTextColor;
    this.tagBgColor = tagBgColor;
  }

  public Color getColor() { return color; }
  public Color getColor2() { return color2; }
  public Color getColor3() { return color3; }
  public Color getColor4() { return color4; }
  public Enums.ColorPolicy getColorPolicy() { return colorPolicy; }
  public double getGradientCenter() { return gradientCenter; }
  public Enums.ShadeType getShadeType() { return shadeType; }
  public float getStrokeWidth() { return strokeWidth; }
  public float[] getDash() { return dash; }
  public boolean isShowPath() { return showPath; }
  public boolean isShowPoints() { return showPoints; }
  public Enums.PointType getPointType() { return pointType; }
  public Enums.Size getPointSize() { return pointSize; }
  public int getMaxPoints() { return maxPoints; }
  public boolean isShowAllPoints() { return showAllPoints; }
  public boolean isContinuous() { return continuous; }
  public boolean isShowAsBars() { return showAsBars; }
  public double getBarCenter() { return barCenter; }
  public int getFixedWidth() { return fixedWidth; }
  public boolean isShowTag() { return showTag; }
  public boolean isShowTagValue() { return showTagValue; }
  public String getTag() { return tag; }
  public Font getTagFont() { return tagFont; }
  public Color getTagTextColor() { return tagTextColor; }
  public Color getTagBgColor() { return tagBgColor; }

  /** A copy of this path with another main color. */
  public PathInfo setColor(Color c) {
    // isEnabled goes into its constructor slot after showAllPoints, so the copy stays enabled or
    // disabled as this path is.
    return new PathInfo(c, color2, color3, color4, colorPolicy, gradientCenter, shadeType, strokeWidth, dash, showPath, showPoints, pointType,
        pointSize, maxPoints, showAllPoints, isEnabled(), continuous, showAsBars, barCenter, fixedWidth, showTag, showTagValue, tag, tagFont,
        tagTextColor, tagBgColor);
  }

  /** Reverses toJson: a missing text keeps def. */
  public static PathInfo parse(Object json, PathInfo def) {
    // Twenty-five fields are read, and the enabled flag sits at index 25 after them.
    String[] f = fields(json, 25);
    if (f == null) return def;
    // Indexes follow encode, not the constructor: 0 to 3 are the colors, 4 the policy, 5 the
    // gradient center, 6 the shade, 7 the stroke width narrowed to float, 8 the dash, 9 and 10
    // show path and points, 11 and 12 the point type and size, 13 maxPoints and 14 showAllPoints.
    // Then index 25 fills the enabled slot, followed by 15 continuous, 16 showAsBars, 17 the bar
    // center, 18 the fixed width, 19 and 20 the tag flags, 21 the tag as raw text, 22 the font,
    // and 23 and 24 the tag colors.
    return new PathInfo(Util.parseColor(f[0]), Util.parseColor(f[1]), Util.parseColor(f[2]), Util.parseColor(f[3]),
        Util.parseEnum(Enums.ColorPolicy.class, f[4]), Util.parseDouble(f[5]), Util.parseEnum(Enums.ShadeType.class, f[6]),
        (float)Util.parseDouble(f[7]), Util.parseFloats(f[8]), Util.parseBoolean(f[9]), Util.parseBoolean(f[10]),
        Util.parseEnum(Enums.PointType.class, f[11]), Util.parseEnum(Enums.Size.class, f[12]), Util.parseInt(f[13]), Util.parseBoolean(f[14]),
        enabled(f, 25), Util.parseBoolean(f[15]), Util.parseBoolean(f[16]), Util.parseDouble(f[17]), Util.parseInt(f[18]),
        Util.parseBoolean(f[19]), Util.parseBoolean(f[20]), f[21], Util.parseFont(f[22]), Util.parseColor(f[23]), Util.parseColor(f[24]));
  }
}
