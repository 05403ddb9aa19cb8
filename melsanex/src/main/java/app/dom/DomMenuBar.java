/*
 * Builds the menu bar of a DOM window with File, Options, Window and Help menus, in that order.
 * Each menu is a DynamicMenu that gets its items from the lambda passed to it, which calls one of
 * the fill methods. File offers actions for opening new windows and an item that closes this
 * window. Options acts on the DOMPanel stored in the constructor: its preferences, order presets,
 * its lock and visibility properties, and its template submenu.
 */
package app.dom;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.util.DynamicMenu;
import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.Enums;

import actions.StrategyFilter;
import ui.WindowMenuBar;

import javafx.collections.ObservableList;
import javafx.scene.control.Menu;

/**
 * Menu bar of a DOM window. Each menu gets its items from the build method passed to it.
 */
class DomMenuBar extends WindowMenuBar {
   private DOMPanel domPanel;

   public DomMenuBar(DomWindow win, DomWindow window, DOMPanel domPanel) {
      super(window, null);
      this.domPanel = domPanel;
      DynamicMenu fileMenu = new DynamicMenu(this.getString("LBL_FILE"), (list) -> {
         this.buildFileMenu(list);
      });
      DynamicMenu optionsMenu = new DynamicMenu(this.getString("LBL_OPTIONS"), (list) -> {
         this.buildOptionsMenu(list);
      });
      DynamicMenu windowMenu = new DynamicMenu(this.getString("LBL_WINDOW"), (list) -> {
         this.fillWindowMenu(list);
      });
      DynamicMenu helpMenu = new DynamicMenu(this.getString("LBL_HELP"), (list) -> {
         this.fillHelpMenu(list);
      });
      // setAll replaces every menu already in the bar with these four.
      this.getMenus().setAll(new Menu[]{fileMenu, optionsMenu, windowMenu, helpMenu});
   }

   protected void buildFileMenu(ObservableList m) {
      this.addActions(m, Enums.Action.NEW_CHART_WINDOW, Enums.Action.NEW_DOM_WINDOW, Enums.Action.NEW_ORDER_BOOK_WINDOW, Enums.Action.NEW_TS_WINDOW);
      this.addSeparator(m);
      this.addItem(m, "EXIT", (event) -> {
         this.window.close();
      });
   }

   protected void buildOptionsMenu(ObservableList m) {
      this.addItem(m, "PREFERENCES", com.melsanex.common.Enums.Icon.PREFERENCES, (event) -> {
         this.domPanel.showPreferences();
      });
      this.addItem(m, "LBL_ORDER_PRESETS", (event) -> {
         (new OrderPresetsDialog2(this.domPanel.getInstrument())).show();
      });
      this.addItem(m, "LBL_GENERAL_ORDER_PRESETS", (event) -> (new OrderPresetsDialog()).show());
      // The lock icon is chosen from the "locked" setting when the menu is built.
      this.addCheckItem(m, "LOCK_DOM", this.domPanel.getDomSettings().is("locked") ? com.melsanex.common.Enums.Icon.LOCK : com.melsanex.common.Enums.Icon.UNLOCK, this.domPanel.getLockedProperty());
      this.addSeparator(m);
      // The show-menu-bar action is not offered when CommonUtil.isMac() is true.
      if (!CommonUtil.isMac()) {
          this.addActions(m, new StrategyFilter[]{Enums.Action.SHOW_MENU_BAR});
      }

      // These check items work directly on the panel's properties, so toggling one changes the
      // panel.
      this.addCheckItem(m, "LBL_DOM_SHOW_TB", this.domPanel.showToolBarProperty());
      this.addCheckItem(m, "LBL_DOM_SHOW_QS", this.domPanel.showQSProperty());
      this.addActions(m, new StrategyFilter[]{Enums.Action.SHOW_STATUS_BAR});
      // The chart link submenu appears only while chart linking is enabled.
      if (DataFeatures.isChartLinkingEnabled()) {
         ActionDispatcher.buildChartLinkMenu(this.addSubMenu(m, "LBL_CHART_LINK"), this.window);
      }

      // Unlike the chart link submenu, which gets the window, the template submenu is always added
      // and is built against the panel.
      ActionDispatcher.buildTemplateMenu(this.addSubMenu(m, "LBL_TEMPLATE"), this.domPanel);
   }
}
