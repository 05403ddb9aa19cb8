/*
 * Lays out dock items as tabs of a tab pane under an optional header holding the selected item's
 * title and a menu button. Items arrive through addPanel and leave through remove, and every
 * change goes through refreshLayout and is reported to the enclosing dock pane. Drag and drop
 * between stations uses one static dragItem that all stations share. The menu is rebuilt each time
 * it opens, from the current options and the pane's editable flag. Saving walks the tabs, those of
 * floating windows included, through the factory registry, and loading destroys the current items
 * before building new ones.
 */
package com.melsanex.common.ui.dock;

import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.geometry.Orientation;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextInputDialog;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Holds dock items as the tabs of a tab pane. Items can be dragged by their tab to another
 * station, closed, floated in a window of their own, and the station can be split, maximized and
 * minimized, as its options and the pane's editable flag allow. The station saves its items
 * through their factories and builds them again from what was saved.
 */
public class DockStation extends BorderPane
{
  private static final PseudoClass ACTIVE = PseudoClass.getPseudoClass("active");
  /** The item being dragged by its tab; drags stay within the application. */
  private static DockItem dragItem;

  private final TabPane tabs = new TabPane();
  /**
   * Mirrors the tab pane's selection: the listener in the constructor keeps it set to the selected
   * tab's user data.
   */
  private final ObjectProperty<DockItem> selectedSite = new SimpleObjectProperty<>(this, "selectedSite");
  private final HBox header = new HBox();
  private final Label titleLabel = new Label();
  private final MenuButton menuButton = new MenuButton();
  /**
   * Set explicitly for stations that are not children of their page, such as the one made by
   * split; getPage prefers it over the ancestor search.
   */
  private StationPage page;
  private PanelFactoryRegistry factories;
  /** The stations of the items floated from this one, each in a window of its own. */
  private final List<DockStation> floats = new ArrayList<>();

  private boolean closable = true, floatable = true, maximizable = true, draggable = true, splittable = true;
  private boolean minimizeEnabled = true, renameEnabled = true;
  private boolean showTitle = true, showToolbar = true, showMenu = true, decorated = true;
  private boolean tabsAlwaysVisible, fillSpace, minimized;

  public DockStation()
  {
    getStyleClass().add("dock-station");
    tabs.getStyleClass().add("dock-tabs");
    Region spacer = new Region();
    HBox.setHgrow(spacer, Priority.ALWAYS);
    header.getStyleClass().add("dock-station-header");
    header.getChildren().addAll(titleLabel, spacer, menuButton);
    menuButton.setText("\u2261");
    // The menu is rebuilt each time it opens, so its entries follow the current selection, options
    // and editable flag.
    menuButton.setOnShowing(e -> buildMenu());
    tabs.getSelectionModel().selectedItemProperty().addListener((o, old, tab) -> {
      selectedSite.set(tab == null ? null : (DockItem)tab.getUserData());
      // The old binding is dropped first, because a bound text property cannot be set or bound
      // again.
      titleLabel.textProperty().unbind();
      if (selectedSite.get() != null) titleLabel.textProperty().bind(selectedSite.get().titleProperty());
      else titleLabel.setText("");
      fireSiteChanged(selectedSite.get());
    });
    tabs.widthProperty().addListener((o, old, w) -> updateTabWidths());
    // A press anywhere in the station makes its selected item the pane's selected site.
    addEventFilter(MouseEvent.MOUSE_PRESSED, e -> {
      DockPane pane = getDockPane();
      if (pane != null && getSelectedSite() != null) pane.setSelectedSite(getSelectedSite());
    });
    setOnDragOver(e -> {
      // Accepts a move unless the dragged item is the only tab of this station, so dropping a lone
      // item on its own station is refused.
      if (dragItem != null && canDrop() && (dragItem.getStation() != this || tabs.getTabs().size() > 1)) {
        e.acceptTransferModes(TransferMode.MOVE);
        e.consume();
      }
    });
    setOnDragDropped(e -> {
      if (dragItem == null) return;
      DockItem item = dragItem;
      // Cleared before the move, so a later drag-over sees no item in flight.
      dragItem = null;
      move(item, this);
      e.setDropCompleted(true);
      e.consume();
    });
    refreshLayout();
  }

  // ---------------------------------------------------------------------------------------------
  // Items

