/*
 * Lays out the palette's items in a wrapping row and sends every drag gesture begun on any item to
 * one shared handler, since handlers added on the pane also get the events that bubble up from its
 * children.
 */
package chart;

import javafx.scene.Parent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

/**
 * A palette of draggable figures. A figure dragged from it onto a graph of the window is placed
 * there, and the graph's container is laid out again.
 */
class DragSource extends FlowPane {
  private final WindowDragHandler dragHandler = new WindowDragHandler(this);

  DragSource() {
    // Four pixels of horizontal and of vertical gap between the items.
    super(4, 4);
    getStyleClass().add("drag-source");
    // The items' drags reach the handler, which finds the figure from the event's target.
    addEventHandler(MouseEvent.DRAG_DETECTED, dragHandler);
    addEventHandler(MouseEvent.MOUSE_DRAGGED, dragHandler);
    addEventHandler(MouseEvent.MOUSE_RELEASED, dragHandler);
  }

  /** Lays out the container of the graph that took a dropped figure. */
  void updateLayout(Object container) {
    // A null container, or one that isn't a Parent, is left as it is.
    if (container instanceof Parent) ((Parent)container).requestLayout();
  }
}
