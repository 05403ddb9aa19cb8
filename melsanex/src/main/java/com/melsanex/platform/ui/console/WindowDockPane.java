/*
 * Extends the dock pane for one DockableWindow. Its page factory makes chart-type order-flow pages
 * and its station factory makes tabbed stations with the new-tab actions.
 */
package com.melsanex.platform.ui.console;

import com.melsanex.common.ui.dock.DockStation;
import com.melsanex.common.ui.dock.StationPage;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.ui.console.dock.OrderFlowPage;
import com.melsanex.platform.ui.console.dock.TabbedStation;

/**
 * The dock pane of a console: its pages are order-flow pages and its stations tabbed stations,
 * which open new tabs on the window's actions.
 */
public class WindowDockPane extends com.melsanex.common.ui.dock.DockPane
{
  private final DockableWindow window;

  public WindowDockPane(DockableWindow window)
  {
    this.window = window;
  }

  public DockableWindow getWindow()
  {
    return window;
  }

  @Override
  protected StationPage createPage(String name)
  {
    // Every page is a chart-type order-flow page with the given name.
    return new OrderFlowPage(this, Enums.PageType.CHART, name);
  }

  @Override
  protected DockStation createStation()
  {
    // The station is initialized here, before it is returned to the dock pane.
    TabbedStation s = new TabbedStation(Enums.Action.NEW_TAB_ACTIONS);
    s.initialize();
    return s;
  }
}