  /** Adds the item as the last tab; an item docked elsewhere leaves its station first. */
  public void addPanel(DockItem item)
  {
    // Duplicate adds are ignored, since contains compares the tab user data by identity.
    if (item == null || contains(item)) return;
    if (item.getStation() != null) item.getStation().remove(item);
    Tab tab = new Tab();
    tab.setUserData(item);
    tab.setContent(item.getContent());
    tab.setClosable(closable);
    // The request is always consumed, so the tab pane never drops the tab itself; while the layout
    // is editable the item's close is called instead.
    tab.setOnCloseRequest(e -> {
      e.consume();
      if (isLayoutEditable()) item.close();
    });
    // The station is set before updateTab, which reads the pane through this station to decide on
    // tab icons.
    item.setStation(this);
    updateTab(tab, item);
    tabs.getTabs().add(tab);
    refreshLayout();
    fireSiteChanged(item);
  }

  /** Selects the site, adding it as a tab first when it is not in this station. */
  public void select(DockSite site)
  {
    if (!(site instanceof DockItem)) return;
    DockItem item = (DockItem)site;
    // addPanel also takes the item out of any other station it sits in.
    if (!contains(item)) addPanel(item);
    Tab tab = findTab(item);
    if (tab != null) tabs.getSelectionModel().select(tab);
    refreshLayout();
  }

  /** Takes the item out without destroying it. */
  void remove(DockItem item)
  {
    Tab tab = findTab(item);
    if (tab == null) return;
    // The content node is detached first, and cleared from the center when the hidden-tabs layout
    // shows it there, so it can be placed in another parent.
    tab.setContent(null);
    if (getCenter() == item.getContent()) setCenter(null);
    tabs.getTabs().remove(tab);
    item.setStation(null);
    refreshLayout();
    fireSiteChanged(item);
  }

  /** Shows the item's current title and icon in its tab. */
  public void updateItem(DockItem item)
  {
    Tab tab = findTab(item);
    if (tab != null) updateTab(tab, item);
  }

  /**
   * Each call returns a new list in tab order; changing it leaves the station unchanged.
   */
  public List<DockSite> getSites()
  {
    List<DockSite> list = new ArrayList<>();
    for (Tab tab : tabs.getTabs()) list.add((DockItem)tab.getUserData());
    return list;
  }

  public DockItem getSelectedSite()
  {
    return selectedSite.get();
  }

  public ObjectProperty<DockItem> selectedSiteProperty()
  {
    return selectedSite;
  }

  public void nextTab()
  {
    step(1);
  }

  public void previousTab()
  {
    step(-1);
  }

  private void step(int d)
  {
    int n = tabs.getTabs().size();
    if (n == 0) return;
    int i = tabs.getSelectionModel().getSelectedIndex();
    // Wraps around both ends: with three tabs, i = 0 and d = -1 gives ((-1 % 3) + 3) % 3 = 2; with
    // no selection, i = -1 and d = 1 gives 0.
    tabs.getSelectionModel().select(((i + d) % n + n) % n);
    refreshLayout();
  }

  /** Destroys every item of the station, those floating in windows of their own included. */
  public void destroy()
  {
    // A copy is iterated because hiding a floating window runs its onHidden handler, which removes
    // that station from floats.
    for (DockStation f : new ArrayList<>(floats)) {
      f.destroy();
      if (f.getScene() != null && f.getScene().getWindow() != null) f.getScene().getWindow().hide();
    }
    for (DockSite site : getSites()) ((DockItem)site).close();
  }

  private boolean contains(DockItem item)
  {
    return findTab(item) != null;
  }

  private Tab findTab(DockItem item)
  {
    for (Tab tab : tabs.getTabs()) {
      if (tab.getUserData() == item) return tab;
    }
    return null;
  }

  /** The tab shows a label as its graphic, so that the tab can be dragged by it. */
  private void updateTab(Tab tab, DockItem item)
  {
    // The existing label is reused, so the tab keeps one graphic and its drag handlers are simply
    // replaced.
    Label label = tab.getGraphic() instanceof Label ? (Label)tab.getGraphic() : new Label();
    label.textProperty().bind(item.titleProperty());
    DockPane pane = getDockPane();
    Icon icon = item.getIcon();
    // An icon shows only when the item has one and the pane exists and has tab icons on; the image
    // path is built from the icon's lower-case name.
    label.setGraphic(icon != null && pane != null && pane.isTabIcons() ? new ImageView(ImageLoader.getImage("images/icons/" + icon.name().toLowerCase() + ".png")) : null);
    label.setOnDragDetected(e -> {
      if (!draggable || !isLayoutEditable()) return;
      // The title goes on the dragboard only because a drag needs content; the drop reads the item
      // from dragItem.
      Dragboard db = label.startDragAndDrop(TransferMode.MOVE);
      ClipboardContent content = new ClipboardContent();
      content.putString(item.getTitle());
      db.setContent(content);
      dragItem = item;
      e.consume();
    });
    label.setOnDragDone(e -> dragItem = null);
    tab.setGraphic(label);
  }

