/*
 * Dock panel that pairs its shown content with a DomPanelState supplied at construction and never
 * replaced; getDataSource hands that same state back to callers.
 */
package com.melsanex.platform.ui.console.dock;

import app.dom.DomPanelState;

import javafx.scene.Node;

/**
 * A dock panel that shows market data for a trading state, such as an order entry surface. A
 * window that holds it trades through that state (its data source).
 */
public class MarketDataPanel extends BasePanel
{
  private final DomPanelState dataSource;

  public MarketDataPanel(String titleKey, Node content, DomPanelState dataSource)
  {
    super(titleKey, content);
    this.dataSource = dataSource;
  }

  public DomPanelState getDataSource()
  {
    return dataSource;
  }
}
