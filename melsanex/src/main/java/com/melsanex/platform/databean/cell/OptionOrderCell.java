/*
 * Shows, in an option chain row, either buy and sell buttons or a summary of the first order for
 * that side. A button press builds a limit order on the call or put ticker chosen at construction.
 * The order is priced at the ticker midpoint and takes account, time in force and quantity from
 * the enclosing OrderPanel before an OrderDialog opens. updateItem swaps the pane's centre between
 * the buttons and an OrderRenderer. isCancel treats clicks in the rightmost 20 pixels of a shown
 * order as a cancel request.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.LogMessages;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.databean.CallPutOption;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWOrder;

import order.OrderDialog;
import order.OrderPanel;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;

public class OptionOrderCell extends TableCell {
  private HBox buttons;
  private BorderPane pane = new BorderPane();
  private OrderRenderer renderer;
  private boolean call = true;

  @SuppressWarnings("unchecked")
  public OptionOrderCell(boolean call) {
    renderer = new OrderRenderer();
    renderer.setFont(getFont());
    // Keeps the renderer's font in step whenever the cell's font changes later.
    fontProperty().addListener((prop, old, font) -> renderer.setFont(getFont()));
    this.call = call;
    // Only the pane is shown, never the cell's own text.
    setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    String style="-fx-padding: 0.083333em;";
    Button buy = new Button(LogMessages.get("LBL_BUY"));
    buy.setStyle(style);
    buy.getStyleClass().add(AppConfig.isBSGreen() ? "button-green" : "button-blue");
    buy.setOnAction(e -> orderDialog(true));
    // Unbounded maximum sizes together with ALWAYS hgrow let both buttons share the cell width and
    // fill its height.
    buy.setMaxWidth(Double.MAX_VALUE);
    buy.setMaxHeight(Double.MAX_VALUE);
    buy.setFocusTraversable(false);
    buy.setTextFill(Color.WHITE);

    Button sell = new Button(LogMessages.get("LBL_SELL"));
    sell.setStyle(style);
    sell.getStyleClass().add("button-red");
    sell.setOnAction(e -> orderDialog(false));
    sell.setMaxWidth(Double.MAX_VALUE);
    sell.setMaxHeight(Double.MAX_VALUE);
    sell.setFocusTraversable(false);
    sell.setTextFill(Color.WHITE);

    HBox.setHgrow(buy, Priority.ALWAYS);
    HBox.setHgrow(sell, Priority.ALWAYS);
    buttons = new HBox(buy, sell);
    pane.setCenter(buttons);
  }

  private void orderDialog(boolean buy) {
    CallPutOption row = (CallPutOption)getTableRow().getItem();
    // A click on a row with no item opens no dialog.
    if (row == null) return;
    OrderPanel op = (OrderPanel)UIUtil.findParent(this, OrderPanel.class);
    LiveTicker ticker = call ? row.getCallTicker() : row.getPutTicker();
    MWOrder order = new MWOrder(op.getAccount(), ticker, buy ? Enums.OrderAction.BUY : Enums.OrderAction.SELL, Enums.OrderType.LMT);
    order.setFromDefaults();
    order.setLimitPrice(ticker.getMidpoint());
    order.setTif(op.getTif());
    order.setQuantity(op.getQuantity());
    new OrderDialog(op, order).show();
  }

  @Override protected void updateItem(Object item, boolean empty) {
    super.updateItem(item, empty);
    if (empty) {
      setGraphic(null);
      return;
    }
    setGraphic(pane);
    // The item is the list of orders for this option side; a null or empty list shows the buttons.
    List<MWOrder> orders = (List<MWOrder>)item;
    if (CommonUtil.isEmpty(orders))
      pane.setCenter(buttons);
    else {
      MWOrder order = orders.get(0);
      MWOrder entry = order.getParentOrder();
      // A child order is displayed as its parent when the parent is active and on the same account
      // instrument.
      if (entry != null && entry.isActive() && entry.getAcctInstrument() == order.getAcctInstrument())
        order = entry;
      String text = "";
      text += order.isEntryOrder() ? "+" : "-";
      if (!order.isLimit()) text += order.getType() + " ";
      text += order.format("quantity");
      if (order.isLimit())
        text += "@" + order.format("limitPrice");
      else if (order.isStop())
        text += "@" + order.format("stopPrice");
      renderer.setText(text);
      renderer.setOrder(order);
      pane.setCenter(renderer);
      renderer.postUpdate();
    }
  }


  public boolean isCancel(MouseEvent ev) {
    // When a child node is the target, scene coordinates are converted to this cell's local x.
    if (ev.getTarget() == this)
      return isCancel(ev.getX());
    else
      return isCancel(sceneToLocal(ev.getSceneX(), ev.getSceneY()).getX());
  }

  public boolean isCancel(double x) {
    if (pane.getCenter() != renderer) return false;
    if (renderer.getOrder() == null) return false;
    // With a cell width of 120, x from 100 to 120 inclusive counts as a cancel; when the buttons
    // are shown, nothing does.
    return (x >= (getWidth()-20) && x <= getWidth());
  }

  public MWOrder getOrder() { return renderer.getOrder(); }

}
