package com.melsanex.platform.ui.console.dock;

public class OptimizerPanel extends BasePanel
{
  public OptimizerPanel() { super(null); }
}