  private boolean canDrop()
  {
    // The source station's draggable flag decides, not this station's.
    return isLayoutEditable() && dragItem.getStation() != null && dragItem.getStation().draggable;
  }

  /** Moves the item to the station and selects it there. */
  static void move(DockItem item, DockStation to)
  {
    if (item.getStation() == to) {
      // Dropped on its own station: the item becomes the last tab.
      Tab tab = to.findTab(item);
      to.tabs.getTabs().remove(tab);
      to.tabs.getTabs().add(tab);
      to.tabs.getSelectionModel().select(tab);
      return;
    }
    // The item leaves its old station before addPanel, and select makes it the visible tab.
    if (item.getStation() != null) item.getStation().remove(item);
    to.addPanel(item);
    to.select(item);
  }

  // ---------------------------------------------------------------------------------------------
  // Page, pane and state

  public StationPage getPage()
  {
    if (page != null) return page;
    // Walks up the scene graph to the nearest StationPage ancestor; null when there is none.
    for (Parent p = getParent(); p != null; p = p.getParent()) {
      if (p instanceof StationPage) return (StationPage)p;
    }
    return null;
  }

  public void setPage(StationPage page)
  {
    this.page = page;
  }

  /** The group of stations this one belongs to: its page. */
  public StationPage getGroup()
  {
    return getPage();
  }

  DockPane getDockPane()
  {
    StationPage p = getPage();
    return p == null ? null : p.getPane();
  }

  /** Marks the station that holds the active content. */
  public void setActive(boolean active)
  {
    pseudoClassStateChanged(ACTIVE, active);
  }

  public void setFactories(PanelFactoryRegistry factories)
  {
    this.factories = factories;
  }

  /** The station's own registry, else its pane's. */
  public PanelFactoryRegistry getFactories()
  {
    if (factories != null) return factories;
    DockPane pane = getDockPane();
    return pane == null ? null : pane.getFactories();
  }

  private boolean isLayoutEditable()
  {
    DockPane pane = getDockPane();
    // A station with no pane counts as editable, so stations on their own allow every action.
    return pane == null || pane.isEditable();
  }

  private void fireSiteChanged(DockItem item)
  {
    DockPane pane = getDockPane();
    if (pane != null) pane.fireSiteChanged(item);
  }

  void setTabSide(Side side)
  {
    tabs.setSide(side);
  }

  void refreshTabs()
  {
    // Called when tab settings change, such as whether tabs show icons, so every tab's graphic is
    // built again.
    for (Tab tab : tabs.getTabs()) updateTab(tab, (DockItem)tab.getUserData());
  }

  // ---------------------------------------------------------------------------------------------
  // Options

  public void setClosable(boolean b)
  {
    closable = b;
    // Tabs already present are updated too; addPanel applies the flag to later tabs.
    for (Tab tab : tabs.getTabs()) tab.setClosable(b);
  }

  public void setFloatable(boolean b)
  {
    floatable = b;
  }

  public void setMaximizable(boolean b)
  {
    maximizable = b;
  }

  public void setDraggable(boolean b)
  {
    draggable = b;
  }

  public void setSplittable(boolean b)
  {
    splittable = b;
  }

  public void setMinimizeEnabled(boolean b)
  {
    minimizeEnabled = b;
  }

  public void setRenameEnabled(boolean b)
  {
    renameEnabled = b;
  }

  /** Shows the selected item's title in the station's header. */
  public void setShowTitle(boolean b)
  {
    showTitle = b;
    refreshLayout();
  }

  /** Shows the station's header with its title and menu. */
  public void setShowToolbar(boolean b)
  {
    showToolbar = b;
    refreshLayout();
  }

  /** Shows the menu of the station in its header. */
  public void setShowMenu(boolean b)
  {
    showMenu = b;
    refreshLayout();
  }

