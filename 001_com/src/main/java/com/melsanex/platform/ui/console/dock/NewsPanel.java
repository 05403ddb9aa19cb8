package com.melsanex.platform.ui.console.dock;

public class NewsPanel extends BasePanel
{
  public NewsPanel() { super(null); }
}
