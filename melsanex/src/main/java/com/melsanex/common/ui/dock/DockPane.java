/*
 * A BorderPane whose centre is a TabPane with one tab per StationPage; each page holds a tree of
 * SplitPanes, DockGrids and DockStations. Two listeners keep page and the selected tab in step,
 * and selectedSite follows the current page's station selections through fireSiteChanged. The grid
 * settings are static and so shared by every pane, while tab side, tab icons and editability
 * belong to each pane and reach its stations through configure. Saving walks each page's tree into
 * JSON; restoring clears the pane first and rebuilds the tree with createPage and createStation,
 * which subclasses may override.
 */
package com.melsanex.common.ui.dock;

import com.melsanex.common.Enums.TabLocation;
import com.melsanex.common.util.Persistable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Orientation;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * The docking area of a window: pages shown as tabs, each laying out stations of dock items. It
 * tracks the selected site over all stations, tells its site listeners of changes, and saves the
 * whole layout as JSON (read back by fromJSON; layouts saved as XML are read by loadXML). Items
 * are saved and built again by the factories of its registry.
 */
public class DockPane extends BorderPane implements Persistable
{
  /**
   * Shared by every DockPane and DockGrid; a change reaches a grid only when its updateSettings
   * next runs.
   */
  private static boolean floatingGrid = false, snapGrid = true;
  private static int gridSpacing = 4;

  private final TabPane pageTabs = new TabPane();
  private final ObjectProperty<StationPage> page = new SimpleObjectProperty<>(this, "page");
  private final ObjectProperty<DockItem> selectedSite = new SimpleObjectProperty<>(this, "selectedSite");
  /**
   * Copy-on-write, so a listener can add listeners while being notified without disturbing the
   * loop.
   */
  private final List<SiteListener> siteListeners = new CopyOnWriteArrayList<>();
  private PanelFactoryRegistry factories;
  private boolean editable = true, tabIcons;
  private Side tabSide = Side.TOP;
  private Pane hostPane;

  public DockPane()
  {
    getStyleClass().add("dock-pane");
    pageTabs.getStyleClass().add("dock-pages");
    pageTabs.setSide(Side.BOTTOM);
    setCenter(pageTabs);
    // A tab's content is always the StationPage that addPage put there; a null tab, once the last
    // page is gone, clears page.
    pageTabs.getSelectionModel().selectedItemProperty().addListener((o, old, tab) -> page.set(tab == null ? null : (StationPage)tab.getContent()));
    page.addListener((o, old, p) -> {
      // A page with no tab here is ignored. Selecting a tab that is already selected fires no
      // change, which keeps the two listeners from calling each other without end.
      if (p != null && findTab(p) != null) pageTabs.getSelectionModel().select(findTab(p));
    });
  }

  // ---------------------------------------------------------------------------------------------
  // Settings

  public static void setFloatingGrid(boolean b)
  {
    floatingGrid = b;
  }

  public static boolean isFloatingGrid()
  {
    return floatingGrid;
  }

  public static void setSnapGrid(boolean b)
  {
    snapGrid = b;
  }

  public static boolean isSnapGrid()
  {
    return snapGrid;
  }

  public static void setGridSpacing(int spacing)
  {
    gridSpacing = spacing;
  }

  public static int getGridSpacing()
  {
    return gridSpacing;
  }

  /** The side of the stations' tabs. */
  public void setTabLocation(TabLocation loc)
  {
    // TabLocation is matched to Side by enum name, ignoring case, and a name with no Side of that
    // name falls back to the default. Stations already shown change now, and configure gives later
    // ones the same side.
    tabSide = toSide(loc, Side.TOP);
    for (DockStation s : getStations()) s.setTabSide(tabSide);
  }

  /** The side of the page tabs. */
  public void setPageLocation(TabLocation loc)
  {
    pageTabs.setSide(toSide(loc, Side.BOTTOM));
  }

  private static Side toSide(TabLocation loc, Side dflt)
  {
    if (loc == null) return dflt;
    for (Side s : Side.values()) {
      if (s.name().equalsIgnoreCase(loc.name())) return s;
    }
    return dflt;
  }