  /** Shows the tabs even when the station holds one item. */
  public void setTabsAlwaysVisible(boolean b)
  {
    tabsAlwaysVisible = b;
    refreshLayout();
  }

  /** Lets the tabs share the whole width of the station. */
  public void setFillSpace(boolean b)
  {
    fillSpace = b;
    updateTabWidths();
  }

  /** A compact station has smaller tabs. */
  public void setCompact(boolean b)
  {
    if (b) getStyleClass().add("compact");
    else getStyleClass().remove("compact");
    // Compact tabs are 16 to 18 pixels tall; otherwise the height limits go back to 0 and
    // Double.MAX_VALUE.
    tabs.setTabMinHeight(b ? 16 : 0);
    tabs.setTabMaxHeight(b ? 18 : Double.MAX_VALUE);
  }

  /** An embedded station sits inside a panel: it has no header or border of its own. */
  public void setEmbedded(boolean b)
  {
    if (b) getStyleClass().add("embedded");
    else getStyleClass().remove("embedded");
    setDecorated(!b);
  }

  void setDecorated(boolean b)
  {
    decorated = b;
    refreshLayout();
  }

  private void updateTabWidths()
  {
    // Clamped to at least one tab so an empty station does not divide by zero.
    int n = Math.max(1, tabs.getTabs().size());
    // With fill space, each tab gets an equal share less 24 pixels: a width of 600 with three tabs
    // gives 600 / 3 - 24 = 176; without it the minimum width is 0.
    double w = fillSpace ? Math.max(0, tabs.getWidth() / n - 24) : 0;
    tabs.setTabMinWidth(w);
  }

  /**
   * Shows the tab pane, or only the selected item's content when the tabs are hidden: the page's
   * show-tabs toggle is off, or the station holds one item and its tabs needn't always show.
   */
  private void refreshLayout()
  {
    header.setVisible(showToolbar && decorated);
    header.setManaged(showToolbar && decorated);
    titleLabel.setVisible(showTitle);
    menuButton.setVisible(showMenu);
    setTop(showToolbar && decorated ? header : null);
    updateTabWidths();
    // A minimized station keeps only its header; its center is emptied until the menu restores it.
    if (minimized) {
      setCenter(null);
      return;
    }
    StationPage p = getPage();
    // Example: one item, tabsAlwaysVisible off, gives showTabs false even when the page's toggle
    // is on.
    boolean showTabs = (p == null || p.showTabsProperty().get()) && (tabsAlwaysVisible || tabs.getTabs().size() > 1);
    Tab selected = tabs.getSelectionModel().getSelectedItem();
    for (Tab tab : tabs.getTabs()) {
      Node content = ((DockItem)tab.getUserData()).getContent();
      // Every tab whose content is not about to sit in the center gets it back, since a node can
      // have only one parent at a time.
      if (showTabs || tab != selected) {
        if (getCenter() == content) setCenter(null);
        if (tab.getContent() != content) tab.setContent(content);
      }
    }
    if (showTabs) setCenter(tabs);
    else if (selected != null) {
      Node content = ((DockItem)selected.getUserData()).getContent();
      // With tabs hidden, the selected item's content is taken out of its tab and shown as the
      // center directly.
      selected.setContent(null);
      setCenter(content);
    }
    else setCenter(tabs);
  }

  void pageShowTabsChanged()
  {
    refreshLayout();
  }

  // ---------------------------------------------------------------------------------------------
  // Menu: rename, float, split, maximize, minimize, close

  private void buildMenu()
  {
    menuButton.getItems().clear();
    DockItem item = getSelectedSite();
    boolean editable = isLayoutEditable();
    if (item != null && renameEnabled) addMenuItem("Rename", () -> rename(item));
    if (item != null && floatable && editable) addMenuItem("Float", () -> floatItem(item));
    // Split needs at least two tabs, so the station keeps one item after the split.
    if (item != null && splittable && editable && tabs.getTabs().size() > 1) {
      addMenuItem("Split Right", () -> split(item, Orientation.HORIZONTAL));
      addMenuItem("Split Down", () -> split(item, Orientation.VERTICAL));
    }
    // The label reflects whether the page already shows this station maximized.
    if (maximizable && getPage() != null) addMenuItem(getPage().isMaximized(this) ? "Restore" : "Maximize", () -> getPage().toggleMaximized(this));
    // Minimizing only flips the flag and refreshes the layout; the items stay in the station.
    if (minimizeEnabled) addMenuItem(minimized ? "Restore Size" : "Minimize", () -> { minimized = !minimized; refreshLayout(); });
    if (item != null && closable && editable) addMenuItem("Close", item::close);
  }

