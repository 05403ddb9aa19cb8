/*
 * A stack pane holding one layout root of nested split panes and other parents whose leaves are
 * dock stations. getStations walks that tree on every call, so there is no separate station list
 * to keep in step. setRootNode swaps the root and hands each station the page, the current
 * decoration and the owning pane's configuration. Maximizing takes one station out of the tree and
 * puts it on top of the stack, with a placeholder region in its place; a new root first undoes any
 * maximization. Changes to showTabs and decorated are pushed to every station found at the time.
 */
package com.melsanex.common.ui.dock;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

/**
 * A page of a dock pane: stations laid out in a root node, split panes and grids of stations. The
 * page shows as a tab of the pane, and saves its layout with the items of its stations.
 */
public class StationPage extends StackPane
{
  private final DockPane pane;
  private final StringProperty name = new SimpleStringProperty(this, "name", "");
  private final BooleanProperty showTabs = new SimpleBooleanProperty(this, "showTabs", true);
  private final BooleanProperty showReplay = new SimpleBooleanProperty(this, "showReplay", false);
  private Node rootNode;
  private DockStation maximized;
  private final Region placeholder = new Region();
  /**
   * Kept so that stations arriving through setRootNode get the header visibility last given to
   * setDecorated.
   */
  private boolean decorated = true;

  public StationPage(DockPane pane, String name)
  {
    this.pane = pane;
    setName(name);
    getStyleClass().add("station-page");
    // The listener walks the current layout, so only the stations present when the setting flips
    // are told.
    showTabs.addListener((o, old, val) -> {
      for (DockStation s : getStations()) s.pageShowTabsChanged();
    });
  }

  public DockPane getPane()
  {
    return pane;
  }

  public String getName()
  {
    return name.get();
  }

  public void setName(String text)
  {
    name.set(text == null ? "" : text);
  }

  public StringProperty nameProperty()
  {
    return name;
  }

  /** Whether the stations of the page show their tabs. */
  public BooleanProperty showTabsProperty()
  {
    return showTabs;
  }

  /** Whether the page shows its content in replay mode. */
  public BooleanProperty showReplayProperty()
  {
    return showReplay;
  }

  public Node getRootNode()
  {
    return rootNode;
  }

  /** Lays the page out in the node; its stations belong to the page from now on. */
  public void setRootNode(Node node)
  {
    // Restoring first puts a maximized station back into the old layout, so it is not left on top
    // of the new root and is no longer counted by getStations.
    if (maximized != null) toggleMaximized(maximized);
    getChildren().remove(rootNode);
    rootNode = node;
    // Index 0 puts the root at the bottom of the stack, under anything else the page holds.
    if (node != null) getChildren().add(0, node);
    for (DockStation s : getStations()) {
      s.setPage(this);
      s.setDecorated(decorated);
      // A page without a pane still takes over its stations but leaves them unconfigured.
      if (pane != null) pane.configure(s);
    }
  }

  /** The stations of the layout, in order; the stations inside dock items are not counted. */
  public List<DockStation> getStations()
  {
    List<DockStation> list = new ArrayList<>();
    collect(rootNode, list);
    // A maximized station sits outside the root's tree, so it is appended last; the placeholder in
    // its place is a plain region and is not counted.
    if (maximized != null && !list.contains(maximized)) list.add(maximized);
    return list;
  }

  private static void collect(Node node, List<DockStation> list)
  {
    if (node == null) return;
    // A station is a leaf of the walk: recursion stops there, so stations nested inside a
    // station's own children are not collected.
    if (node instanceof DockStation) {
      list.add((DockStation)node);
      return;
    }
    // Split panes are read through getItems, which holds their content, and not through their
    // child list, which holds the skin's nodes.
    if (node instanceof SplitPane) {
      for (Node n : ((SplitPane)node).getItems()) collect(n, list);
    }
    else if (node instanceof Parent) {
      for (Node n : ((Parent)node).getChildrenUnmodifiable()) collect(n, list);
    }
  }

  /** The sites of every station of the page. */
  public List<DockSite> getSites()
  {
    List<DockSite> list = new ArrayList<>();
    for (DockStation s : getStations()) list.addAll(s.getSites());
    return list;
  }

  /**
   * The station that new content goes to: the one holding the pane's selected site when it is on
   * this page, else the first station.
   */
  public DockStation getDefaultStation()
  {
    List<DockStation> stations = getStations();
    DockSite site = pane == null ? null : pane.getSelectedSite();
    // When the selected site belongs to a station of another page, the first station of this page
    // is the default.
    if (site != null && stations.contains(site.getStation())) return site.getStation();
    return stations.isEmpty() ? null : stations.get(0);
  }

  public void selectNext()
  {
    step(1);
  }

  public void selectPrevious()
  {
    step(-1);
  }

  /** Moves the selection to the next or previous station of the page. */
  private void step(int d)
  {
    List<DockStation> stations = getStations();
    if (stations.isEmpty()) return;
    int i = stations.indexOf(getDefaultStation());
    // Adding the size before the second modulo makes the index wrap both ways: with 3 stations and
    // the default at 0, a step of -1 gives ((0 - 1) % 3 + 3) % 3 = 2, and a step of 1 from 2 gives
    // 0.
    DockStation next = stations.get(((i + d) % stations.size() + stations.size()) % stations.size());
    // Only the chosen station stays active; every other station of the page is made inactive.
    for (DockStation s : stations) s.setActive(s == next);
    // Focus goes through the pane to the station's selected site when it has one; otherwise the
    // station itself takes the focus.
    if (next.getSelectedSite() != null && pane != null) pane.focusSite(next.getSelectedSite());
    else next.requestFocus();
  }

  /** Shows or hides the station headers of the page. */
  public void setDecorated(boolean b)
  {
    decorated = b;
    for (DockStation s : getStations()) s.setDecorated(b);
  }

  boolean isMaximized(DockStation station)
  {
    return maximized == station;
  }

  /** Lets the station fill the page, or puts it back in its place in the layout. */
  void toggleMaximized(DockStation station)
  {
    // Only one station can be maximized: any call while one is maximized restores that one,
    // whatever station it names.
    if (maximized == null) {
      maximized = station;
      // The placeholder stands for the station when the layout is saved.
      placeholder.setUserData(station);
      DockStation.replace(station, placeholder, null);
      // The layout behind the station is hidden while the station fills the page.
      getChildren().forEach(n -> n.setVisible(false));
      // Added last, the station lies above the hidden layout in the stack and is the only visible
      // child.
      getChildren().add(station);
    }
    else {
      DockStation s = maximized;
      // Clearing the field before the layout changes means getStations no longer appends the
      // station while it is being put back.
      maximized = null;
      getChildren().remove(s);
      // The station has left the stack before the layout is shown again and before it goes back in
      // place of the placeholder.
      getChildren().forEach(n -> n.setVisible(true));
      DockStation.replace(placeholder, s, null);
    }
  }

  /** Destroys the items of every station of the page. */
  public void destroy()
  {
    // Goes through getStations, so a maximized station is destroyed too.
    for (DockStation s : getStations()) s.destroy();
  }
}
