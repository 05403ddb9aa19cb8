/*
 * Wraps a display node as one palette item and pairs it with the factory that builds the real
 * figure for whichever graph takes the drop.
 */
package chart;

import com.melsanex.platform.ui.draw.Figure;
import com.melsanex.platform.ui.draw.Graph;

import javafx.scene.Node;
import javafx.scene.layout.StackPane;

/**
 * An item of a drag source that stands for a kind of figure: it shows its node, and dragging it
 * onto a graph creates a figure of that kind through its factory.
 */
class DraggableFigure extends StackPane {
  /** Creates the figure that a drop on the graph places. */
  interface Factory {
    Figure createFigure(Graph graph);
  }

  /** The node shown, of which a snapshot follows the pointer while dragged. */
  final Node node;
  final Factory figureFactory;

  DraggableFigure(Node node, Factory figureFactory) {
    // The node becomes the pane's only child, centred by StackPane's default alignment.
    super(node);
    this.node = node;
    this.figureFactory = figureFactory;
    getStyleClass().add("draggable-figure");
  }
}
