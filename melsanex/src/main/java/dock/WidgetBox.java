/*
 * An HBox with 4 pixels between its children, which the trade panel keeps as one node.
 */
package dock;

import javafx.scene.Node;
import javafx.scene.layout.HBox;

/**
 * A trade widget made of several nodes in a row. The trade panel tracks it as one node, where it
 * tracks the children of a plain box one by one.
 */
public class WidgetBox extends HBox {
  public WidgetBox(Node... children) {
    super(4, children);
  }
}