  /** Whether the tabs show the items' icons. */
  public void setTabIcons(boolean b)
  {
    tabIcons = b;
    for (DockStation s : getStations()) s.refreshTabs();
  }

  public boolean isTabIcons()
  {
    return tabIcons;
  }

  /** A pane that isn't editable keeps its layout: items are not closed, moved, floated or split. */
  public void setEditable(boolean b)
  {
    editable = b;
    // Page tabs get a close button only while editable; addPage gives new tabs the same setting.
    for (Tab tab : pageTabs.getTabs()) tab.setClosable(b);
  }

  public boolean isEditable()
  {
    return editable;
  }

  /** The pane of the window that holds this dock pane; floating windows are owned by its window. */
  public void setHostPane(Pane host)
  {
    this.hostPane = host;
  }

  public Pane getHostPane()
  {
    return hostPane;
  }

  /** Shows the node beside the pages, or nothing for null. */
  public void setComponentsPane(Node node)
  {
    setRight(node);
  }

  public void setFactories(PanelFactoryRegistry factories)
  {
    this.factories = factories;
  }

  public PanelFactoryRegistry getFactories()
  {
    return factories;
  }

  /** Gives a station of a page the pane's settings. */
  void configure(DockStation station)
  {
    station.setTabSide(tabSide);
    station.refreshTabs();
  }

  // ---------------------------------------------------------------------------------------------
  // Pages

  public ObjectProperty<StationPage> pageProperty()
  {
    return page;
  }

  public StationPage getCurrentPage()
  {
    return page.get();
  }

  public List<StationPage> getPages()
  {
    List<StationPage> list = new ArrayList<>();
    for (Tab tab : pageTabs.getTabs()) list.add((StationPage)tab.getContent());
    return list;
  }

  public void addPage(StationPage p)
  {
    // A page already in a tab is ignored, so each page is added only once.
    if (p == null || findTab(p) != null) return;
    Tab tab = new Tab();
    // The tab text is bound, so renaming the page renames its tab.
    tab.textProperty().bind(p.nameProperty());
    tab.setContent(p);
    tab.setClosable(editable);
    tab.setOnCloseRequest(e -> {
      // The close request is always consumed so the TabPane never removes the tab itself;
      // removePage takes the tab away and also destroys the page's items.
      e.consume();
      if (editable) removePage(p);
    });
    pageTabs.getTabs().add(tab);
    // Only stations already in the page are configured here; stations built later come from
    // createStation, which configures them itself.
    for (DockStation s : p.getStations()) configure(s);
  }

  public void addPages(List<? extends StationPage> pages)
  {
    for (StationPage p : pages) addPage(p);
  }

  /** Replaces the pages with the given ones. */
  public void setPages(List<? extends StationPage> pages)
  {
    clear();
    addPages(pages);
  }

  public void selectPage(StationPage p)
  {
    Tab tab = findTab(p);
    if (tab != null) pageTabs.getSelectionModel().select(tab);
  }

  public void nextPage()
  {
    stepPage(1);
  }

  public void previousPage()
  {
    stepPage(-1);
  }

  private void stepPage(int d)
  {
    int n = pageTabs.getTabs().size();
    if (n == 0) return;
    int i = pageTabs.getSelectionModel().getSelectedIndex();
    // Steps wrap both ways: with 3 pages, stepping -1 from index 0 gives ((0 - 1) % 3 + 3) % 3 =
    // 2; with no selection, index -1, stepping 1 selects index 0.
    pageTabs.getSelectionModel().select(((i + d) % n + n) % n);
  }

  /** Adds a page with one empty station and shows it. */
  public void newPage()
  {
    // The name counts the pages, so after a page is removed a new page can repeat an existing
    // name.
    StationPage p = createPage("Page " + (pageTabs.getTabs().size() + 1));
    p.setRootNode(createStation());
    addPage(p);
    selectPage(p);
  }

  /** Removes the page and destroys its items. */
  public void removePage(StationPage p)
  {
    Tab tab = findTab(p);
    if (tab == null) return;
    // The tab is removed before the page is destroyed, so the selection moves to another page
    // first.
    pageTabs.getTabs().remove(tab);
    p.destroy();
  }

