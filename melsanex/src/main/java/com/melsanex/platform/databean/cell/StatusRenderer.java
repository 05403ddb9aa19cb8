/*
 * Draws an order's status color on a canvas and, for orders that can still be acted on, clickable
 * action zones. A working order gets a left-half cancel zone, marked "C". A new or adjusted order
 * gets transmit ("T") and discard ("D") zones in its first two thirds. The click handler uses the
 * same zone geometry as draw. The renderer listens to the current order's "adjusted" and
 * "stopLimitAdjusted" properties and repaints through UIUtil.runLater. Width and height changes
 * also trigger a repaint.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.Enums.OrderStatus;
import com.melsanex.platform.common.OrderUtil;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.common.themes.Colors;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Tooltip;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontSmoothingType;

/** Renders the status of an order in an order status cell */
class StatusRenderer extends Canvas implements PropertyChangeListener {

  /**
   * Owning cell; it supplies the status color, the font and the tooltip.
   */
  final OrderStatusCell cell;

  public StatusRenderer(OrderStatusCell cell) {
    this.cell = cell;

    widthProperty().addListener((ov)->draw());
    heightProperty().addListener((ov)->draw());

    setOnMouseClicked(e-> {
      // Clicks do nothing without an order, when it is not modifiable, or when trading is
      // disabled.
      if (order == null || !order.isModifiable() || !DataFeatures.isTradingEnabled()) return;

      if (!order.isNew() && !order.isAdjusted() && !order.isStopLimitAdjusted()) {
        // Working order: with width 90, only x < 45 cancels, and the right half is inert.
        if (e.getX() < getWidth()/2)
          OrderUtil.cancelOrder(order);
      }
      else {
        // New or adjusted order: with width 90, x < 30 transmits, 30 to 60 discards, and the last
        // third is inert.
        if (e.getX() < getWidth()/3)
          OrderUtil.transmitOrder(order);
        else if (e.getX() < 2*getWidth()/3)
          OrderDirectory.discardOrder(order);
      }
    });
  }

  final void draw() {
    final double width = getWidth();
    final double height = getHeight();
    GraphicsContext gc = getGraphicsContext2D();
    gc.clearRect(0, 0, width, height);

    if (order == null) return;

    gc.setFill(cell.getStatusColor(order.getStatus()));
    cell.setTooltip(new Tooltip(order.getStatus().toString()));
    gc.fillRect(0, 0, width, height);

    if (order.isStopLimitAdjusted() || (order.isModifiable() && order.getStatus() != OrderStatus.CANCELED && !order.isFilled())) {
      if (!order.isAdjusted() && !order.isNew() && !order.isStopLimitAdjusted()) {
        gc.setFill(UIUtil.toFxColor(ChartTheme.getTheme().CANCEL_BG));
        gc.fillRect(0, 0, width/2, height);
      }
      else {
        if (order.isBuy()) {
          if (AppConfig.isBSGreen())
            gc.setFill(UIUtil.toFxColor(Colors.getTransmitBuyGreen()));
          else gc.setFill(UIUtil.toFxColor(Colors.getTransmitBuyBlue()));
        } else gc.setFill(UIUtil.toFxColor(Colors.getTransmitSell()));
        gc.fillRect(0, 0, width/3, height);

        // Draw the discard button
        gc.setFill(UIUtil.toFxColor(ChartTheme.getTheme().CANCEL_BG));
        gc.fillRect(width/3, 0, width/3, height);
      }

      Font font = cell.getFont();
      // The baseline is vertically centered and lifted 3 pixels: height 20 and font height 14
      // gives 20-3-3 = 14, clamped at 0.
      double yoffset = height-(height-UIUtil.getFontHeight(font))/2-3;
      if (yoffset<0) yoffset=0;

      String cancelText = !order.isAdjusted() && !order.isNew() && !order.isStopLimitAdjusted() ? "C" : "D";
      if (order.isAdjusted() || order.isNew() || order.isStopLimitAdjusted()) {
        float size = UIUtil.getTextWidth("T", font);
        gc.setFill(Color.WHITE);
        gc.setStroke(Color.WHITE);
        gc.setFontSmoothingType(FontSmoothingType.LCD);
        // "T" is centered in the first third, whose midpoint is width/6.
        double xo = width/6-size/2;
        if (xo<0) xo = 0;
        gc.fillText("T", xo, yoffset);
      }

      float size = UIUtil.getTextWidth(cancelText, font);
      gc.setFill(Color.BLACK);
      gc.setStroke(Color.BLACK);
      // The label is centered in its zone: width/4 is the middle of the cancel half, and width/2
      // is the middle of the discard third. With width 90 and text width 8 for "D", x = 41.
      double xo = width/(order.isAdjusted() || order.isNew() || order.isStopLimitAdjusted() ? 2 : 4)-size/2;
      if (xo<0) xo = 0;
      gc.fillText(cancelText, xo, yoffset);
    }
  }

  MWOrder order;

  final void setOrder(MWOrder order) {
    // Setting the same order again is a no-op. This method does not repaint, only rebinds
    // listeners and the tooltip.
    if (this.order == order) return;

    // The listener is detached from the previous order so its later changes no longer repaint this
    // cell.
    if (this.order != null) this.order.removePropertyChangeListener(this);
    this.order = order;
    if (this.order != null) {
      this.order.addPropertyChangeListener("adjusted", this);
      this.order.addPropertyChangeListener("stopLimitAdjusted", this);
      cell.setTooltip(new Tooltip(this.order.getStatus().toString()));
    }
    else cell.setTooltip(null);
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Drawing runs later through UIUtil.runLater and uses whichever order is current when it runs,
    // not necessarily the event's source.
    UIUtil.runLater(()-> {
      draw();
      if (order != null)
        cell.setTooltip(new Tooltip(order.getStatus().toString()));
    });
  }
}
