/*
 * A station page of the console, tagged with a page type and titled with the text for its name
 * key. It finds charts by scanning its sites and stations: chart sites are collected by type. The
 * active chart prefers the pane's selected site when that site belongs to this page, and otherwise
 * takes the first station whose selected tab is a chart. The station recorded by setStation is
 * kept apart from the layout; attach only makes a station the root node and does not record it.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.ui.dock.DockPane;
import com.melsanex.common.ui.dock.DockSite;
import com.melsanex.common.ui.dock.DockStation;
import com.melsanex.common.ui.dock.StationPage;
import com.melsanex.platform.common.Enums.PageType;

import chart.DockPage;
import chart.PageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the console: a kind of page (charts, account, options, ...) whose stations hold its
 * charts and panels. Its active chart is the selected chart of the page.
 */
public class OrderFlowPage extends StationPage
{
  private final PageType type;
  private DockStation station;

  /** The name is a text key; the page shows its text. */
  public OrderFlowPage(DockPane pane, PageType type, String name)
  {
    // The name key is turned into display text before it reaches the base page.
    super(pane, BasePanel.getText(name));
    this.type = type;
  }

  public PageType getType()
  {
    return type;
  }

  /** The station the page was built around. */
  public void setStation(DockStation station)
  {
    this.station = station;
  }

  public DockStation getStation()
  {
    return station;
  }

  /** Lays the page out in the single station. */
  public void attach(DockStation station)
  {
    setRootNode(station);
  }

  /** The chart sites of every station of the page. */
  public List<ChartDockable> getChartSites()
  {
    List<ChartDockable> list = new ArrayList<>();
    for (DockSite s : getSites())
      if (s instanceof ChartDockable) list.add((ChartDockable)s);
    return list;
  }

  /**
   * The chart of the pane's selected site when that is a chart of this page, else the first chart
   * shown by a station of the page; null when the page shows none.
   */
  public DockPage getActiveChart()
  {
    DockSite selected = getPane() == null ? null : getPane().getSelectedSite();
    // A chart selected in another page of the same pane fails the contains check, so the search
    // falls through to this page's stations.
    if (selected instanceof ChartDockable && getSites().contains(selected)) return ((ChartDockable)selected).getChart();
    for (DockStation s : getStations())
      if (s.getSelectedSite() instanceof ChartDockable) return ((ChartDockable)s.getSelectedSite()).getChart();
    return null;
  }

  /** True once the page is shown with its stations laid out. */
  public boolean isReady()
  {
    // Needs both a scene and at least one station; a page that is shown but has no stations is not
    // ready.
    return getScene() != null && !getStations().isEmpty();
  }

  public PageInfo getPageInfo()
  {
    // A new PageInfo is built on each call.
    return new PageInfo(this);
  }
}
