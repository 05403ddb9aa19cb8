/*
 * Picks the cell type per column from the column's property name.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.platform.databean.RowFormatSource;

import javafx.util.Callback;

/**
 * Cells of the alerts table: the cancel column gets the button that cancels the row's alert.
 */
public class AlertCellFactory extends BaseCellFactory {

  @Override
  protected Callback createCellFactory(RowFormatSource formatSrc) {
    // Comparing through "cancel".equals lets a null property fall through to a plain BaseCell.
    return col -> "cancel".equals(info.getProperty()) ? new AlertCancelCell() : new BaseCell(info, formatSrc);
  }
}
