package com.melsanex.platform.ui.console.dock;

public class ScannerPanel extends BasePanel
{
  public ScannerPanel() { super(null); }
}
