/*
 * Presents TextStyle under font-and-color names: the constructors default the background to null
 * and enabled to true, and the getters forward to TextStyle's.
 */
package com.melsanex.platform.sdk.common;

import java.awt.Color;
import java.awt.Font;

/**
 * A text style named by its font and color, with an optional background color.
 */
public class FontInfo extends TextStyle {

  public FontInfo(Font font, Color color) {
    this(font, color, null, true);
  }

  public FontInfo(Font font, Color color, boolean enabled) {
    this(font, color, null, enabled);
  }

  public FontInfo(Font font, Color color, Color bgColor, boolean enabled) {
    super(font, color, bgColor, enabled);
  }

  public Color getColor() {
    return getTextColor();
  }

  public Color getBgColor() {
    return getBackgroundColor();
  }

  @Override
  protected StringInfo decode(String text, boolean enabled) {
    // Overriding decode makes text read back yield a FontInfo rather than a plain TextStyle: the
    // parent's result is unpacked and rebuilt with the same font, colors and flag.
    TextStyle ts = (TextStyle)super.decode(text, enabled);
    return new FontInfo(ts.getFont(), ts.getTextColor(), ts.getBackgroundColor(), enabled);
  }
}