  private void addMenuItem(String text, Runnable r)
  {
    MenuItem mi = new MenuItem(text);
    mi.setOnAction(e -> r.run());
    menuButton.getItems().add(mi);
  }

  private void rename(DockItem item)
  {
    TextInputDialog dlg = new TextInputDialog(item.getTitle());
    dlg.setHeaderText(null);
    // A cancelled dialog leaves the title unchanged.
    dlg.showAndWait().ifPresent(item::setTitle);
  }

  /** Shows the item in a window of its own; it returns to this station when the window closes. */
  private void floatItem(DockItem item)
  {
    DockStation floating = new DockStation();
    // The floating station gets this station's registry, since it has no page or pane to inherit
    // one from.
    floating.setFactories(getFactories());
    floating.setFloatable(false);
    floating.setSplittable(false);
    remove(item);
    floating.addPanel(item);
    floating.select(item);
    Stage stage = new Stage();
    stage.titleProperty().bind(item.titleProperty());
    // The window is at least 300 by 200 pixels, or this station's size when larger.
    stage.setScene(new Scene(floating, Math.max(300, getWidth()), Math.max(200, getHeight())));
    DockPane pane = getDockPane();
    // The owner window and stylesheets come from the pane's host node when it has one, else from
    // this station.
    Node host = pane != null && pane.getHostPane() != null ? pane.getHostPane() : this;
    if (host.getScene() != null) {
      stage.initOwner(host.getScene().getWindow());
      stage.getScene().getStylesheets().setAll(host.getScene().getStylesheets());
    }
    floats.add(floating);
    // Closing the window moves each remaining item back into this station.
    stage.setOnHidden(e -> {
      floats.remove(floating);
      for (DockSite s : floating.getSites()) move((DockItem)s, this);
    });
    stage.show();
  }

  /** Moves the item into a new station beside or below this one. */
  private void split(DockItem item, Orientation orientation)
  {
    DockPane pane = getDockPane();
    DockStation other = pane != null ? pane.createStation() : new DockStation();
    SplitPane split = new SplitPane();
    split.setOrientation(orientation);
    StationPage p = getPage();
    // Replace runs before this station joins the split pane, since it finds the slot to fill
    // through this station's current parent.
    replace(this, split, p);
    split.getItems().addAll(this, other);
    // The new station gets the page explicitly, because inside a split pane it may not find the
    // page by walking its ancestors.
    other.setPage(p);
    move(item, other);
  }

