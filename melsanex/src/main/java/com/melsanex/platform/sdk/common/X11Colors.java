/*
 * Declares shared color constants as interface fields, so they are public, static and final.
 */
package com.melsanex.platform.sdk.common;

import java.awt.Color;

/**
 * Colors by their X11 names.
 */
public interface X11Colors {
  Color WHITE = new Color(255, 255, 255);
  Color BLACK = new Color(0, 0, 0);
}
