/*
 * Copies a console page's name and active chart once, at construction, so later changes to the
 * page aren't seen here.
 */
package chart;

import com.melsanex.platform.ui.console.dock.OrderFlowPage;

/**
 * What a console page is at the time it is asked: its name and the chart it shows.
 */
public class PageInfo {
  private final String name;
  private final DockPage activeChart;

  public PageInfo(OrderFlowPage page) {
    this.name = page.getName();
    this.activeChart = page.getActiveChart();
  }
}
