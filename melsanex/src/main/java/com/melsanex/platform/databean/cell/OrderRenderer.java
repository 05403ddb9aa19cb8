/*
 * Paints one order cell of a market-depth row onto the canvas inherited from TextRenderer. The
 * cell is drawn in one of several states: an empty or cancelled slot with an optional buy/sell
 * highlight and quantity, a gray filled order, or a live order in its side's color with an
 * optional cancel box. The setters change state and set the inherited updated flag instead of
 * drawing, except setShowCancel, which redraws at once. The buy color follows AppConfig.isBSGreen
 * each time the cell is painted.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.common.themes.Colors;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.cell.DOMRow.OrderHighlight;

import javafx.geometry.Pos;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

public class OrderRenderer extends TextRenderer {

  public OrderRenderer() {
    cancel.setTextColor(Color.BLACK);
    setTextColor(Color.WHITE);
    setAlignment(Pos.CENTER_LEFT);
  }

  /**
   * Empty override: calls meant to switch the text to black have no effect, so the white text set
   * in the constructor stays.
   */
  @Override
  public void setTextBlack() {}

  @Override
  protected void draw() {
    final double width = getWidth();
    final double height = getHeight();
    if (width <= 0 || height <= 0) return;

    // With no live order, an active highlight is painted instead; with no highlight either, the
    // cell falls back to the superclass rendering.
    if (order == null || order.isCancelled()) {
      if (orderHighlight != null) {
        GraphicsContext gc = getGC();

        switch (orderHighlight) {
          case BUY:
            gc.setFill(AppConfig.isBSGreen() ? HIGHLIGHT_BUY_GREEN : HIGHLIGHT_BUY_BLUE);
            break;
          case SELL:
            gc.setFill(HIGHLIGHT_SELL);
            break;
        }

        gc.clearRect(0, 0, width, height);
        gc.fillRect(0, 0, width, height);
        // The quantity is shown only when positive; zero gives an empty, right-aligned label.
        setText(highlightQty > 0f ? TimeFormatter.format(highlightQty) : "");
        setAlignment(Pos.CENTER_RIGHT);
        drawText();
        return;
      } else super.draw();
      return;
    }

    GraphicsContext gc = getGC();

    // Draw the background for filled orders
    if (order.isFilled()) {
      gc.setFill(Color.GRAY);
      gc.fillRect(0, 0, width, height);
      drawText();
      return;
    }

    Color color = SELL;
    if (order.isBuy()) {
      color = AppConfig.isBSGreen() ? BUY_GREEN : BUY_BLUE;
    }

    // Exit-strategy orders are cleared first and filled with alpha 100, so the translucent color
    // does not blend with old pixels.
    if (order.isExitStrategy()) {
      gc.clearRect(0, 0, width, height);
      color = UIUtil.withAlpha(color, 100);
    }
    gc.setFill(color);
    gc.fillRect(0, 0, width, height);
    drawText();

    // The cancel box is a 20-pixel strip at the right edge. The "C" sits 5 pixels from the edge
    // with its baseline near the middle: height 20 and cancel height 12 gives floor(4)+2 = 6, so y
    // = 14.
    if (showCancel && !order.isExitStrategy()) {
      gc.setFill(UIUtil.toFxColor(ChartTheme.getTheme().CANCEL_BG));
      gc.fillRect(width - 20, 0, 20, height);
      cancel.drawText(gc, bgColor, width - cancel.getWidth() - 5, height - (Math.floor((height - cancel.getHeight())/2.0)+2.0), width);
    }

    drawHighlight();
  }

  private float highlightQty = 0f;
  public void setOrderHighlight(DOMRow.OrderHighlight oh, float qty) {
    // Only a change of highlight kind is recorded; a new qty with the same highlight is ignored.
    if (orderHighlight == oh) return;
    orderHighlight = oh;
    highlightQty = qty;
    updated = true;
  }

  public OrderHighlight getOrderHighlight() { return orderHighlight; }
  private OrderHighlight orderHighlight;

  public void setOrder(MWOrder order) {
    if (this.order == order) return;
    this.order = order;
    updated = true;
  }

  public MWOrder getOrder() { return order; }

  @Override
  public void setFont(Font font) {
    Font f0 = UIUtil.toPlainFont(font);
    Font f1 = UIUtil.toBoldFont(font);
    // The equality check uses only the plain font, so the bold cancel font is updated only
    // together with it.
    if (text.getFont() != null && text.getFont().equals(f0)) return;
    text.setFont(f0);
    cancel.setFont(f1);
    updated = true;
  }

  @Override
  public void clear() {
    order = null;
    orderHighlight = null;
    highlightQty = 0f;
    super.clear();
  }

  public void setShowCancel(boolean v) {
    if (v == showCancel) return;
    showCancel = v;
    draw();
  }

  private TextInfo cancel = new TextInfo("C");

  private MWOrder order;
  private boolean showCancel = false;

  /**
   * These colors are resolved once, when the class loads.
   */
  static Color BUY_BLUE = UIUtil.toFxColor(Colors.getBuyBlue());
  static Color BUY_GREEN = UIUtil.toFxColor(Colors.getBuyGreen());
  static Color SELL = UIUtil.toFxColor(Colors.getSell());
  /**
   * Highlight fills use a brighter shade at alpha 120, so the row beneath stays visible.
   */
  static Color HIGHLIGHT_BUY_BLUE = UIUtil.withAlpha(UIUtil.toFxColor(Colors.getBuyBlue().brighter()), 120);
  static Color HIGHLIGHT_BUY_GREEN = UIUtil.withAlpha(UIUtil.toFxColor(Colors.getBuyGreen().brighter()), 120);
  static Color HIGHLIGHT_SELL = UIUtil.withAlpha(UIUtil.toFxColor(Colors.getSell().brighter()), 120);
  static Color CANCEL;
}