  /** Removes every page and destroys their items. */
  public void clear()
  {
    // getPages builds a new list, so pages can be removed while it is walked.
    for (StationPage p : getPages()) removePage(p);
    // The selected site went with its page, so the selection is cleared.
    selectedSite.set(null);
  }

  /**
   * Lets the user lay the page out again, in one station, two side by side, two stacked or a grid
   * of four; the items of its stations are shared out over the new stations in turn.
   */
  public void showLayouts(StationPage p)
  {
    if (p == null) return;
    String[] choices = { "1", "2 | 2", "2 / 2", "2 x 2" };
    ChoiceDialog<String> dlg = new ChoiceDialog<>(choices[0], choices);
    dlg.setHeaderText(null);
    dlg.showAndWait().ifPresent(choice -> {
      List<DockItem> items = new ArrayList<>();
      // Every site of the page is cast to DockItem; the items are listed before the new stations
      // exist.
      for (DockSite s : p.getSites()) items.add((DockItem)s);
      List<DockStation> stations = new ArrayList<>();
      // "1" gives one station, "2 x 2" four in a grid, and either split two.
      int n = choice.equals("1") ? 1 : choice.equals("2 x 2") ? 4 : 2;
      for (int i = 0; i < n; i++) stations.add(createStation());
      Node root;
      if (n == 1) root = stations.get(0);
      else if (n == 4) {
        DockGrid grid = new DockGrid();
        // Station i goes to column i % 2 and row i / 2: stations 0 and 1 form the top row, 2 and 3
        // the bottom row.
        for (int i = 0; i < 4; i++) grid.add(stations.get(i), i % 2, i / 2);
        grid.updateSettings();
        root = grid;
      }
      else {
        SplitPane split = new SplitPane(stations.toArray(new Node[0]));
        // "2 / 2" stacks the two stations in a vertical split; "2 | 2" puts them side by side.
        split.setOrientation(choice.equals("2 / 2") ? Orientation.VERTICAL : Orientation.HORIZONTAL);
        root = split;
      }
      // Items are dealt in turn: with 5 items and 2 stations, items 0, 2 and 4 go to the first
      // station and 1 and 3 to the second.
      for (int i = 0; i < items.size(); i++) DockStation.move(items.get(i), stations.get(i % n));
      // The new tree replaces the old one only after every item has moved out of the old stations.
      p.setRootNode(root);
    });
  }

  /** A new page of the pane; subclasses give their own kind. */
  protected StationPage createPage(String name)
  {
    return new StationPage(this, name);
  }

  /** A new station of the pane; subclasses give their own kind. */
  protected DockStation createStation()
  {
    DockStation s = new DockStation();
    // Every station made here gets this pane's tab side and tabs before it is placed in a page.
    configure(s);
    return s;
  }

  private Tab findTab(StationPage p)
  {
    for (Tab tab : pageTabs.getTabs()) {
      // Pages are compared by identity, not by equals.
      if (tab.getContent() == p) return tab;
    }
    return null;
  }

  // ---------------------------------------------------------------------------------------------
  // Stations and sites

  /** The stations of every page. */
  public List<DockStation> getStations()
  {
    List<DockStation> list = new ArrayList<>();
    for (StationPage p : getPages()) list.addAll(p.getStations());
    return list;
  }

  /** The sites of every page. */
  public List<DockSite> getAllSites()
  {
    List<DockSite> list = new ArrayList<>();
    for (StationPage p : getPages()) list.addAll(p.getSites());
    return list;
  }

  public DockStation getStation(DockSite site)
  {
    return site == null ? null : site.getStation();
  }

  /** The page whose stations hold the site, or null. */
  public StationPage getPage(DockSite site)
  {
    if (site == null) return null;
    for (StationPage p : getPages()) {
      // The page is found through the site's station; a site in no station, or in a station on
      // none of these pages, gives null.
      if (p.getStations().contains(site.getStation())) return p;
    }
    return null;
  }

  /** The site whose content is the node or holds it, or null. */
  public DockSite findSite(Node node)
  {
    List<DockSite> sites = getAllSites();
    // Walks up from the node, testing every site at each level, so the innermost site whose
    // content holds the node wins.
    for (Node n = node; n != null; n = n.getParent()) {
      for (DockSite s : sites) {
        if (s.getContent() == n) return s;
      }
    }
    return null;
  }

