/*
 * Draws one working order as a horizontal line across the plot at its price, ending at a rounded
 * label at the right that gives the action, remaining quantity and price. updateLayout reads the
 * price, builds and packs the label, turns the price into a y position on the close scale and sets
 * bounds the width of the plot and the height of the label. paint uses those bounds and the
 * label's position, so it depends on updateLayout having run. The line cannot be dragged, copied,
 * saved or kept in templates, and it is grabbed on the label or near the line.
 */
package com.melsanex.platform.ui.draw.component.graph;

import com.melsanex.common.Enums.Text.Outline;
import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Strokes;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.sdk.common.Enums.BarInput;
import com.melsanex.platform.ui.draw.Graph;
import com.melsanex.platform.ui.draw.TextBox;
import com.melsanex.platform.ui.draw.component.ChartComponent;

import brand.BrandConfig;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * Shows a working order on the chart: a dashed line across the plot at the order's price, with a
 * label giving the action, the remaining quantity and the price. Buy orders are drawn in green,
 * sell orders in red.
 */
public class OrderGraph extends ChartComponent
{
  /**
   * The side colours fill the label and stroke the line; the label text takes a contrasting colour
   * in paint.
   */
  private static final Color BUY = new Color(38, 166, 91), SELL = new Color(214, 48, 49);

  private final MWOrder order;
  private final TextBox label = new TextBox("", BrandConfig.getLabelFont(), new Insets(1, 3, 1, 3), true);

  public OrderGraph(Graph graph, MWOrder order)
  {
    super(graph);
    this.order = order;
    label.setOutline(Outline.ROUNDED);
  }

  public MWOrder getOrder() { return order; }

  /** The limit price, or the stop price of an order that has no limit. */
  public float getPrice()
  {
    // A zero limit is treated as no limit, so the stop price is used; when both are zero the order
    // is hidden in updateLayout.
    return order.getLimitPrice() != 0 ? order.getLimitPrice() : order.getAuxPrice();
  }

  @Override public boolean isCopyable() { return false; }
  @Override public boolean isTemplatable() { return false; }
  @Override public boolean isSavable() { return false; }

  @Override
  protected void updateLayout()
  {
    Graph graph = getGraph();
    // Until the graph is initialized its scale and plot bounds are not used, and the previous
    // layout stays.
    if (graph == null || !graph.isInitialized()) return;
    float price = getPrice();
    // A zero price hides the order and leaves its bounds as they were.
    setVisible(price != 0);
    if (price == 0) return;
    String text = order.getAction() + " " + CommonUtil.formatDouble(order.getRemaining()) + " @ "
        + (order.getInstrument() == null ? String.valueOf(price) : order.getInstrument().formatPrice(price));
    label.setText(text);
    label.pack();
    // The price is placed on the close scale, the same one the chart's price bars are drawn
    // against.
    int y = (int)graph.getScale(BarInput.CLOSE).toY(price);
    Rectangle plot = graph.getPlotBounds();
    // The label sits 10 pixels left of the plot's right edge and centred on the line: at y 200
    // with a label 16 high its top is 192.
    label.setLocation(plot.getMaxX() - label.getWidth() - 10, y - label.getHeight() / 2);
    // The bounds cover the whole plot width at the label's height, so their vertical centre is the
    // line that paint draws and hitTest measures from.
    setBounds(plot.x, y - label.getHeight() / 2, plot.width, label.getHeight());
  }

  /** The order keeps its price: it is changed through the trade ticket, not by dragging its line. */
  @Override
  public void onDrag(java.awt.geom.Point2D dragPoint)
  {
  }

  @Override
  public boolean hitTest(double x, double y)
  {
    // Besides the label, any point within 3 pixels above or below the line's y counts as a hit,
    // whatever its x.
    return isVisible() && !isDestroyed() && (label.contains(x, y) || Math.abs(y - getBounds().getCenterY()) <= 3);
  }

  @Override
  protected void paint(Graphics2D gc)
  {
    if (!isVisible()) return;
    Color c = order.getAction() == OrderAction.BUY ? BUY : SELL;
    int y = (int)getBounds().getCenterY();
    gc.setColor(c);
    gc.setStroke(isSelected() ? Strokes.DASH_LINE_2 : Strokes.DASH_LINE);
    // The line stops at the label's left edge so it does not run under the label.
    gc.drawLine((int)getLeft(), y, (int)label.getLeft(), y);
    // Colours are set on every paint, so the label follows the order's current action.
    label.setBackground(c);
    label.setForeground(CommonUtil.getContrastColor(c));
    label.draw(gc);
  }
}
