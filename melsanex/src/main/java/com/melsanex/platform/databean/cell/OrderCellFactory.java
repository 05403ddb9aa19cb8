/*
 * Picks the cell per column from its property name; the lambda reads the inherited info field.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.platform.databean.RowFormatSource;

import javafx.util.Callback;

/**
 * Cells of the order tables: the status column gets its buttons, the group column its color and
 * every other column an editable order cell.
 */
public class OrderCellFactory extends BaseCellFactory {

  @Override
  protected Callback createCellFactory(RowFormatSource formatSrc) {
    return col -> {
      // A switch on a String throws NullPointerException on null, so the column's property must be
      // set.
      switch (info.getProperty()) {
        case "status": return new OrderStatusCell();
        case "groupColor": return new ColorCell(info);
        default: return new OrderTableCell(info, formatSrc);
      }
    };
  }
}
