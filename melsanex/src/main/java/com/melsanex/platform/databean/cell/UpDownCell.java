/*
 * Shows a float change right-aligned on an UpDownCellRenderer, marking it up, down or neutral.
 * Values within plus or minus neutralValue count as unchanged and get the theme's text colour, or
 * the row format's foreground if it has one.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.platform.databean.RowFormat;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;

import javafx.geometry.Pos;

public class UpDownCell extends BaseCell {
  public UpDownCell(TableColumnInfo cInfo, float neutralValue, RowFormatSource formatSrc) {
    super(cInfo, formatSrc);
    this.neutralValue = neutralValue;
    renderer.setAlignment(Pos.CENTER_RIGHT);
  }


  @Override
  protected TextRenderer createRenderer() {
    return new UpDownCellRenderer();
  }

  @Override
  protected void format(PropertyHolder item, Object value) {
    UpDownCellRenderer renderer = (UpDownCellRenderer) this.renderer;
    // The value must be a Float; a null value fails on unboxing.
    float change = (Float) value;
    // With neutralValue 0.05, a change of 0.1 marks up, -0.1 marks down, and 0.03 is neutral.
    if (change > neutralValue)
      renderer.setDirection(true);
    else if (change < -neutralValue)
      renderer.setDirection(false);
    else {
      renderer.setDirection(null);
      if (isDark())
        renderer.setTextWhite();
      else
        renderer.setTextBlack();
      // The row format's foreground overrides the theme colour only in the neutral case.
      if (formatSrc != null) {
        RowFormat fmt = formatSrc.getFormat(getTableRow());
        if (fmt != null && fmt.getForeground() != null)
          renderer.setTextColor(fmt.getForeground());
      }
    }
    renderer.setText(item.format(getProperty()));
    renderer.postUpdate();
  }

  float neutralValue = 0;
}
