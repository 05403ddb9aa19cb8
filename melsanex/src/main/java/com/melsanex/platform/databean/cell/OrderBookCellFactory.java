/*
 * Picks the order book cell by property name: a histogram cell for size, a price cell for price, a
 * generic cell otherwise.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.platform.databean.RowFormatSource;

import javafx.util.Callback;

public class OrderBookCellFactory extends BaseCellFactory {
  @Override
  protected Callback createCellFactory(RowFormatSource factory) {
    return col -> {
      switch (info.getProperty()) {
        case "size":
          return new OBSizeCell(info, factory);
        case "price":
          return new OBPriceCell(info, factory);
        default:
          return new OBCell(info, factory);
      }
    };
  }

}
