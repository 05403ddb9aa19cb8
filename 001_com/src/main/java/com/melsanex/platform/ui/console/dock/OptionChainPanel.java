package com.melsanex.platform.ui.console.dock;

public class OptionChainPanel extends BasePanel
{
  public OptionChainPanel() { super(null); }
}
