package com.melsanex.common.ui.dock;

import javafx.scene.Node;

/**
 * A place in a dock station that shows one piece of content, as a tab of the station.
 */
public interface DockSite
{
  /** The node shown in the site. */
  Node getContent();

  /** The station that holds the site, or null when it is not docked. */
  DockStation getStation();
}