  /** Puts the replacement where the node stands: in a split pane, a grid cell, a pane or a page. */
  static void replace(Node node, Node replacement, StationPage page)
  {
    Parent parent = node.getParent();
    // A page whose root is the node takes the replacement as its new root.
    if (page != null && page.getRootNode() == node) {
      page.setRootNode(replacement);
      return;
    }
    // A split pane's items sit inside its skin, so the split pane is found among the ancestors.
    for (Parent p = parent; p != null; p = p.getParent()) {
      if (p instanceof SplitPane && ((SplitPane)p).getItems().contains(node)) {
        SplitPane sp = (SplitPane)p;
        // Positions are read before the swap and set again after it, so the dividers stay where
        // they were.
        double[] dividers = sp.getDividerPositions();
        sp.getItems().set(sp.getItems().indexOf(node), replacement);
        sp.setDividerPositions(dividers);
        return;
      }
    }
    if (parent instanceof BorderPane && ((BorderPane)parent).getCenter() == node) ((BorderPane)parent).setCenter(replacement);
    else if (parent instanceof Pane) {
      Pane pane = (Pane)parent;
      if (parent instanceof GridPane) {
        // The replacement takes the node's cell; absent indices count as 0 and absent spans as 1.
        GridPane.setConstraints(replacement, GridPane.getColumnIndex(node) == null ? 0 : GridPane.getColumnIndex(node),
            GridPane.getRowIndex(node) == null ? 0 : GridPane.getRowIndex(node),
            GridPane.getColumnSpan(node) == null ? 1 : GridPane.getColumnSpan(node),
            GridPane.getRowSpan(node) == null ? 1 : GridPane.getRowSpan(node));
      }
      pane.getChildren().set(pane.getChildren().indexOf(node), replacement);
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Saving and restoring

  /**
   * The items and the selected index, each item saved by its factory. An item floating in its own
   * window is saved with the items of this station, where it returns.
   */
  public String toJSON()
  {
    // Output has the form {"items":[{"factory":...,"title":...,"settings":{...}}],"selected":n}.
    return toJSONObject().toString();
  }

  JSONObject toJSONObject()
  {
    JSONObject obj = new JSONObject();
    JSONArray items = new JSONArray();
    PanelFactoryRegistry registry = getFactories();
    List<Tab> saved = new ArrayList<>(tabs.getTabs());
    // Items floating in windows are appended after this station's tabs, so they are restored here.
    for (DockStation f : floats) saved.addAll(f.tabs.getTabs());
    for (Tab tab : saved) {
      DockItem item = (DockItem)tab.getUserData();
      DockFactory factory = registry == null ? null : registry.get(item.getFactoryName());
      // Items without a registry or a registered factory are left out of the output.
      if (factory == null) continue;
      String settings = factory.toJson(item);
      JSONObject o = new JSONObject();
      o.put("factory", item.getFactoryName());
      o.put("title", item.getTitle());
      // Settings are stored as a JSON object; a null or blank factory result becomes an empty
      // object.
      o.put("settings", settings == null || settings.isBlank() ? new JSONObject() : new JSONObject(settings));
      // The index is taken before the put, so it counts only the items written; it is absent when
      // nothing is selected.
      if (tab == tabs.getSelectionModel().getSelectedItem()) obj.put("selected", items.length());
      items.put(o);
    }
    obj.put("items", items);
    return obj;
  }

  /** Replaces the items with the ones saved; items whose factory gives none are left out. */
  public void fromJSON(JSONObject obj)
  {
    if (obj == null) return;
    // The current items, floating ones included, are closed before any new one is built.
    destroy();
    PanelFactoryRegistry registry = getFactories();
    JSONArray items = obj.optJSONArray("items");
    // Defaults to the first entry when the key is absent.
    int selected = obj.optInt("selected", 0);
    DockItem toSelect = null;
    for (int i = 0; items != null && i < items.length(); i++) {
      JSONObject o = items.getJSONObject(i);
      DockFactory factory = registry == null ? null : registry.get(o.optString("factory", null));
      if (factory == null) continue;
      DockItem item = factory.fromJson(o.optJSONObject("settings") == null ? new JSONObject() : o.getJSONObject("settings"));
      if (item == null) continue;
      restored(item, o.optString("factory", null), o.optString("title", null));
      // The index i counts every saved entry, built or not; the first built item is kept as a
      // fallback when the selected one is not built.
      if (i == selected || toSelect == null) toSelect = item;
    }
    if (toSelect != null) select(toSelect);
  }

  /** Replaces the items with the ones of the element's item children, built by their factories. */
  public void fromXML(Element e)
  {
    if (e == null) return;
    destroy();
    PanelFactoryRegistry registry = getFactories();
    // A missing attribute reads as an empty string, which parseInt turns into 0.
    int selected = parseInt(e.getAttribute("selected"));
    DockItem toSelect = null;
    int i = 0;
    for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      // Only child elements named item are read, and only they advance the index.
      if (!(n instanceof Element) || !"item".equals(((Element)n).getTagName())) continue;
      Element itemE = (Element)n;
      DockFactory factory = registry == null ? null : registry.get(itemE.getAttribute("factory"));
      DockItem item = factory == null ? null : factory.fromXml(itemE);
      if (item != null) {
        restored(item, itemE.getAttribute("factory"), itemE.getAttribute("title"));
        if (i == selected || toSelect == null) toSelect = item;
      }
      i++;
    }
    if (toSelect != null) select(toSelect);
  }

  private void restored(DockItem item, String factory, String title)
  {
    // A name or title the factory already set takes precedence over the saved one.
    if (item.getFactoryName() == null) item.setFactoryName(factory);
    if (title != null && !title.isEmpty() && item.getTitle().isEmpty()) item.setTitle(title);
    addPanel(item);
  }

  static int parseInt(String s)
  {
    try {
      // Surrounding spaces are trimmed, so " 2 " gives 2; null, empty or non-numeric text gives 0.
      return s == null || s.isEmpty() ? 0 : Integer.parseInt(s.trim());
    }
    catch (NumberFormatException e) {
      return 0;
    }
  }
}
