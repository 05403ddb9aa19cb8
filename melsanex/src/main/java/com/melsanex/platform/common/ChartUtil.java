/*
 * Connects the XML reading code to the shared theme setters and to the bar size parser in
 * SettingsProvider.
 */
package com.melsanex.platform.common;

import com.melsanex.platform.common.themes.BarTheme;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.sdk.common.BarSize;

import org.w3c.dom.Element;

/** Chart helpers for reading the older XML configuration. */
public class ChartUtil
{
  /** Applies the chart and bar themes; a theme that could not be resolved is left as it is. */
  public static void setThemes(ChartTheme theme, BarTheme barTheme)
  {
    if (theme != null) ChartTheme.setTheme(theme);
    if (barTheme != null) BarTheme.setTheme(barTheme);
  }

  /** A bar size element holds its size as TYPE:interval, as the JSON configuration writes it. */
  public static BarSize readBarSize(Element el)
  {
    // A size attribute wins over the element's text. Text with neither a colon nor a comma gives
    // null.
    String text = el.hasAttribute("size") ? el.getAttribute("size") : el.getTextContent();
    return SettingsProvider.parseBarSize(text);
  }

  public static boolean isValidBarSize(BarSize size)
  {
    // A size with no type, or with an interval of zero or less, counts as invalid.
    return size != null && size.getType() != null && size.getInterval() > 0;
  }
}
