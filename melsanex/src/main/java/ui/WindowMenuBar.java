/*
 * Adds nothing to BaseMenuBar; it passes the window and title straight to its constructor.
 */
package ui;

import windows.AppWindow;

/**
 * The menu bar of the DOM and order book windows; the windows fill their File and Options menus,
 * the Window and Help menus come from the base.
 */
public class WindowMenuBar extends BaseMenuBar {
  public WindowMenuBar(AppWindow window, String title) {
    super(window, title);
  }
}
