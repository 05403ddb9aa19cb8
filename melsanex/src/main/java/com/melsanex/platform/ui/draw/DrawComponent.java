/*
 * Holds the position, size and visibility of one painted piece of a chart, and a reference to the
 * object that contains it. Bounds are always replaced by a new rectangle rather than changed in
 * place, so a rectangle handed out by getBounds keeps its old values after a later setBounds or
 * setLocation. Hit tests go through contains, which answers false while the component is hidden.
 * Repaint requests are passed up only when the container is a Graph, and subclasses override paint
 * to draw.
 */
package com.melsanex.platform.ui.draw;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A piece of a chart that paints itself with Java 2D inside a rectangle of its container. The
 * container is the graph that holds it, or, for a graph, the chart panel.
 */
public class DrawComponent
{
  /**
   * Either a Graph or another container; only a Graph receives the requests made by repaint.
   */
  private Object container;
  private Rectangle2D bounds = new Rectangle2D.Double();
  private boolean visible = true;

  /**
   * Leaves the container null, so repaint does nothing until setContainer is called.
   */
  protected DrawComponent()
  {
  }

  public DrawComponent(Graph graph)
  {
    this.container = graph;
  }

  public Object getContainer() { return container; }
  public void setContainer(Object container) { this.container = container; }

  /** The rectangle the component covers, in the coordinates of the graph. */
  public Rectangle2D getBounds() { return bounds; }

  public void setBounds(Rectangle2D r)
  {
    // Copies the four values, so later changes to the caller's rectangle do not move the
    // component.
    bounds = new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
  }

  public void setBounds(double x, double y, double w, double h)
  {
    bounds = new Rectangle2D.Double(x, y, w, h);
  }

  /** Moves the component, keeping its size. */
  public void setLocation(double x, double y)
  {
    bounds = new Rectangle2D.Double(x, y, bounds.getWidth(), bounds.getHeight());
  }

  public double getWidth() { return bounds.getWidth(); }
  public double getHeight() { return bounds.getHeight(); }
  public double getLeft() { return bounds.getX(); }
  public double getRight() { return bounds.getMaxX(); }
  public double getTop() { return bounds.getY(); }
  public double getBottom() { return bounds.getMaxY(); }
  public Point2D getCenter() { return new Point2D.Double(bounds.getCenterX(), bounds.getCenterY()); }

  /**
   * A hidden component never contains a point, so it cannot be hit.
   */
  public boolean contains(double x, double y) { return visible && bounds.contains(x, y); }

  public boolean isVisible() { return visible; }
  public void setVisible(boolean visible) { this.visible = visible; }

  /** Asks the graph that holds this component to paint again. */
  public void repaint()
  {
    if (container instanceof Graph) ((Graph)container).repaint();
  }

  /** Paints the component; the default paints nothing. */
  protected void paint(Graphics2D gc)
  {
  }
}
