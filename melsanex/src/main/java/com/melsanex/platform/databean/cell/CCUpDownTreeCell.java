/*
 * Picks the arrow direction from the sign of the value; the other formatting comes from
 * CCTreeCell.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.platform.databean.CustomColumn;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;

/** Tree counterpart of CCUpDownCell: shows up or down from the sign of the value. */
public class CCUpDownTreeCell extends CCTreeCell {

  public CCUpDownTreeCell(TableColumnInfo col, CustomColumn colObj, RowFormatSource src) {
    super(col, colObj, src);
  }

  @Override
  protected void onUpdateCellValue(PropertyHolder data, Object value) {
    UpDownCellRenderer r = (UpDownCellRenderer)renderer;
    // A null value reads as 0 and gives no direction; for example, -3 gives down and 0.5 gives up.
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
