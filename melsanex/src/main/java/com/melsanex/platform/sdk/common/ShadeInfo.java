/*
 * Describes shading either between two named lines with a shade type, or between a list of
 * line-key pairs. All of it is stored in one text through Util.encode, which BaseInfo keeps. parse
 * rebuilds an instance from that text, and textToPairs splits the pair list back out.
 */
package com.melsanex.platform.sdk.common;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The shading between two lines of a study, named by their keys, or between several pairs of
 * lines. The shade type tells which side of the first line is shaded.
 */
public class ShadeInfo extends BaseInfo {
  /**
   * Null when the shade is between two single lines; then lineKey1, lineKey2 and shadeType are
   * used instead.
   */
  private final List<String[]> linePairs;
  private final String lineKey1, lineKey2;
  private final Enums.ShadeType shadeType;
  private final Color color;

  public ShadeInfo(List<String[]> linePairs, Color color, boolean enabled) {
    this(linePairs, null, null, null, color, enabled);
  }

  public ShadeInfo(String lineKey1, String lineKey2, Enums.ShadeType shadeType, Color color, boolean enabled) {
    this(null, lineKey1, lineKey2, shadeType, color, enabled);
  }

  private ShadeInfo(List<String[]> linePairs, String lineKey1, String lineKey2, Enums.ShadeType shadeType, Color color, boolean enabled) {
    // The encoded text has six fields in this order: pairs, key1, key2, type, color, enabled.
    // parse reads them back by index.
    super(Util.encode(pairsToText(linePairs), lineKey1, lineKey2, shadeType, color, enabled), enabled);
    this.linePairs = linePairs;
    this.lineKey1 = lineKey1;
    this.lineKey2 = lineKey2;
    this.shadeType = shadeType;
    this.color = color;
  }

  public Color getColor() { return color; }

  /** Pairs as "key1:key2" separated by commas; null when the shade is between two lines. */
  private static String pairsToText(List<String[]> pairs) {
    if (pairs == null) return null;
    StringBuilder sb = new StringBuilder();
    for (String[] p : pairs) {
      if (sb.length() > 0) sb.append(',');
      // Keys must not contain ',' and the first key must not contain ':', or the text splits
      // differently on reading.
      sb.append(p[0]).append(':').append(p[1]);
    }
    return sb.toString();
  }

  private static List<String[]> textToPairs(String s) {
    if (Util.isBlank(s)) return null;
    List<String[]> list = new ArrayList<>();
    // Reads "a:b,c:d" as [a, b] and [c, d]; the limit of 2 keeps further colons inside the second
    // key.
    for (String p : s.split(",")) list.add(p.split(":", 2));
    return list;
  }

  /** Reverses toJson: a missing text keeps def. */
  public static ShadeInfo parse(Object json, ShadeInfo def) {
    String[] f = fields(json, 5);
    if (f == null) return def;
    // Blank key fields become null, and an unknown shade type name becomes null through parseEnum.
    return new ShadeInfo(textToPairs(f[0]), Util.isBlank(f[1]) ? null : f[1], Util.isBlank(f[2]) ? null : f[2],
        Util.parseEnum(Enums.ShadeType.class, f[3]), Util.parseColor(f[4]), enabled(f, 5));
  }
}
