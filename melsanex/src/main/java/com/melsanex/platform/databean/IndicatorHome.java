/*
 * All methods are static and work on IndicatorInfo values: of builds a default indicator,
 * setEnabled and setShowLine go through copy to change one flag, and readXML rebuilds one from the
 * element form. The color getters fall back in a chain: the text, line and outline colors default
 * from the label color, which defaults by id. So a bare indicator from of is drawn from its id
 * alone.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.util.XmlUtil;
import com.melsanex.platform.common.themes.Colors;
import com.melsanex.platform.sdk.common.IndicatorInfo;

import java.awt.Color;

import org.w3c.dom.Element;

/**
 * Builds and changes the price indicators of a chart (bid, ask, last, high, low, ...), and gives
 * the colors an indicator uses where it has none of its own. An IndicatorInfo cannot change, so
 * each change returns a changed copy that the caller stores.
 */
public class IndicatorHome
{
  /** An indicator with the default look of its id, shown or not, without a line. */
  public static IndicatorInfo of(String id, boolean enabled)
  {
    return of(id, enabled, false);
  }

  /** An indicator with the default look of its id; showLine draws its price across the chart. */
  public static IndicatorInfo of(String id, boolean enabled, boolean showLine)
  {
    // The arguments follow the order shown in copy: no colors, no outline, no font, not on top,
    // label shown, line width 1 with dash {3, 3}, and no tag.
    return new IndicatorInfo(id, null, null, null, false, null, false, true, null, 1f, new float[] { 3, 3 }, showLine, false, null, null, null, enabled);
  }

  public static IndicatorInfo setEnabled(IndicatorInfo ii, boolean enabled)
  {
    // Every field but enabled is carried over.
    return copy(ii, ii.isShowLine(), enabled);
  }

  public static IndicatorInfo setShowLine(IndicatorInfo ii, boolean showLine)
  {
    return copy(ii, showLine, ii.isEnabled());
  }

  private static IndicatorInfo copy(IndicatorInfo ii, boolean showLine, boolean enabled)
  {
    // The arguments follow the constructor's order, and every field is read back from ii, so only
    // showLine and enabled change.
    return new IndicatorInfo(ii.getId(), ii.getLabelColor(), ii.getTextColor(), ii.getOutlineColor(), ii.isOutlineEnabled(), ii.getFont(), ii.isTop(),
        ii.isShowLabel(), ii.getLineColor(), ii.getLineWidth(), ii.getLineDash(), showLine, ii.isShowTag(), ii.getTag(), ii.getTagTextColor(),
        ii.getTagBgColor(), enabled);
  }

  /**
   * Reads an indicator saved by older versions as an element: its id and flags as attributes,
   * its colors as child elements.
   */
  public static IndicatorInfo readXML(Element el)
  {
    // The indicator is built through of first to get the default width and dash, then rebuilt with
    // the saved label, text and line colors; outline, font, top and tag fall back to the defaults.
    IndicatorInfo ii = of(el.getAttribute("id"), XmlUtil.getBoolean("enabled", el), XmlUtil.getBoolean("showLine", el));
    Color label = CommonUtil.toColor(XmlUtil.getChild("labelColor", el));
    Color text = CommonUtil.toColor(XmlUtil.getChild("textColor", el));
    Color line = CommonUtil.toColor(XmlUtil.getChild("lineColor", el));
    return new IndicatorInfo(ii.getId(), label, text, null, false, null, false, true, line, ii.getLineWidth(), ii.getLineDash(), ii.isShowLine(),
        false, null, null, null, ii.isEnabled());
  }

  /**
   * The label color of the indicator, or the default of its id: the sell color for the bid and
   * the lows, the buy color for the ask and the highs.
   */
  public static Color getLabelColor(IndicatorInfo ii)
  {
    if (ii.getLabelColor() != null) return ii.getLabelColor();
    // A null id is switched on as an empty string and falls to the gray default.
    switch (ii.getId() == null ? "" : ii.getId()) {
      case "bid": case "low": case "prevLow": return Colors.getSell();
      case "ask": case "high": case "prevHigh": return Colors.getBuy();
      case "settle": case "close": return new Color(165, 42, 42);
      case "open": return new Color(0, 160, 0);
      // Ids not listed, such as last or midpoint, get gray.
      default: return Color.GRAY;
    }
  }

  /** The text color of the indicator, or the one that reads best on its label. */
  public static Color getTextColor(IndicatorInfo ii)
  {
    // With no text color set, the contrast color is worked out from the label color, which may
    // itself be a default.
    return ii.getTextColor() != null ? ii.getTextColor() : CommonUtil.getContrastColor(getLabelColor(ii));
  }

  /** The color of the indicator's line, or that of its label. */
  public static Color getLineColor(IndicatorInfo ii)
  {
    return ii.getLineColor() != null ? ii.getLineColor() : getLabelColor(ii);
  }

  /** The outline of the indicator's label, or a darker shade of the label. */
  public static Color getOutlineColor(IndicatorInfo ii)
  {
    // AWT darker scales each RGB part by 0.7, so a label of (100, 200, 50) gives an outline of
    // (70, 140, 35).
    return ii.getOutlineColor() != null ? ii.getOutlineColor() : getLabelColor(ii).darker();
  }

  /** The name of the indicator in forms: its id in words, as "prevHigh" gives "Prev High". */
  public static String getFormLabel(String id)
  {
    // Blank ids give an empty label.
    if (CommonUtil.isBlank(id)) return "";
    StringBuilder sb = new StringBuilder().append(Character.toUpperCase(id.charAt(0)));
    for (int i = 1; i < id.length(); i++) {
      char c = id.charAt(i);
      // Each capital gets a space before it, so "midpoint" gives "Midpoint" and "prevHL" gives
      // "Prev H L".
      if (Character.isUpperCase(c)) sb.append(' ');
      sb.append(c);
    }
    return sb.toString();
  }
}
