/*
 * Renders an order-book row's formatted value, taking the background and highlight colours from
 * the row itself; the highlight depends on whether the dark theme is active.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;

public class OBCell extends OBBaseCell{

  public OBCell(TableColumnInfo col, RowFormatSource fmtSource){
    super(col, fmtSource);
  }
  
  @Override
  protected void format(PropertyHolder row, Object value){
    OrderBookRow obRow = (OrderBookRow)row;
    renderer.setText(row.format(getProperty()));
    renderer.setBGColor(obRow.getBgColor());
    renderer.setHighlightColor(obRow.getHighlightColor(isDark()));
    renderer.postUpdate();
  }
}
