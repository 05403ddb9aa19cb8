/*
 * Gives every column of the table the same UpDownDoubleCell, passing 0.01 and the table's row
 * format source; the column comes from the inherited info field.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.platform.databean.RowFormatSource;

import javafx.util.Callback;

/** Cells of the account columns that hold profit, loss or equity: shown up or down from zero. */
public class AccountCellFactory extends BaseCellFactory {

  @Override
  protected Callback createCellFactory(RowFormatSource formatSrc) {
    return col -> new UpDownDoubleCell(info, .01, formatSrc);
  }
}
