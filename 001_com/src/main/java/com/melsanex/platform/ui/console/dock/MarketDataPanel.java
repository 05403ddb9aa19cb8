package com.melsanex.platform.ui.console.dock;

public class MarketDataPanel extends BasePanel
{
  public MarketDataPanel() { super(null); }
}
