/*
 * Shows an order's status as one StatusRenderer that fills the cell as its graphic. Each
 * updateItem reads the order from the row's item rather than the cell's item, hands it to the
 * renderer and redraws. getStatusColor maps a status to its paint color.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.platform.common.Enums.OrderStatus;
import com.melsanex.platform.databean.MWOrder;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableRow;
import javafx.scene.paint.Color;

/**
 * Status column of the order tables: a StatusRenderer painted in the color of the order's status,
 * with its cancel, transmit and discard buttons.
 */
public class OrderStatusCell extends TableCell {

  public OrderStatusCell() {
    // The bindings make the renderer follow the cell's size, kept 2px smaller in each direction.
    renderer.widthProperty().bind(widthProperty().subtract(2));
    renderer.heightProperty().bind(heightProperty().subtract(2));
    // GRAPHIC_ONLY hides any text, so only the renderer shows.
    setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    setGraphic(renderer);
  }

  @Override
  protected void updateItem(Object item, boolean empty) {
    super.updateItem(item, empty);
    TableRow row = getTableRow();
    // The order comes from the row because the cell's own item is a column value. It is null for
    // an empty cell or one with no row yet, which clears the renderer. Row items must be MWOrder.
    MWOrder order = empty || row == null ? null : (MWOrder)row.getItem();
    renderer.setOrder(order);
    // The renderer is drawn on every update, even when the order has not changed.
    renderer.draw();
  }

  /** Working orders are blue, filled green, cancelled or expired gray and failed ones red. */
  Color getStatusColor(OrderStatus status) {
    // A missing status gets light gray.
    if (status == null) return Color.LIGHTGRAY;
    switch (status) {
      case FILLED:
      case COMPLETE:
        return Color.rgb(40, 160, 60);
      case PARTIALLY_FILLED:
        return Color.rgb(140, 200, 60);
      case CANCELED:
      case EXPIRED:
      case STOPPED:
        return Color.GRAY;
      case REJECTED:
      case CANCEL_FAILED:
      case MODIFY_FAILED:
      case BUSTED:
        return Color.rgb(210, 40, 40);
      case NEW:
      case PENDING_NEW:
      case PENDING_CANCEL:
      case PENDING_REPLACE:
        return Color.rgb(230, 180, 40);
      default:
        // Every status not listed above, working orders included, is blue.
        return Color.rgb(60, 120, 210);
    }
  }

  /**
   * Field initializers run before the constructor body, so the bindings there already see this
   * renderer.
   */
  private final StatusRenderer renderer = new StatusRenderer(this);
}
