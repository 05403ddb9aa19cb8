/*
 * Shows a tree leaf's change value with an up, down or no direction mark: formatLeaf checks the
 * Float against the band from -neutralValue to neutralValue, gives a neutral value a theme or
 * row-format text color, then sets the bean's formatted text and calls postUpdate.
 */
package com.melsanex.platform.databean.cell;

import app.bean.ObservableBean;

import com.melsanex.platform.databean.RowFormat;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;

import javafx.geometry.Pos;

public class UpDownTreeCell extends BaseTreeCell {
  public UpDownTreeCell(TableColumnInfo cInfo, float neutralValue, RowFormatSource formatSrc) {
    super(cInfo, formatSrc);
    this.neutralValue = neutralValue;
    renderer.setAlignment(Pos.CENTER_RIGHT);
  }


  @Override
  protected TextRenderer createRenderer() {
    // formatLeaf casts the renderer back to this type, so the two must change together.
    return new UpDownCellRenderer();
  }

  /**
   * Bounds are strict, as in UpDownCell. With neutralValue 0.5, exactly 0.5 or -0.5 is neutral.
   * With neutralValue 0, a change of 0 is neutral. value must be a non-null Float.
   */
  @Override
  protected void formatLeaf(Object item, Object value) {
    UpDownCellRenderer renderer = (UpDownCellRenderer) this.renderer;
    float change = (Float) value;
    if (change > neutralValue)
      renderer.setDirection(true);
    else if (change < -neutralValue)
      renderer.setDirection(false);
    else {
      renderer.setDirection(null);
      // Only neutral values get a text color here: the theme default first, then the row format's
      // foreground if it has one.
      if (isDark())
        renderer.setTextWhite();
      else
        renderer.setTextBlack();
      if (formatSrc != null) {
        RowFormat fmt = formatSrc.getFormat(getTableRow());
        if (fmt != null && fmt.getForeground() != null)
          renderer.setTextColor(fmt.getForeground());
      }
    }

    renderer.setText(((ObservableBean) item).format(getProperty()));
    renderer.postUpdate();
  }


  float neutralValue = 0;
}
