/*
 * Opens the entry dialog over the window of the panel that made the order.
 */
package order;

import com.melsanex.platform.databean.MWOrder;

import app.dom.OrderEntryDialog;

/**
 * The order entry dialog for an order made from the fields of an order panel, shown over the
 * panel's window. The user can change the order before it is sent.
 */
public class OrderDialog extends OrderEntryDialog {
  public OrderDialog(OrderPanel panel, MWOrder order) {
    super(order);
    // A panel that is not yet in a scene has no window, so in that case the dialog gets no parent.
    if (panel.getScene() != null) setParentWindow(panel.getScene().getWindow());
  }
}
