/*
 * A single-method callback that receives the dock site whose state changed.
 */
package com.melsanex.common.ui.dock;

/**
 * Told when a site of a dock pane is added, removed, moved or selected.
 */
@FunctionalInterface
public interface SiteListener
{
  void siteChanged(DockSite site);
}
