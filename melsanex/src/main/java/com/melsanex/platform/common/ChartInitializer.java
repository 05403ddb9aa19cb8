/*
 * Runs once at startup: sets the anti-aliasing property only when none is given, then starts a
 * daemon thread that asks the local graphics environment for its font families, which it skips
 * when headless.
 */
package com.melsanex.platform.common;

import java.awt.GraphicsEnvironment;

/**
 * Prepares the Java 2D side of the charts at startup: turns on anti-aliased text and loads the
 * font families in the background, so the first chart doesn't wait for them.
 */
public class ChartInitializer {
  public static void init() {
    // A value that is already set, for example on the command line, is kept.
    if (System.getProperty("awt.useSystemAAFontSettings") == null)
      System.setProperty("awt.useSystemAAFontSettings", "on");
    Thread t = new Thread(() -> {
      try {
        if (!GraphicsEnvironment.isHeadless())
          GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }, "Chart font loader");
    // Being a daemon, the loader never keeps the JVM running at exit.
    t.setDaemon(true);
    t.start();
  }
}
