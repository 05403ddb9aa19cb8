package app.dom;

import com.melsanex.platform.databean.MWOrder;

import javafx.scene.Node;

/**
 * Lets a widget set its own enabled state from the order, position and open-order flag.
 */
public interface DisableHandler {
  void onDisable(Node node, DomPanelState context, MWOrder order, float position, boolean hasOrders);
}
