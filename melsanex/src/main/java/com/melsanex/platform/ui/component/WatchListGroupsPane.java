/*
 * Lays out a quote sheet's groups one under another, each as a name label followed by a
 * WatchListPane of its tickers. The panes are kept in creation order. When a pane selects a ticker
 * it calls deselectOthers, which clears the others so that at most one ticker is selected across
 * all groups, and then has the view refresh its linked ticker. destroy releases every pane.
 */
package com.melsanex.platform.ui.component;

import com.melsanex.platform.databean.GroupInfo;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.ui.watchlist.WatchListView;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * The quote board of a quote sheet: for each group its name over a grid of its ticker cards. One
 * ticker is selected across all the groups; selecting it links it through the view.
 */
public class WatchListGroupsPane extends VBox
{
  private final WatchListView view;
  /**
   * Same order as the watch list's groups; children alternate a title label and its pane.
   */
  private final List<WatchListPane> panes = new ArrayList<>();

  public WatchListGroupsPane(WatchListView view)
  {
    super(4);
    this.view = view;
    for (GroupInfo group : view.getWatchList().getGroups()) {
      Label title = new Label(group.getName());
      title.getStyleClass().add("group-label");
      WatchListPane pane = new WatchListPane(this, view, group);
      panes.add(pane);
      getChildren().addAll(title, pane);
    }
  }

  /** Clears the selection of the other groups, so the pane's ticker is the one selected. */
  void deselectOthers(WatchListPane selected)
  {
    // The calling pane's own selection is left as it is.
    for (WatchListPane p : panes)
      if (p != selected) p.setTicker(null);
    // Runs after the others are cleared, so the view sees only the new selection.
    view.refreshLinkedTicker();
  }

  /** The selected ticker, or null when no group has one. */
  public LiveTicker getSelectedTicker()
  {
    // Returns the first selected ticker in group order; deselectOthers keeps it the only one.
    for (WatchListPane p : panes)
      if (p.getTicker() != null) return p.getTicker();
    return null;
  }

  public void destroy()
  {
    // Each pane is destroyed before the lists are cleared, so none keeps following its tickers.
    for (WatchListPane p : panes) p.destroy();
    panes.clear();
    getChildren().clear();
  }
}
