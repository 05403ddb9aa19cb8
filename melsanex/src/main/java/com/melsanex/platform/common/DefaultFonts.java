/*
 * Four of the five defaults come from FontProvider.getFont12 and the group font from its bold sans
 * variant, so a change in FontProvider changes what counts as a default.
 */
package com.melsanex.platform.common;

import java.awt.Font;

/** The built-in fonts that saved font choices are compared with; only other fonts are applied. */
public class DefaultFonts
{
  public static Font getTableCellFont() { return FontProvider.getFont12(); }
  public static Font getTableNewsFont() { return FontProvider.getFont12(); }
  public static Font getGroupFont() { return FontProvider.getBoldSansFont12(); }
  public static Font getDOMFont() { return FontProvider.getFont12(); }
  public static Font getTimeSalesFont() { return FontProvider.getFont12(); }
}
