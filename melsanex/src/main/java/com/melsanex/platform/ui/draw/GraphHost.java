package com.melsanex.platform.ui.draw;

import javafx.geometry.Point2D;

/**
 * A node on screen that shows a graph. Drag and drop finds it under the pointer and turns screen
 * coordinates into the graph's own.
 */
public interface GraphHost
{
  /** The graph shown by this host. */
  Object getContent();

  /** Turns screen coordinates into the coordinates of the host, which are those of the graph. */
  Point2D screenToLocal(double screenX, double screenY);
}
