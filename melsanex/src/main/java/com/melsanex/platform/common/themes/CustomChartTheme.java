/*
 * Reads a user chart theme from an XML element; color parses one hex attribute and is shared with
 * CustomBarTheme.
 */
package com.melsanex.platform.common.themes;

import java.awt.Color;

import org.w3c.dom.Element;

/**
 * A chart theme the user saved: a chart_theme element with the attributes id, name and dark, and
 * a colour attribute (#rrggbb or #aarrggbb) for each colour it sets. Colours it leaves out are
 * those of the built-in theme of the same darkness.
 */
public class CustomChartTheme extends ChartTheme {
  public void readXML(Element el) {
    // A theme built like a built-in one of the same darkness supplies every default; its empty id
    // and name key are only used for this lookup and are not registered.
    ChartTheme base = new ChartTheme("", "", Boolean.parseBoolean(el.getAttribute("dark")));
    id = el.getAttribute("id");
    name = el.getAttribute("name");
    dark = base.dark;
    BACKGROUND = color(el, "background", base.BACKGROUND);
    GRID = color(el, "grid", base.GRID);
    TEXT = color(el, "text", base.TEXT);
    ZOOM_FILL = color(el, "zoomFill", base.ZOOM_FILL);
    ZOOM_LINE = color(el, "zoomLine", base.ZOOM_LINE);
    CANCEL_BG = color(el, "cancelBg", base.CANCEL_BG);
    ALERT_LINE = color(el, "alertLine", base.ALERT_LINE);
  }

  /** The colour of the attribute, or the default when it is absent or unreadable. */
  static Color color(Element el, String attr, Color def) {
    String s = el.getAttribute(attr);
    if (s == null || s.isEmpty()) return def;
    try {
      // Parsed as a long so that eight hex digits, which overflow int, still read: FF000000 gives
      // 4278190080, and the int cast keeps the bits.
      long v = Long.parseLong(s.startsWith("#") ? s.substring(1) : s, 16);
      // More than seven characters means an alpha byte is present, so #80FF0000 is
      // half-transparent red; #FF0000 goes through the one-argument constructor and is opaque.
      return s.length() > 7 ? new Color((int)v, true) : new Color((int)v);
    }
    catch (NumberFormatException e) {
      return def;
    }
  }
}
