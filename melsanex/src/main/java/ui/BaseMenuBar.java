/*
 * Subclasses build their menus through these helpers, which look up each label from the window's
 * text keys and add the item to the list passed in. Action items come from the window's menu
 * builder and are filtered by isAllowed; the Window menu lists the platform windows that are
 * showing and checks the current one.
 */
package ui;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums.Icon;
import com.melsanex.platform.common.Enums.Action;

import actions.StrategyFilter;
import cu.ChartContext;
import windows.AppWindow;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.stage.Window;

/**
 * The menu bar of a window: helpers that add the window's actions, plain, check and submenu items
 * named by text keys, and the Window and Help menus.
 */
public class BaseMenuBar extends MenuBar {
  protected final AppWindow window;
  /** The chart context of the window, or null for a window without charts. */
  protected final ChartContext context;

  public BaseMenuBar(AppWindow window, String title) {
    this.window = window;
    // Read once here, so context keeps the value the window had when the bar was built.
    this.context = window.getChartContext();
    // Where the platform uses one, the menu moves into the system menu bar.
    setUseSystemMenuBar(CommonUtil.usesSystemMenuBar());
    // The title only sets the accessible text; a null title leaves it unset.
    if (title != null) setAccessibleText(title);
  }

  public String getString(String key, Object... args) {
    return window.getString(key, args);
  }

  /** The window that shows the errors of the menu's commands. */
  protected AppWindow getDialogs() {
    return window;
  }

  protected boolean hasActiveChart() {
    return window.getActiveChart() != null;
  }

  public Menu createMenu(String key) {
    return new Menu(getString(key));
  }

  /**
   * Adds the allowed actions as items of the window; TB_SEPARATOR or null adds a separator. Saving
   * as an image needs an active chart.
   */
  protected void addActions(ObservableList items, StrategyFilter... actions) {
    for (StrategyFilter a : actions) {
      // Checked before isAllowed, so a separator is always added whatever the filter says.
      if (a == null || a == Action.TB_SEPARATOR) addSeparator(items);
      else if (a.isAllowed()) {
        // Every entry other than a separator must be an Action, since the menu builder takes an
        // Action.
        MenuItem item = window.getMenuBuilder().createItem((Action)a);
        // The disabled state is set when the item is made, so it reflects whether a chart was
        // active at that moment.
        if (a == Action.SAVE_AS_IMAGE) item.setDisable(!hasActiveChart());
        items.add(item);
      }
    }
  }

  protected void addSeparator(List items) {
    items.add(new SeparatorMenuItem());
  }

  protected MenuItem addItem(ObservableList items, String key, EventHandler handler) {
    return addItem(items, key, null, handler);
  }

  protected MenuItem addItem(ObservableList items, String key, Icon icon, EventHandler handler) {
    MenuItem item = new MenuItem(getString(key));
    // Every helper requests its icon at size 16.
    if (icon != null) item.setGraphic(icon.get(16));
    item.setOnAction(handler);
    items.add(item);
    return item;
  }

  /** A check item bound both ways to the flag. */
  protected CheckMenuItem addCheckItem(ObservableList items, String key, BooleanProperty flag) {
    return addCheckItem(items, key, null, flag);
  }

  protected CheckMenuItem addCheckItem(ObservableList items, String key, Icon icon, BooleanProperty flag) {
    CheckMenuItem item = new CheckMenuItem(getString(key));
    if (icon != null) item.setGraphic(icon.get(16));
    // Bidirectional binding: toggling the item sets the flag, and changing the flag updates the
    // check mark.
    item.selectedProperty().bindBidirectional(flag);
    items.add(item);
    return item;
  }

  /** A check item that shows the state given and runs the handler when chosen. */
  protected CheckMenuItem addCheckItem(ObservableList items, boolean selected, String key, Icon icon, EventHandler handler) {
    CheckMenuItem item = new CheckMenuItem(getString(key));
    if (icon != null) item.setGraphic(icon.get(16));
    // Here the check mark is set once and not bound, so the handler has to keep any state itself.
    item.setSelected(selected);
    item.setOnAction(handler);
    items.add(item);
    return item;
  }

  protected Menu addSubMenu(ObservableList items, String key) {
    Menu menu = createMenu(key);
    items.add(menu);
    return menu;
  }

  /** One item for each window of the platform that shows; choosing one brings it to the front. */
  protected void fillWindowMenu(ObservableList<MenuItem> items) {
    for (Window w : Window.getWindows()) {
      // Only platform windows that are showing are listed; other JavaFX windows such as popups are
      // skipped.
      if (!(w instanceof AppWindow) || !w.isShowing()) continue;
      AppWindow aw = (AppWindow)w;
      CheckMenuItem item = new CheckMenuItem(aw.getTitle());
      // Only the window that owns this bar is shown checked.
      item.setSelected(aw == window);
      item.setOnAction(e -> aw.toFront());
      items.add(item);
    }
  }

  protected void fillHelpMenu(ObservableList<MenuItem> items) {
    // Goes through addActions, so the About item appears only when its action is allowed.
    addActions(items, Action.HELP_ABOUT);
  }
}
