/*
 * Sets the up/down direction of a custom-column cell from the sign of its value: positive is up,
 * negative is down, and zero or null shows no direction.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.platform.databean.CustomColumn;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;

public class CCUpDownCell extends CCCell {

  public CCUpDownCell(TableColumnInfo col, CustomColumn colObj, RowFormatSource src) {
    super(col, colObj, src);
  }

  @Override
  protected void onUpdateCellValue(PropertyHolder data, Object value) {
    UpDownCellRenderer r = (UpDownCellRenderer)renderer;
    // A null value counts as 0 and so shows no direction.
    double d = value == null ? 0 : ((Number)value).doubleValue();
    if (d > 0) r.setDirection(true);
    else if (d < 0) r.setDirection(false);
    else r.setDirection(null);
  }

  @Override
  protected TextRenderer createRenderer() {
    return new UpDownCellRenderer();
  }
}
