/*
 * Marks a tree leaf's Double change value the same way as UpDownTreeCell: formatLeaf sets an up,
 * down or no direction against the band from -neutralValue to neutralValue, then sets the
 * formatted text and calls postUpdate.
 */
package com.melsanex.platform.databean.cell;

import app.bean.ObservableBean;

import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;

import javafx.geometry.Pos;

public class UpDownTreeDoubleCell extends BaseTreeCell {
  public UpDownTreeDoubleCell(TableColumnInfo cInfo, double neutralValue, RowFormatSource formatSrc) {
    super(cInfo, formatSrc);
    this.neutralValue = neutralValue;
    renderer.setAlignment(Pos.CENTER_RIGHT);
  }


  @Override
  protected TextRenderer createRenderer() {
    // formatLeaf casts the renderer back to this type.
    return new UpDownCellRenderer();
  }


  /**
   * Strict bounds on a non-null Double, as in UpDownDoubleCell. With neutralValue 0.5, exactly 0.5
   * is neutral. The neutral case sets no text color.
   */
  @Override
  protected void formatLeaf(Object item, Object value) {
    UpDownCellRenderer renderer = (UpDownCellRenderer) this.renderer;
    double change = (Double) value;
    if (change > neutralValue)
      renderer.setDirection(true);
    else if (change < -neutralValue)
      renderer.setDirection(false);
    else
      renderer.setDirection(null);

    // The text comes from the bean's own formatter for the column property, not from value.
    renderer.setText(((ObservableBean) item).format(getProperty()));
    renderer.postUpdate();
  }


  double neutralValue = 0;
}