  public DockItem getSelectedSite()
  {
    return selectedSite.get();
  }

  public ObjectProperty<DockItem> selectedSiteProperty()
  {
    return selectedSite;
  }

  void setSelectedSite(DockItem site)
  {
    selectedSite.set(site);
  }

  /** Shows the site's page, selects the site in its station and gives its content the focus. */
  public void focusSite(DockSite site)
  {
    if (site == null || site.getStation() == null) return;
    StationPage p = getPage(site);
    if (p != null) selectPage(p);
    site.getStation().select(site);
    // Only a DockItem can become the pane's selection, since the property holds DockItems.
    if (site instanceof DockItem) selectedSite.set((DockItem)site);
    if (site.getContent() != null) site.getContent().requestFocus();
  }

  public void addSiteListener(SiteListener l)
  {
    siteListeners.add(l);
  }

  void fireSiteChanged(DockItem site)
  {
    // A station's selection becomes the pane's selection when the station is on the current page.
    if (site != null && site.getStation() != null && site.getStation().getSelectedSite() == site && getPage(site) == getCurrentPage())
      selectedSite.set(site);
    // A site that has left its station stops being the pane's selection.
    if (site != null && site.getStation() == null && selectedSite.get() == site) selectedSite.set(null);
    // Listeners hear of every call, whether or not the selection moved; the site passed may be
    // null.
    for (SiteListener l : siteListeners) l.siteChanged(site);
  }

  /** Destroys the items of every page. */
  public void destroy()
  {
    for (StationPage p : getPages()) p.destroy();
  }

  // ---------------------------------------------------------------------------------------------
  // Saving and restoring

  /** The layout of every page with the settings of its items, as JSON text. */
  public String toJSON()
  {
    JSONObject obj = new JSONObject();
    JSONArray pages = new JSONArray();
    for (StationPage p : getPages()) {
      JSONObject po = new JSONObject();
      po.put("name", p.getName());
      po.put("showTabs", p.showTabsProperty().get());
      po.put("showReplay", p.showReplayProperty().get());
      // A page without a root is saved without "root"; restoring gives such a page one new empty
      // station.
      if (p.getRootNode() != null) po.put("root", nodeToJSON(p.getRootNode()));
      pages.put(po);
    }
    obj.put("pages", pages);
    // The selected page is saved by index, which is -1 when none is selected.
    obj.put("selected", pageTabs.getSelectionModel().getSelectedIndex());
    return obj.toString();
  }

  private JSONObject nodeToJSON(Node node)
  {
    JSONObject obj = new JSONObject();
    // A maximized station is saved in its place in the layout, where its placeholder stands.
    if (node.getUserData() instanceof DockStation) node = (Node)node.getUserData();
    if (node instanceof DockStation) {
      obj.put("type", "station");
      obj.put("station", ((DockStation)node).toJSONObject());
    }
    else if (node instanceof SplitPane) {
      SplitPane sp = (SplitPane)node;
      obj.put("type", "split");
      obj.put("vertical", sp.getOrientation() == Orientation.VERTICAL);
      JSONArray children = new JSONArray();
      for (Node n : sp.getItems()) children.put(nodeToJSON(n));
      obj.put("children", children);
      JSONArray dividers = new JSONArray();
      // getDividerPositions has one entry fewer than the items: a split of three stations has two
      // dividers.
      for (double d : sp.getDividerPositions()) dividers.put(d);
      obj.put("dividers", dividers);
    }
    else if (node instanceof GridPane) {
      obj.put("type", "grid");
      JSONArray cells = new JSONArray();
      for (Node n : ((GridPane)node).getChildren()) {
        JSONObject cell = new JSONObject();
        // Unset grid constraints are written as their defaults, column and row 0 and span 1, so
        // every cell has all four fields.
        cell.put("col", GridPane.getColumnIndex(n) == null ? 0 : GridPane.getColumnIndex(n));
        cell.put("row", GridPane.getRowIndex(n) == null ? 0 : GridPane.getRowIndex(n));
        cell.put("colspan", GridPane.getColumnSpan(n) == null ? 1 : GridPane.getColumnSpan(n));
        cell.put("rowspan", GridPane.getRowSpan(n) == null ? 1 : GridPane.getRowSpan(n));
        cell.put("node", nodeToJSON(n));
        cells.put(cell);
      }
      obj.put("cells", cells);
    }
    else if (node instanceof Parent) {
      // Any other container is saved as the layout of the stations inside it, side by side.
      obj.put("type", "split");
      JSONArray children = new JSONArray();
      List<DockStation> stations = new ArrayList<>();
      // The container's own arrangement is lost: its stations come back as a horizontal split,
      // since "vertical" and "dividers" are not written.
      collectStations(node, stations);
      for (DockStation s : stations) children.put(nodeToJSON(s));
      obj.put("children", children);
    }
    return obj;
  }

