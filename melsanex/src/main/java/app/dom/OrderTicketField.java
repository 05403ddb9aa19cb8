/*
 * Shows the order selected in a DomPanelState as a label, a quantity spinner, a price spinner and
 * a send button, and sends edits back as an adjustment of that order. A listener on the state's
 * selected-order property calls setOrder, which loads the spinners and then calls refresh to set
 * the label and enable or disable the controls. refresh can also be called on its own, and destroy
 * removes the listener.
 */
package app.dom;

import com.melsanex.platform.common.OrderUtil;
import com.melsanex.platform.databean.MWOrder;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.layout.HBox;

/**
 * The order ticket of a trade group: the selected order's side and type, its quantity and its
 * price (the limit price of limit orders, else the stop price), which can be changed and sent as
 * an adjustment. Without an order, or for a market order, the fields are empty and disabled.
 */
public class OrderTicketField extends HBox {
  private final DomPanelState state;
  private final Label orderLabel = new Label();
  private final Spinner<Double> quantitySpinner = new Spinner<>(0.0, Double.MAX_VALUE, 0.0, 1.0);
  private final Spinner<Double> priceSpinner = new Spinner<>(-Double.MAX_VALUE, Double.MAX_VALUE, 0.0, 1.0);
  private final Button sendButton = new Button();
  /**
   * Kept in a field so destroy can remove the same listener that was added. Because the listener
   * has a raw type, the new value must be cast.
   */
  private final ChangeListener selectionListener = (ob, oldVal, newVal) -> setOrder((MWOrder) newVal);
  private MWOrder order;

  public OrderTicketField(DomPanelState state) {
    this.state = state;
    setAlignment(Pos.CENTER_LEFT);
    setSpacing(5);
    quantitySpinner.setEditable(true);
    priceSpinner.setEditable(true);
    quantitySpinner.setPrefWidth(90);
    priceSpinner.setPrefWidth(110);
    sendButton.setText(controls.BaseDialog.getString("BTN_SEND"));
    sendButton.setOnAction(e -> send());
    getChildren().setAll(orderLabel, quantitySpinner, priceSpinner, sendButton);
    state.selectedOrderProperty().addListener(selectionListener);
    // Loads the order that is already selected, since the listener only fires on later changes.
    setOrder((MWOrder) state.selectedOrderProperty().get());
  }

  /** Shows the order, or clears the fields for null. */
  public void setOrder(MWOrder order) {
    this.order = order;
    if (order != null) {
      quantitySpinner.getValueFactory().setValue((double) order.getAdjustedQuantity());
      // The price spinner holds the limit price for limit types and the aux price otherwise. send
      // writes the value back to the same one.
      priceSpinner.getValueFactory().setValue((double) (order.getType().isLimit() ? order.getAdjustedLimitPrice() : order.getAdjustedAuxPrice()));
    }
    refresh();
  }

  /** Follows the order's current state: the label and which fields can be edited. */
  public void refresh() {
    // Only an active order that is not a market order can be edited. A null order gives an empty
    // label.
    boolean active = order != null && order.isActive() && !order.isMarket();
    orderLabel.setText(order == null ? "" : order.getAction() + " " + order.getType());
    quantitySpinner.setDisable(!active);
    priceSpinner.setDisable(!active);
    sendButton.setDisable(!active);
  }

  private void send() {
    if (order == null) return;
    // The adjusted quantity and price are written into the order before transmitOrder sends it.
    order.setAdjustedQuantity(quantitySpinner.getValue().floatValue());
    if (order.getType().isLimit()) order.setAdjustedLimitPrice(priceSpinner.getValue().floatValue());
    else order.setAdjustedAuxPrice(priceSpinner.getValue().floatValue());
    OrderUtil.transmitOrder(order);
  }

  public void destroy() {
    state.selectedOrderProperty().removeListener(selectionListener);
  }
}
