/*
 * Serves as the base for the console's dock panels, each of them a dock item with some content.
 * Buttons, toggles and popup buttons go into a tool bar, and the first item added puts that tool
 * bar into the content when the content is a BorderPane. Texts come from this package's bundle
 * through getText, which falls back to the key itself. Context menu and table helpers follow the
 * same text and icon rules. The constructor registers the panel as a settings listener, and
 * destroy removes it, destroys any registered inner station and then calls the dock item's
 * destroy, so every panel has to be destroyed.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.ImageLoader;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.common.ui.dock.DockStation;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.ConfigurableComponent;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Enums.ConfigOption;

import brand.BrandConfig;
import cu.ConfigListener;
import windows.AppWindow;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Function;

import javafx.beans.property.BooleanProperty;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.stage.Popup;
import javafx.stage.PopupWindow;
import javafx.stage.Window;

/**
 * The base of the console's dock panels: a dock item whose content shows a tool bar of the panel's
 * actions, with helpers for context menus, tables that follow the console's table settings, and
 * the window the panel is shown in. Texts are keys of this package's strings. A panel follows the
 * application's settings from its creation until it is destroyed (see updated), and runs order
 * actions for the user as their notifier.
 */
public class BasePanel extends DockItem implements ConfigurableComponent, ConfigListener
{
  /**
   * Loaded on the first getText call and reused; it stays null, and loading is retried, while the
   * bundle can't be found.
   */
  private static ResourceBundle strings;

  private final ToolBar toolBar = new ToolBar();
  /**
   * Set by registerStation; destroy destroys it along with the panel.
   */
  private DockStation innerStation;

  /** A panel titled with the text of the key. */
  public BasePanel(String titleKey, Node content)
  {
    super(getText(titleKey), content);
    toolBar.getStyleClass().add("panel-toolbar");
    // Registered here and removed only in destroy, so a panel that is never destroyed keeps
    // getting settings updates.
    AppConfig.addSettingsListener(this);
  }

  public BasePanel(Node content)
  {
    this(null, content);
  }

  /** The text of the key in this package's strings, or the key itself when there is none. */
  public String getString(String key)
  {
    return getText(key);
  }

