/*
 * Gives fixed AWT colours for buying, selling and the buttons that send orders. The buy colour is
 * chosen on each call from the user's green-or-blue preference. The FX variants convert the same
 * colours for JavaFX, so both toolkits share one palette. The high and low price lines reuse the
 * buy and sell colours and follow the same preference.
 */
package com.melsanex.platform.common.themes;

import java.awt.Color;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.AppConfig;

/**
 * The colours of buying and selling, and a few other colours the panels share. Buying is green or
 * blue as the user chose (AppConfig.isBSGreen); selling is red.
 */
public class Colors {
  private static final Color BUY_GREEN = new Color(0, 180, 60);
  private static final Color BUY_BLUE = new Color(40, 110, 230);
  private static final Color SELL = new Color(220, 40, 40);
  private static final Color TRANSMIT_BUY_GREEN = new Color(0, 130, 40);
  private static final Color TRANSMIT_BUY_BLUE = new Color(20, 70, 180);
  private static final Color TRANSMIT_SELL = new Color(170, 20, 20);

  /**
   * The preference is read on every call, so a change shows at the next repaint with no cached
   * colour to clear.
   */
  public static Color getBuy() { return AppConfig.isBSGreen() ? BUY_GREEN : BUY_BLUE; }
  public static Color getSell() { return SELL; }
  public static Color getBuyGreen() { return BUY_GREEN; }
  public static Color getBuyBlue() { return BUY_BLUE; }
  public static javafx.scene.paint.Color getBuyFX() { return UIUtil.toFxColor(getBuy()); }
  public static javafx.scene.paint.Color getSellFX() { return UIUtil.toFxColor(getSell()); }
  /** The darker colours of the buttons that send an order. */
  public static Color getTransmitBuyGreen() { return TRANSMIT_BUY_GREEN; }
  public static Color getTransmitBuyBlue() { return TRANSMIT_BUY_BLUE; }
  public static Color getTransmitSell() { return TRANSMIT_SELL; }
  /** The high and low price lines, in the buy and sell colours. */
  public static Color getHighPrice() { return getBuy(); }
  public static Color getLowPrice() { return getSell(); }
  /** Marker outlines on a dark background. */
  public static Color getMarkerLineLight() { return new Color(230, 230, 230); }
  /** The accent of the dark window theme, also its default grid colour. */
  public static Color getAccentColor() { return new Color(60, 75, 95); }
}
