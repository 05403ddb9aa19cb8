/*
 * A GridPane whose gaps, maximum size and column and row constraints come from the static grid
 * settings of DockPane. The settings are read only when updateSettings runs, so it must be called
 * again after children are placed or the settings change; the call in the constructor, before any
 * child exists, builds no constraints.
 */
package com.melsanex.common.ui.dock;

import javafx.scene.Node;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;

/**
 * Lays the stations of a page out in the cells of a grid. It follows the grid settings of the dock
 * pane: the spacing between cells, cells snapped to equal shares of the page, and a floating grid
 * that keeps its own size instead of filling the page.
 */
public class DockGrid extends GridPane
{
  public DockGrid()
  {
    getStyleClass().add("dock-grid");
    updateSettings();
  }

  /** Applies the pane's current grid settings. */
  public void updateSettings()
  {
    setHgap(DockPane.getGridSpacing());
    setVgap(DockPane.getGridSpacing());
    // A floating grid is capped at its preferred size so it no longer grows to fill the page;
    // otherwise its maximum is unbounded.
    setMaxSize(DockPane.isFloatingGrid() ? Region.USE_PREF_SIZE : Double.MAX_VALUE, DockPane.isFloatingGrid() ? Region.USE_PREF_SIZE : Double.MAX_VALUE);
    getColumnConstraints().clear();
    getRowConstraints().clear();
    int cols = 0, rows = 0;
    for (Node n : getChildren()) {
      // The count is the furthest cell edge: a station at column 1 spanning 2 columns makes 3
      // columns.
      cols = Math.max(cols, index(GridPane.getColumnIndex(n)) + span(GridPane.getColumnSpan(n)));
      rows = Math.max(rows, index(GridPane.getRowIndex(n)) + span(GridPane.getRowSpan(n)));
    }
    for (int i = 0; i < cols; i++) {
      ColumnConstraints c = new ColumnConstraints();
      c.setHgrow(Priority.ALWAYS);
      // With snapping, each column takes an equal share, so 3 columns get 33.3% each; without it,
      // the spare space is shared out by Hgrow.
      if (DockPane.isSnapGrid()) c.setPercentWidth(100.0 / cols);
      getColumnConstraints().add(c);
    }
    for (int i = 0; i < rows; i++) {
      RowConstraints r = new RowConstraints();
      r.setVgrow(Priority.ALWAYS);
      if (DockPane.isSnapGrid()) r.setPercentHeight(100.0 / rows);
      getRowConstraints().add(r);
    }
  }

  private static int index(Integer i)
  {
    return i == null ? 0 : i;
  }

  private static int span(Integer i)
  {
    // A missing span, or one below 1, counts as 1.
    return i == null || i < 1 ? 1 : i;
  }
}