  private static void collectStations(Node node, List<DockStation> list)
  {
    // Stations are collected depth first in child order, and the inside of a station is not
    // searched.
    if (node instanceof DockStation) list.add((DockStation)node);
    else if (node instanceof SplitPane) for (Node n : ((SplitPane)node).getItems()) collectStations(n, list);
    else if (node instanceof Parent) for (Node n : ((Parent)node).getChildrenUnmodifiable()) collectStations(n, list);
  }

  /** The layout as name-value pairs, the same fields toJSON writes. */
  @Override
  public List getNVPs()
  {
    // The layout is built as text and parsed again to list its top-level keys; each entry is the
    // quoted key, a colon and the value's JSON text.
    JSONObject obj = new JSONObject(toJSON());
    List<String> list = new ArrayList<>();
    for (String key : obj.keySet()) list.add(JSONObject.quote(key) + ":" + obj.get(key));
    return list;
  }

  /** Replaces the pages with the ones saved by toJSON. */
  @Override
  public void fromJSON(JSONObject obj)
  {
    // The pages shown now are destroyed before the saved ones are built.
    clear();
    JSONArray pages = obj.optJSONArray("pages");
    for (int i = 0; pages != null && i < pages.length(); i++) {
      JSONObject po = pages.getJSONObject(i);
      StationPage p = createPage(po.optString("name", ""));
      p.showTabsProperty().set(po.optBoolean("showTabs", true));
      p.showReplayProperty().set(po.optBoolean("showReplay", false));
      // The page joins the pane before its tree is built, so the stations made by nodeFromJSON
      // belong to a page that already has a tab.
      addPage(p);
      JSONObject root = po.optJSONObject("root");
      p.setRootNode(root == null ? createStation() : nodeFromJSON(root, p));
    }
    int selected = obj.optInt("selected", 0);
    // A saved index out of range, including -1, leaves the selection where adding the tabs put it.
    if (selected >= 0 && selected < pageTabs.getTabs().size()) pageTabs.getSelectionModel().select(selected);
    // The stations were filled before they joined the pane, so the pane takes the current page's
    // selection here.
    DockStation station = getCurrentPage() == null ? null : getCurrentPage().getDefaultStation();
    if (station != null) selectedSite.set(station.getSelectedSite());
  }

  private Node nodeFromJSON(JSONObject obj, StationPage p)
  {
    // A node without a type is read as a station, so anything that is neither split nor grid takes
    // the station path.
    String type = obj.optString("type", "station");
    if (type.equals("split")) {
      SplitPane sp = new SplitPane();
      sp.setOrientation(obj.optBoolean("vertical", false) ? Orientation.VERTICAL : Orientation.HORIZONTAL);
      JSONArray children = obj.optJSONArray("children");
      for (int i = 0; children != null && i < children.length(); i++) sp.getItems().add(nodeFromJSON(children.getJSONObject(i), p));
      JSONArray dividers = obj.optJSONArray("dividers");
      if (dividers != null) {
        double[] d = new double[dividers.length()];
        for (int i = 0; i < d.length; i++) d[i] = dividers.getDouble(i);
        // Positions are set after the children are added, so there are dividers for them to apply
        // to.
        sp.setDividerPositions(d);
      }
      return sp;
    }
    if (type.equals("grid")) {
      DockGrid grid = new DockGrid();
      JSONArray cells = obj.optJSONArray("cells");
      for (int i = 0; cells != null && i < cells.length(); i++) {
        JSONObject c = cells.getJSONObject(i);
        // A cell without "node" makes getJSONObject throw JSONException, which ends the whole
        // restore.
        grid.add(nodeFromJSON(c.getJSONObject("node"), p), c.optInt("col"), c.optInt("row"), c.optInt("colspan", 1), c.optInt("rowspan", 1));
      }
      // Constraints are built after every cell is placed, because their count comes from the
      // columns and rows the children reach.
      grid.updateSettings();
      return grid;
    }
    DockStation s = createStation();
    // The station is given its page before its items are read.
    s.setPage(p);
    s.fromJSON(obj.optJSONObject("station"));
    return s;
  }

