/*
 * Base class for figures on a chart that tells which user actions apply to them; every action
 * defaults to allowed, and a subclass turns one off by overriding its is... method. getTargetPoint
 * derives an aim point for attached alerts from the current bounds, so it follows the figure as it
 * moves or resizes.
 */
package com.melsanex.platform.ui.draw.component;

import com.melsanex.platform.ui.draw.Figure;
import com.melsanex.platform.ui.draw.Graph;

import java.awt.geom.Point2D;

/**
 * A figure drawn on a chart. Alerts can be attached to it and aimed at one of its points; what
 * the user may do with it (copy, lock, resize, share, save, keep in templates) is told by the
 * is... methods, which a component that does not allow it overrides.
 */
public class ChartComponent extends Figure
{
  public ChartComponent(Graph graph)
  {
    super(graph);
  }

  public boolean isCopyable() { return true; }
  public boolean isLockable() { return true; }
  public boolean isResizable() { return true; }
  public boolean isShareable() { return true; }
  public boolean isSavable() { return true; }
  public boolean isTemplatable() { return true; }

  /** Whether the component has points the user can grab to reshape it. */
  protected boolean hasAnchorPoints() { return isResizable(); }

  /**
   * The point an alert attached to this component is aimed at: "top", "bottom", "left" or
   * "right" picks the middle of that edge, anything else the centre. Null while the component is
   * hidden.
   */
  public Point2D getTargetPoint(String option)
  {
    // Callers get null for a hidden component and must handle it.
    if (!isVisible()) return null;
    // Starts at the centre and moves one coordinate only: "top" on bounds 100 wide at x 0 and 20
    // high at y 10 gives (50, 10).
    double x = getBounds().getCenterX(), y = getBounds().getCenterY();
    if ("top".equalsIgnoreCase(option)) y = getTop();
    else if ("bottom".equalsIgnoreCase(option)) y = getBottom();
    else if ("left".equalsIgnoreCase(option)) x = getLeft();
    else if ("right".equalsIgnoreCase(option)) x = getRight();
    return new Point2D.Double(x, y);
  }
}
