/*
 * Loads a user bar theme from an XML element by walking BarTheme's instance Color fields through
 * reflection. Each field's name and current value go to CustomChartTheme.color, so an absent or
 * unreadable attribute keeps the default.
 */
package com.melsanex.platform.common.themes;

import java.awt.Color;
import java.lang.reflect.Field;

import org.w3c.dom.Element;

/**
 * A bar theme the user saved: a bar_theme element with the attributes id, name and dark, and an
 * attribute named after each colour it sets (priceUpBar, priceUpBarFill, studyLine, ...), written
 * #rrggbb or #aarrggbb. Colours it leaves out keep the defaults of BarTheme.
 */
public class CustomBarTheme extends BarTheme {
  public void readXML(Element el) {
    setId(el.getAttribute("id"));
    setName(el.getAttribute("name"));
    dark = Boolean.parseBoolean(el.getAttribute("dark"));
    for (Field f : BarTheme.class.getDeclaredFields()) {
      // Static fields and fields of other types are skipped, so only the per-theme colours are
      // read.
      if (f.getType() != Color.class || java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
      try {
        f.set(this, CustomChartTheme.color(el, f.getName(), (Color)f.get(this)));
      }
      catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
  }
}
