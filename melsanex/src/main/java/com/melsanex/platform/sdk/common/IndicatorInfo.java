/*
 * Bundles what a study's value-axis label needs: its colors, outline, font, position, the line
 * across the chart and the tag. All sixteen fields plus the enabled flag are encoded into the
 * BaseInfo key in constructor order, so two infos are equal only when every field matches, and
 * parse reads them back by the same indexes. The set methods leave this object unchanged and
 * return a copy with one color replaced, keeping the enabled flag.
 */
package com.melsanex.platform.sdk.common;

import java.awt.Color;
import java.awt.Font;

/**
 * The label a study shows on the value axis at its last value, with the line drawn across the
 * chart at that value and an optional tag. A null label color means the color of the path; a null
 * font means the default font.
 */
public class IndicatorInfo extends BaseInfo {
  /**
   * Stored as the first field and read back as raw text, without parsing.
   */
  private final String id;
  private final Color labelColor, textColor, outlineColor;
  private final boolean outlineEnabled;
  private final Font font;
  private final boolean top, showLabel;
  private final Color lineColor;
  private final float lineWidth;
  /**
   * Stored and returned as the same array, with no copy.
   */
  private final float[] lineDash;
  private final boolean showLine, showTag;
  private final String tag;
  private final Color tagTextColor, tagBgColor;

  public IndicatorInfo(String id, Color labelColor, Color textColor, Color outlineColor, boolean outlineEnabled, Font font, boolean top,
      boolean showLabel, Color lineColor, float lineWidth, float[] lineDash, boolean showLine, boolean showTag, String tag, Color tagTextColor,
      Color tagBgColor, boolean enabled) {
    super(Util.encode(id, labelColor, textColor, outlineColor, outlineEnabled, font, top, showLabel, lineColor, lineWidth, lineDash, showLine,
        showTag, tag, tagTextColor, tagBgColor, enabled), enabled);
    this.id = id;
    this.labelColor = labelColor;
    this.textColor = textColor;
    this.outlineColor = outlineColor;
    this.outlineEnabled = outlineEnabled;
    this.font = font;
    this.top = top;
    this.showLabel = showLabel;
    this.lineColor = lineColor;
    this.lineWidth = lineWidth;
    this.lineDash = lineDash;
    this.showLine = showLine;
    this.showTag = showTag;
    this.tag = tag;
    this.tagTextColor = tagTextColor;
    this.tagBgColor = tagBgColor;
  }

  public String getId() { return id; }
  public Color getLabelColor() { return labelColor; }
  public Color getTextColor() { return textColor; }
  public Color getOutlineColor() { return outlineColor; }
  public boolean isOutlineEnabled() { return outlineEnabled; }
  public Font getFont() { return font; }
  /** True when no font of its own is set. */
  public boolean isUseDefaultFont() { return font == null; }
  public boolean isTop() { return top; }
  public boolean isShowLabel() { return showLabel; }
  public Color getLineColor() { return lineColor; }
  public float getLineWidth() { return lineWidth; }
  public float[] getLineDash() { return lineDash; }
  public boolean isShowLine() { return showLine; }
  public boolean isShowTag() { return showTag; }
  public String getTag() { return tag; }
  public Color getTagTextColor() { return tagTextColor; }
  public Color getTagBgColor() { return tagBgColor; }

  /** A copy with another label color. */
  public IndicatorInfo setLabelColor(Color c) {
    // Every other field is passed through unchanged, so a field added to the class must also be
    // added here and in setTextColor, or the copies would lose it.
    return new IndicatorInfo(id, c, textColor, outlineColor, outlineEnabled, font, top, showLabel, lineColor, lineWidth, lineDash, showLine, showTag,
        tag, tagTextColor, tagBgColor, isEnabled());
  }

  /** A copy with another text color. */
  public IndicatorInfo setTextColor(Color c) {
    return new IndicatorInfo(id, labelColor, c, outlineColor, outlineEnabled, font, top, showLabel, lineColor, lineWidth, lineDash, showLine, showTag,
        tag, tagTextColor, tagBgColor, isEnabled());
  }

  /** Reverses toJson: a missing text keeps def. */
  public static IndicatorInfo parse(Object json, IndicatorInfo def) {
    // Sixteen fields are read, and the enabled flag follows at index 16.
    String[] f = fields(json, 16);
    if (f == null) return def;
    // Indexes: 0 is the id, 1 to 3 the label, text and outline colors, 4 the outline flag, 5 the
    // font, 6 top, 7 showLabel, 8 the line color, 9 the width narrowed to float, 10 the dash, 11
    // showLine, 12 showTag, 13 the tag as raw text, and 14 and 15 the tag colors.
    return new IndicatorInfo(f[0], Util.parseColor(f[1]), Util.parseColor(f[2]), Util.parseColor(f[3]), Util.parseBoolean(f[4]),
        Util.parseFont(f[5]), Util.parseBoolean(f[6]), Util.parseBoolean(f[7]), Util.parseColor(f[8]), (float)Util.parseDouble(f[9]),
        Util.parseFloats(f[10]), Util.parseBoolean(f[11]), Util.parseBoolean(f[12]), f[13], Util.parseColor(f[14]), Util.parseColor(f[15]),
        enabled(f, 16));
  }
}
