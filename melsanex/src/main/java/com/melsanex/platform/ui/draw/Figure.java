/*
 * Adds interactive state to a chart component: placed, selected, hovered and destroyed flags, plus
 * a drag offset. The owning Graph sets the selected and hovered flags from mouse events and calls
 * hitTest and getCursor to find the figure under the pointer. It calls onDrag while the figure is
 * dragged, and updateLayout whenever its scales change; subclasses override updateLayout to
 * compute their bounds. All positioning goes through moveTo, which adds the stored offset to the
 * pointer. Once destroy has run, hitTest answers false for every point and the graph skips the
 * figure when painting.
 */
package com.melsanex.platform.ui.draw;

import com.melsanex.common.ui.fx.CursorType;
import com.melsanex.platform.common.Enums;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;

import javafx.scene.control.ContextMenu;
import javafx.scene.input.MouseEvent;

/**
 * Something the user places on a graph and works with: it can be selected, hovered, clicked,
 * dragged and given a context menu. A figure that is dropped on a graph stays unplaced until the
 * drop is committed.
 */
public class Figure extends DrawComponent
{
  /**
   * placed starts true, so Graph.dragTo moves only a figure that has been explicitly marked
   * unplaced.
   */
  private boolean placed = true, selected, hovered, destroyed;
  /**
   * Added to the pointer by moveTo; while they stay zero, the top left corner lands on the pointer
   * itself.
   */
  private double offsetX, offsetY;

  public Figure(Graph graph)
  {
    super(graph);
  }

  public Graph getGraph() { return (Graph)getContainer(); }

  public boolean isPlaced() { return placed; }
  public void setPlaced(boolean placed) { this.placed = placed; }

  /** Lays the figure out before it is committed to the graph. */
  public void prepare()
  {
    updateLayout();
  }

  /** Returns the figure to its starting state: not selected, not hovered and visible. */
  public void initDefaults()
  {
    selected = false;
    hovered = false;
    setVisible(true);
  }

  /**
   * Takes the place where the figure was dropped: the point under the pointer, less the figure's
   * offset, in the graph's coordinates.
   */
  public void onDrop(MouseEvent event)
  {
    Graph graph = getGraph();
    if (graph == null) return;
    // The screen position is converted through the graph's canvas; when there is no canvas the
    // conversion gives null and the figure stays where it is.
    javafx.geometry.Point2D p = graph.screenToLocal(event.getScreenX(), event.getScreenY());
    if (p != null) moveTo(p.getX(), p.getY());
  }

  /** Centres the figure on the point, taking its offset into account. */
  public void moveTo(double x, double y)
  {
    // Example: with an offset of (-10, -5), the point (100, 40) puts the top left corner at (90,
    // 35), and setLocation keeps the size.
    setLocation(x + offsetX, y + offsetY);
  }

  /** The distance from the pointer to the figure's top left corner while it is dragged. */
  public void setOffset(double x, double y)
  {
    offsetX = x;
    offsetY = y;
  }

  public boolean isDestroyed() { return destroyed; }

  /** Detaches the figure; it paints and answers no more. */
  public synchronized void destroy()
  {
    // detach runs first, so selection and hover are cleared before the flag makes hitTest fail;
    // the method is synchronized so two callers do not interleave.
    detach();
    destroyed = true;
  }

  /** Lets go of what the figure listens to, before it leaves its graph. */
  public void detach()
  {
    selected = false;
    hovered = false;
  }

  public boolean isSelectable() { return true; }
  public boolean isSelected() { return selected; }
  public void setSelected(boolean selected) { this.selected = selected; }
  public boolean isHovered() { return hovered; }
  public void setHovered(boolean hovered) { this.hovered = hovered; }

  /** Called once the figure has become the selection of its graph. */
  public void onSelect()
  {
  }

  /** True when the point falls on the figure. */
  public boolean hitTest(double x, double y)
  {
    // contains also requires the figure to be visible.
    return !destroyed && contains(x, y);
  }

  /** The cursor over the point: a move cursor over the figure, else the default cursor. */
  public CursorType getCursor(Point p)
  {
    // Uses the same test as selection, so a point off the figure, or any point on a destroyed
    // figure, gets the default cursor.
    return hitTest(p.x, p.y) ? Enums.Cursor.SELECT_MOVE : Enums.Cursor.DEFAULT;
  }

  public void onClick(Point p, int mods)
  {
  }

  public void onDoubleClick(Point p, int mods)
  {
  }

  /** Moves the figure with the pointer. */
  public void onDrag(Point2D dragPoint)
  {
    // The repaint goes through the container and does nothing if the figure has no Graph.
    moveTo(dragPoint.getX(), dragPoint.getY());
    repaint();
  }

  /** Adds the figure's own items to the graph's context menu. */
  public void addMenuItems(ContextMenu menu, Point where)
  {
  }

  /** Whether the figure belongs on the graph, as when the graph changes instrument. */
  public boolean isApplicable(Graph graph)
  {
    return true;
  }

  public void onReplayStart()
  {
    // Replay changes what the graph shows, so the layout is redone both when replay starts and
    // when it stops.
    updateLayout();
  }

  public void onReplayStop()
  {
    updateLayout();
  }

  /** Works out the figure's bounds from the graph's scales. */
  protected void updateLayout()
  {
  }

  /** Paints what lies under the bars. */
  protected void paintBelow(Graphics2D gc)
  {
  }
}
