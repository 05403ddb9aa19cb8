/*
 * Packs a font and two colors into the text of a StringInfo, so a TextStyle is stored and parsed
 * as a string setting. Its decode override makes StringInfo.parse rebuild a TextStyle.
 */
package com.melsanex.platform.sdk.common;

import java.awt.Color;
import java.awt.Font;

/**
 * A font with a text and a background color. A null color means the default color of the place
 * where the text is drawn.
 */
public class TextStyle extends StringInfo {
  private final Font font;
  private final Color textColor;
  private final Color backgroundColor;

  public TextStyle(Font font, Color textColor, Color backgroundColor) {
    this(font, textColor, backgroundColor, true);
  }

  public TextStyle(Font font, Color textColor, Color backgroundColor, boolean enabled) {
    // The inner text is itself encoded, so its ';' separators are escaped once more when
    // StringInfo encodes it with the enabled flag.
    super(Util.encode(font, textColor, backgroundColor), enabled);
    this.font = font;
    this.textColor = textColor;
    this.backgroundColor = backgroundColor;
  }

  public Font getFont() {
    return font;
  }

  public Color getTextColor() {
    return textColor;
  }

  public Color getBackgroundColor() {
    return backgroundColor;
  }

  @Override
  protected StringInfo decode(String text, boolean enabled) {
    // Missing fields come back null and give a null font or color; for example
    // "Dialog,1,12.0;#FFFFFFFF;" gives bold 12 point Dialog, white text and no background color.
    String[] f = Util.decode(text, 3);
    return new TextStyle(Util.parseFont(f[0]), Util.parseColor(f[1]), Util.parseColor(f[2]), enabled);
  }
}
