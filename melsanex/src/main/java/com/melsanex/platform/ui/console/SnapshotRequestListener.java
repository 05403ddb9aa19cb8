/*
 * Builds the console's menu bar from four dynamic menus, each filled by a method here every time
 * it opens. The File menu offers disconnect or connect according to ServiceManager's state at that
 * moment. Outside the Mac, the File menu also holds Preferences and Exit and the View menu holds
 * the menu bar toggle. The View menu's check items are bound to the console's properties, and
 * items that depend on data features appear only when those features are enabled.
 */
package com.melsanex.platform.ui.console;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.util.DynamicMenu;
import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.ServiceManager;

import ui.WindowMenuBar;

import javafx.collections.ObservableList;
import javafx.scene.control.MenuItem;

/**
 * The console's menu bar (not the FXCM snapshot listener of the default package, nor the account
 * listener of the service package). File opens new windows and watch lists, connects or
 * disconnects the services, synchronizes the workspace and quits; View holds the page actions,
 * the reset of the layout and the bars the console shows; Window lists the open windows and Help
 * shows About. The menus are built each time they open, so they follow the connection and the
 * settings.
 */
class SnapshotRequestListener extends WindowMenuBar
{
  private final Console console;

  SnapshotRequestListener(Console console, Console window)
  {
    // The console passed as window is the menu bar's window; the second argument is null.
    super(window, null);
    this.console = console;
    // Each menu is given its filling method, so it is rebuilt from the current state whenever it
    // opens.
    DynamicMenu fileMenu = new DynamicMenu(getString("LBL_FILE"), this::fillFileMenu);
    DynamicMenu viewMenu = new DynamicMenu(getString("LBL_VIEW"), this::fillViewMenu);
    DynamicMenu windowMenu = new DynamicMenu(getString("LBL_WINDOW"), this::fillWindowMenu);
    DynamicMenu helpMenu = new DynamicMenu(getString("LBL_HELP"), this::fillHelpMenu);
    getMenus().setAll(fileMenu, viewMenu, windowMenu, helpMenu);
  }

  private void fillFileMenu(ObservableList<MenuItem> items)
  {
    addActions(items, Action.NEW_CHART_WINDOW, Action.NEW_DOM_WINDOW, Action.NEW_ORDER_BOOK_WINDOW, Action.NEW_TS_WINDOW,
        Action.OPEN_WATCH_LIST, Action.TB_SEPARATOR);
    // Only one of the two appears: disconnect while connected, connect when not connected and a
    // connection is possible, and neither otherwise.
    if (ServiceManager.isConnected()) {
      addItem(items, "DISCONNECT", e -> {
        try {
          // Disconnect runs on the FX thread and blocks the menu action until it returns, while
          // connect runs on another thread through AsyncRunner.
          ServiceManager.disconnect();
        }
        catch (Exception ex) {
          console.showError("TITLE_CONNECTION_ERROR", ex.getMessage());
        }
        // The title is updated after a failed disconnect as well as a successful one.
        console.updateTitle();
      });
    }
    else if (AppServices.canConnect()) addItem(items, "CONNECT", e -> AsyncRunner.execute(() -> console.connect()));
    // Always present, whatever the connection state.
    addItem(items, "SYNC_WORKSPACE", e -> console.synchronizeWorkspace());
    addActions(items, Action.SAVE_ALL, Action.TB_SEPARATOR);
    // On the Mac the application menu holds Preferences and Quit.
    if (!CommonUtil.isMac()) {
      // Preferences and Exit appear only when the platform is not a Mac.
      addActions(items, Action.PREFERENCES);
      addItem(items, "EXIT", e -> console.quit());
    }
  }

  private void fillViewMenu(ObservableList<MenuItem> items)
  {
    addActions(items, Action.NEW_PAGE, Action.NEXT_PAGE, Action.PREV_PAGE, Action.NEXT_STATION, Action.PREV_STATION, Action.NEXT_TAB,
        Action.PREV_TAB, Action.LAYOUTS);
    addItem(items, "RESET_LAYOUT", e -> {
      // The layout is reset to fit the screen only after the user confirms.
      if (console.confirm("TITLE_RESET_LAYOUT", "MSG_RESET_LAYOUT")) console.fitToScreen();
    });
    addActions(items, Action.TB_SEPARATOR, Action.SHOW_TABS, Action.SHOW_REPLAY_MODE);
    // The menu bar toggle appears only when the platform is not a Mac.
    if (!CommonUtil.isMac()) addActions(items, Action.SHOW_MENU_BAR);
    addActions(items, Action.SHOW_STATUS_BAR);
    // Check items bound to the console's properties, so a tick follows the property and changes
    // it.
    addCheckItem(items, "SHOW_TOOLBAR", console.showTopToolBarProperty());
    addCheckItem(items, "SHOW_TICKER_TAPE", console.showTickerTapeProperty());
    // Appears only when the components pane is allowed.
    if (DataFeatures.isComponentsPaneAllowed()) addCheckItem(items, "SHOW_COMPONENTS", console.showComponentsProperty());
    // The chart link submenu is added only with chart linking enabled, and ActionDispatcher fills
    // it for this console.
    if (DataFeatures.isChartLinkingEnabled())
      ActionDispatcher.buildChartLinkMenu(addSubMenu(items, "LBL_CHART_LINK"), console);
  }
}
