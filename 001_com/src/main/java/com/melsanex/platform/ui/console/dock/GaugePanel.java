package com.melsanex.platform.ui.console.dock;

public class GaugePanel extends BasePanel
{
  public GaugePanel() { super(null); }
}
