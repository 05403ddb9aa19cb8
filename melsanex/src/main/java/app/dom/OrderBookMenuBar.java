/*
 * Menu bar for an order book window with File, Options, Window and Help menus. Each DynamicMenu is
 * given a method that fills its item list. The File and Options fillers are defined here, while
 * the Window and Help fillers are inherited. The kept order book panel backs the preferences,
 * preset and toggle items.
 */
package app.dom;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.util.DynamicMenu;
import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.Enums.Action;

import ui.WindowMenuBar;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.control.Menu;

class OrderBookMenuBar extends WindowMenuBar
{
  private OrderBookPanel orderBook;
  
  public OrderBookMenuBar(OrderBookWindow outer, OrderBookWindow window, OrderBookPanel orderBook)
  {
    // The window goes to the superclass; the panel is kept for the Options items.
    super(window, null);
    this.orderBook = orderBook;
    // Each menu receives a filler method reference rather than fixed items.
    DynamicMenu fileMenu = new DynamicMenu(getString("LBL_FILE"), this::addFileMenu);
    DynamicMenu optionsMenu = new DynamicMenu(getString("LBL_OPTIONS"), this::addOptionsMenu);
    DynamicMenu windowMenu = new DynamicMenu(getString("LBL_WINDOW"), this::fillWindowMenu);
    DynamicMenu helpMenu = new DynamicMenu(getString("LBL_HELP"), this::fillHelpMenu);
    getMenus().setAll(new Menu[] { fileMenu, optionsMenu, windowMenu, helpMenu });
  }
  
  protected void addFileMenu(ObservableList items)
  {
    addActions(items, new actions.StrategyFilter[] { Action.NEW_CHART_WINDOW, Action.NEW_DOM_WINDOW, Action.NEW_ORDER_BOOK_WINDOW, Action.NEW_TS_WINDOW });
    addSeparator((List) items);
    // EXIT closes the window held by the superclass.
    addItem(items, "EXIT", event -> window.close());
  }
  

  protected void addOptionsMenu(ObservableList items)
  {
    addItem(items, "PREFERENCES", Icon.PREFERENCES, event -> this.orderBook.openPreferences());
    // Instrument-specific presets open for the panel's current instrument; the next item opens the
    // general presets dialog.
    addItem(items, "LBL_ORDER_PRESETS", event -> new OrderPresetsDialog2(this.orderBook.getInstrument()).show());
    addItem(items, "LBL_GENERAL_ORDER_PRESETS", event -> new OrderPresetsDialog().show());
    addSeparator((List) items);
    // The show-menu-bar action is offered only when the system menu bar is not used.
    if (!CommonUtil.usesSystemMenuBar()) {
      addActions(items, new actions.StrategyFilter[] { Action.SHOW_MENU_BAR });
    }
    // Check items are bound to the panel's properties, so toggling them changes the panel
    // directly.
    addCheckItem(items, "LBL_ob_SHOW_TB", this.orderBook.toolbarEnabledProperty());
    addCheckItem(items, "LBL_ob_SHOW_QS", this.orderBook.quickSizeEnabledProperty());
    addActions(items, new actions.StrategyFilter[] { Action.SHOW_STATUS_BAR });
    // Chart link submenu appears only when chart linking is enabled and is filled by
    // ActionDispatcher for this window.
    if (DataFeatures.isChartLinkingEnabled()) {
      Menu chartLinkMenu = addSubMenu(items, "LBL_CHART_LINK");
      ActionDispatcher.buildChartLinkMenu(chartLinkMenu, window);
    }
  }
}
