/*
 * Chooses the cell type from the column's property name; any unlisted property gets a plain
 * BaseCell.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.platform.databean.RowFormatSource;

import javafx.util.Callback;

/**
 * Cells of the position tables: profit and loss shown up or down, prices that flash as they move,
 * and the close button.
 */
public class PositionCellFactory extends BaseCellFactory {

  @Override
  protected Callback createCellFactory(RowFormatSource formatSrc) {
    return col -> {
      // The property must be non-null, because a switch on a null String throws.
      switch (info.getProperty()) {
        case "close": return new CloseButtonCell();
        case "bidPrice":
        case "askPrice":
        case "lastPrice":
          return new PriceCell(info, formatSrc);
        // Change gets an UpDownCell with 0f, while the profit and loss columns below get an
        // UpDownDoubleCell with 0.01.
        case "change": return new UpDownCell(info, 0f, formatSrc);
        case "stopOrderPL":
        case "limitOrderPL":
        case "unrealizedPnL":
        case "rawUnrealizedPnL":
        case "pnl":
        case "netPnl":
        case "buyPnl":
        case "sellPnl":
          return new UpDownDoubleCell(info, .01, formatSrc);
        default: return new BaseCell(info, formatSrc);
      }
    };
  }
}
