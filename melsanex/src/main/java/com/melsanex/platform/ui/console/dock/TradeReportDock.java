/*
 * A single callback, updateTitle, that an implementing dock item answers by refreshing its title.
 */
package com.melsanex.platform.ui.console.dock;

/**
 * The dock item that shows a trade report; the report tells it when the selected account or
 * instrument changes, so that it can retitle itself.
 */
public interface TradeReportDock
{
  void updateTitle();
}