  /**
   * Reads a layout saved as XML: page elements (attribute name) that hold split (attributes
   * vertical and dividers), grid (cell elements with col, row, colspan and rowspan) and station
   * elements, whose item elements name the factory that reads them. Unless adding, the pages
   * replace the ones shown.
   */
  public void loadXML(Element e, boolean add)
  {
    if (!add) clear();
    for (Element pe : children(e, "page")) {
      StationPage p = createPage(pe.getAttribute("name"));
      // A missing showTabs keeps the page's own default; any value other than "true", in any case,
      // reads as false.
      if (!pe.getAttribute("showTabs").isEmpty()) p.showTabsProperty().set(Boolean.parseBoolean(pe.getAttribute("showTabs")));
      addPage(p);
      List<Element> nodes = children(pe, null);
      // Only the first child element is the page's layout root; an empty page gets one empty
      // station.
      p.setRootNode(nodes.isEmpty() ? createStation() : nodeFromXML(nodes.get(0), p));
    }
    int selected = DockStation.parseInt(e.getAttribute("selected"));
    if (selected < pageTabs.getTabs().size()) pageTabs.getSelectionModel().select(selected);
  }

  private Node nodeFromXML(Element e, StationPage p)
  {
    switch (e.getTagName()) {
      case "split": {
        SplitPane sp = new SplitPane();
        sp.setOrientation(Boolean.parseBoolean(e.getAttribute("vertical")) ? Orientation.VERTICAL : Orientation.HORIZONTAL);
        for (Element c : children(e, null)) sp.getItems().add(nodeFromXML(c, p));
        // Dividers are a comma-separated list such as "0.3, 0.7"; an entry that isn't a number
        // throws NumberFormatException.
        String[] parts = e.getAttribute("dividers").isEmpty() ? new String[0] : e.getAttribute("dividers").split(",");
        double[] d = new double[parts.length];
        for (int i = 0; i < d.length; i++) d[i] = Double.parseDouble(parts[i].trim());
        // An empty list keeps the split's default divider positions.
        if (d.length > 0) sp.setDividerPositions(d);
        return sp;
      }
      case "grid": {
        DockGrid grid = new DockGrid();
        for (Element c : children(e, "cell")) {
          List<Element> inner = children(c, null);
          // A cell with no child element is skipped.
          if (inner.isEmpty()) continue;
          // Spans below 1 are raised to 1, so every cell takes at least one column and one row.
          grid.add(nodeFromXML(inner.get(0), p), DockStation.parseInt(c.getAttribute("col")), DockStation.parseInt(c.getAttribute("row")),
              Math.max(1, DockStation.parseInt(c.getAttribute("colspan"))), Math.max(1, DockStation.parseInt(c.getAttribute("rowspan"))));
        }
        grid.updateSettings();
        return grid;
      }
      default: {
        DockStation s = createStation();
        s.setPage(p);
        // Any tag other than split or grid, not only station, is read as a station.
        s.fromXML(e);
        return s;
      }
    }
  }

  /** The child elements with the tag, or all of them for null. */
  private static List<Element> children(Element e, String tag)
  {
    List<Element> list = new ArrayList<>();
    for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      // Only direct children are listed; text and comment nodes are skipped.
      if (n instanceof Element && (tag == null || tag.equals(((Element)n).getTagName()))) list.add((Element)n);
    }
    return list;
  }
}
