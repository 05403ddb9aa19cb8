/*
 * Shows the value as a centered flag and ignores row formats and rules.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;

import javafx.geometry.Pos;

/** Tree counterpart of FlagCell: draws the flag whose id is the cell's value. */
public class FlagTreeCell extends BaseTreeCell {

  public FlagTreeCell(TableColumnInfo columnInfo, RowFormatSource rowFormatSrc) {
    super(columnInfo, rowFormatSrc);
    renderer.setAlignment(Pos.CENTER);
  }

  @Override
  protected boolean isItemChanged(Object oldItem, Object newItem) {
    // Every item counts as changed, so the flag is always drawn again.
    return true;
  }

  @Override
  protected void formatLeaf(Object bean, Object value) {
    FlagRenderer rend = (FlagRenderer)renderer;
    // The value must be a String or null, and it is passed to the renderer as it is.
    rend.setFlag((String)value);
    rend.postUpdate();
  }

  @Override
  protected TextRenderer createRenderer() {
    return new FlagRenderer();
  }
}
