/*
 * Defines named AWT colours as constant fields of an interface, so any type that implements or
 * extends it can use the names without qualification.
 */
package com.melsanex.common;

import com.melsanex.platform.sdk.common.X11Colors;
import java.awt.Color;

/**
 * Colors by their X11 names, beside the black and white of X11Colors.
 */
public interface Colors extends X11Colors {
  Color AQUAMARINE = new Color(127, 255, 212);
  Color BLUE = new Color(0, 0, 255);
  Color DARK_KHAKI = new Color(189, 183, 107);
  Color GOLD = new Color(255, 215, 0);
  /**
   * The X11 gray, (190, 190, 190), is lighter than the web's 128 gray.
   */
  Color GRAY = new Color(190, 190, 190);
  /**
   * The X11 green is full 255 green, brighter than the web's (0, 128, 0).
   */
  Color GREEN = new Color(0, 255, 0);
  Color KHAKI = new Color(240, 230, 140);
  Color LEMON_CHIFFON = new Color(255, 250, 205);
  Color LIGHT_BLUE = new Color(173, 216, 230);
  Color LIGHT_GREEN = new Color(144, 238, 144);
  Color LIGHT_SLATE_GRAY = new Color(119, 136, 153);
  Color MEDIUM_TURQUOISE = new Color(72, 209, 204);
  Color OLIVE = new Color(128, 128, 0);
  Color ORANGE = new Color(255, 165, 0);
  Color ORANGE_RED = new Color(255, 69, 0);
  Color ORCHID = new Color(218, 112, 214);
  Color PALE_GREEN = new Color(152, 251, 152);
  Color PINK = new Color(255, 192, 203);
  /**
   * The X11 purple, (160, 32, 240), differs from the web's (128, 0, 128).
   */
  Color PURPLE = new Color(160, 32, 240);
  Color RED = new Color(255, 0, 0);
  Color ROSY_BROWN = new Color(188, 143, 143);
  Color ROYAL_BLUE = new Color(65, 105, 225);
  Color SADDLE_BROWN = new Color(139, 69, 19);
  Color SILVER = new Color(192, 192, 192);
  Color SKY_BLUE = new Color(135, 206, 235);
  Color STEEL_BLUE = new Color(70, 130, 180);
  Color TEAL = new Color(0, 128, 128);
  Color TOMATO = new Color(255, 99, 71);
  Color TURQUOISE = new Color(64, 224, 208);
  Color VIOLET = new Color(238, 130, 238);
  Color YELLOW = new Color(255, 255, 0);
}