  static String getText(String key)
  {
    if (key == null) return "";
    try {
      // A missing bundle makes the catch return the key; containsKey keeps getString from throwing
      // for an unknown key.
      if (strings == null) strings = ResourceBundle.getBundle("com.melsanex.platform.ui.console.dock.strings");
      return strings.containsKey(key) ? strings.getString(key) : key;
    }
    catch (MissingResourceException e) {
      return key;
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Tool bar

  /** Adds a button to the tool bar; the text of the key is its tool tip. */
  public Button addAction(String key, Icon icon, EventHandler<ActionEvent> handler)
  {
    // The key's text is always the tool tip; decorate shows the icon when its image loads and the
    // text when it doesn't.
    Button b = new Button();
    decorate(b, key, icon);
    b.setOnAction(handler);
    addToolBarItem(b);
    return b;
  }

  /** Adds an action whose control the caller makes (a menu button, say) to the tool bar. */
  public void addButton(control.ActionButton button)
  {
    addToolBarItem(button);
  }

  /** Adds a button for the action when the action is allowed. */
  public Button addAction(Action action, EventHandler<ActionEvent> handler)
  {
    // A disallowed action returns null and adds nothing, so callers have to check for null.
    if (!action.isAllowed()) return null;
    return addAction(action.name(), null, handler);
  }

  /** Adds a button for the action that is enabled while the property is true. */
  public Button addBoundAction(Action action, BooleanProperty enabled, EventHandler<ActionEvent> handler)
  {
    Button b = addAction(action, handler);
    // The binding is skipped for a disallowed action; while it is bound, the button is disabled
    // whenever the property is false.
    if (b != null) b.disableProperty().bind(enabled.not());
    return b;
  }

  /** Adds a toggle button bound both ways to the property. */
  public ToggleButton addToggleAction(String key, Icon icon, BooleanProperty property)
  {
    ToggleButton b = new ToggleButton();
    decorate(b, key, icon);
    // Bound both ways: pressing the button sets the property, and setting the property updates the
    // button.
    b.selectedProperty().bindBidirectional(property);
    addToolBarItem(b);
    return b;
  }

  /**
   * Adds a button that opens a popup below it; the function gives the popup's content (a node or
   * a popup window of its own) each time the button is pressed.
   */
  public Button addPopupAction(String key, Function<Button, Object> content, Icon icon)
  {
    Button b = new Button();
    decorate(b, key, icon);
    b.setOnAction(e -> {
      // The content is asked for again on each press, so every popup is built from the current
      // state.
      Object o = content.apply(b);
      // The screen point at the button's bottom-left corner, where the popup windows open.
      javafx.geometry.Point2D p = b.localToScreen(0, b.getHeight());
      // ContextMenu is checked first because it is also a PopupWindow; it opens below the button
      // by side instead of by coordinates. Other object types show nothing.
      if (o instanceof ContextMenu) ((ContextMenu)o).show(b, Side.BOTTOM, 0, 0);
      else if (o instanceof PopupWindow) ((PopupWindow)o).show(b, p.getX(), p.getY());
      else if (o instanceof Node) {
        // A plain node is wrapped in a new auto-hiding popup on each press, so a click outside the
        // popup closes it.
        Popup popup = new Popup();
        popup.setAutoHide(true);
        popup.getContent().add((Node)o);
        popup.show(b, p.getX(), p.getY());
      }
    });
    addToolBarItem(b);
    return b;
  }

  /** Adds a control of the caller's making, such as a menu button, to the tool bar. */
  public void addButton(Node button)
  {
    addToolBarItem(button);
  }

  private void decorate(ButtonBase b, String key, Icon icon)
  {
    String text = getString(key);
    b.setTooltip(new Tooltip(text));
    // The image is used only when ImageLoader returns one for the icon's path; otherwise the
    // button shows its text as well as the tool tip.
    if (icon != null && ImageLoader.getImage(iconPath(icon)) != null) b.setGraphic(new ImageView(ImageLoader.getImage(iconPath(icon))));
    else b.setText(text);
  }

  private static String iconPath(Icon icon)
  {
    // An icon named ZOOM_IN would give "images/icons/zoom_in.png".
    return "images/icons/" + icon.name().toLowerCase() + ".png";
  }

  /**
   * The tool bar goes to the top of the content once it has an item; in a content whose top is
   * taken (a station shows its header there) it goes to the bottom.
   */
  private void addToolBarItem(Node n)
  {
    toolBar.getItems().add(n);
    // Once the tool bar has a parent, later items only join it. If the content is not a
    // BorderPane, the tool bar is never placed.
    if (toolBar.getParent() != null || !(getContent() instanceof BorderPane)) return;
    BorderPane bp = (BorderPane)getContent();
    // The top is skipped for a DockStation. When both the top and the bottom are taken, the tool
    // bar stays unplaced, and the next item added tries again.
    if (bp.getTop() == null && !(bp instanceof DockStation)) bp.setTop(toolBar);
    else if (bp.getBottom() == null) bp.setBottom(toolBar);
  }

  // ---------------------------------------------------------------------------------------------
  // Context menus

  public MenuItem addMenuItem(ContextMenu menu, String key, EventHandler<ActionEvent> handler)
  {
    return addMenuItem(menu, key, (Icon)null, handler);
  }

  public MenuItem addMenuItem(ContextMenu menu, String key, Icon icon, EventHandler<ActionEvent> handler)
  {
    MenuItem mi = new MenuItem(getString(key));
    if (icon != null && ImageLoader.getImage(iconPath(icon)) != null) mi.setGraphic(new ImageView(ImageLoader.getImage(iconPath(icon))));
    mi.setOnAction(handler);
    menu.getItems().add(mi);
    return mi;
  }

  /** Adds an item for the action when the action is allowed. */
  public MenuItem addMenuAction(ContextMenu menu, Action action, EventHandler<ActionEvent> handler)
  {
    if (!action.isAllowed()) return null;
    return addMenuItem(menu, action.name(), handler);
  }

  public void addSeparator(ContextMenu menu)
  {
    menu.getItems().add(new SeparatorMenuItem());
  }

  // ---------------------------------------------------------------------------------------------
  // Tables

  /** A table with the console's table settings; the menu button lets the user pick columns. */
  public TableView createTable(boolean menuButton)
  {
    TableView table = new TableView();
    // The menu button is the table's built-in column menu.
    table.setTableMenuButtonVisible(menuButton);
    table.getStyleClass().add("hidden-hscroll");
    applyTableSettings(table);
    return table;
  }

  /** Gives the table the console's font size and row height; a null table is skipped. */
  public void applyTableSettings(TableView table)
  {
    if (table == null) return;
    // The style class is added only once, so calling this again after a settings change doesn't
    // duplicate it.
    if (!table.getStyleClass().contains("console-table")) table.getStyleClass().add("console-table");
    // The base size is 11 pixels plus the font size's position in its enum: position 2 gives 13px.
    double size = 11 + BrandConfig.getFontSize().ordinal();
    table.setStyle("-fx-font-size: " + size + "px;");
    // Rows are about 1.9 times the font size: 13px gives round(24.7), which is 25.
    table.setFixedCellSize(Math.round(size * 1.9));
  }

  /** Runs the task whenever the table's items change. */
  public void onItemsChanged(TableView table, Runnable r)
  {
    // Covers changes to the list the table has now.
    table.getItems().addListener((ListChangeListener)c -> r.run());
    // A table whose item list is replaced keeps telling the task.
    table.itemsProperty().addListener((o, old, items) -> {
      // A new list gets its own listener, and the task also runs once for the swap itself; a null
      // list just runs the task.
      if (items != null) ((javafx.collections.ObservableList)items).addListener((ListChangeListener)c -> r.run());
      r.run();
    });
  }

  // ---------------------------------------------------------------------------------------------
  // Station and window

  /** The station inside the panel that holds its tabs; it is destroyed with the panel. */
  public void registerStation(DockStation station)
  {
    // Only one inner station is held; a second call replaces the first, and only the last one is
    // destroyed.
    this.innerStation = station;
  }

  /** Shows a message in the panel's window: the title and the text of the keys. */
  public void showAlert(String titleKey, String msgKey)
  {
    AppWindow w = getWindow();
    // Nothing is shown when there is no AppWindow; the keys are passed to the window as they are.
    if (w != null) w.showMessage(titleKey, msgKey);
  }

  /** The window the panel is shown in, else the main window; null when that isn't an app window. */
  public AppWindow getWindow()
  {
    // Content not yet in a scene falls back to the main window.
    Window w = getContent() != null && getContent().getScene() != null ? getContent().getScene().getWindow() : UIUtil.getMainWindow();
    // Returns null when the window found is not an AppWindow.
    return w instanceof AppWindow ? (AppWindow)w : null;
  }

  /**
   * A setting changed; a panel whose tables or content follow the settings reapplies them. The
   * base panel has none of its own.
   */
  @Override
  public void updated(ConfigOption option)
  {
  }

  @Override
  public void destroy()
  {
    // The settings listener goes first, so a panel being torn down gets no more updates.
    AppConfig.removeSettingsListener(this);
    // The inner station is destroyed before the dock item itself is destroyed.
    if (innerStation != null) innerStation.destroy();
    super.destroy();
  }
}
