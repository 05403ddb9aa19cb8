/*
 * Extends the custom-column cell with a meter bar, an up/down arrow, or both, chosen at
 * construction. The meter fills according to where the value sits between the column's min and
 * max. The arrow compares each value with the last one seen for the same row object, which
 * lastValueMap keeps, and colors the text up or down unless a fixed text color is set. Format
 * rules can recolor the meter, and empty cells clear it.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.CustomColumn;
import com.melsanex.platform.databean.FormatRule;
import com.melsanex.platform.databean.RowFormat;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;

import java.util.HashMap;
import java.util.Map;

public class CCMeterArrowCell extends CCCell {

  public CCMeterArrowCell(TableColumnInfo col, CustomColumn colObj, boolean arrow, boolean meter, RowFormatSource src) {
    super(col, colObj, src);
    MeterArrowRenderer r = (MeterArrowRenderer)renderer;
    r.setShowArrow(arrow);
    r.setShowMeter(meter);
  }

  @Override
  public void destroy() {
    super.destroy();
    lastValueMap.clear();
  }
  
  @Override
  protected boolean isItemChanged(Object newItem, Object oldItem) {
    // With arrows shown, every item is reported as changed; otherwise the base check decides.
    return ((MeterArrowRenderer)renderer).isShowArrow() ? true : super.isItemChanged(newItem, oldItem);
  }

  @Override
  protected void onUpdateCellValue(PropertyHolder data, Object value) {
    MeterArrowRenderer r = (MeterArrowRenderer)renderer;
    // A null value counts as 0.
    double d = value == null ? 0 : ((Number)value).doubleValue();
    if (r.isShowMeter()) {
      r.setFill(UIUtil.toFxColor(column.getMeterColor()));
      // Example: min 10, max 50, value 30 gives (30-10)/(50-10) = 0.5.
      r.setPercent((d - column.getMeterMin()) / (column.getMeterMax() - column.getMeterMin()));
    }
    if (r.isShowArrow()) {
      Double last = (Double)lastValueMap.get(data);
      if (last == null) last = 0.0;
      lastValueMap.put(data, d);

      // A previous value of 0 is treated like no history, so a move from 0 to 5 shows no arrow,
      // and an unchanged value clears the arrow.
      if (last == 0 || last == d) {
        r.setDirection(null);
        if (textColor == null) {
          if (isDark()) r.setTextWhite();
          else r.setTextBlack();
        }
        if (formatSrc != null) {
          RowFormat rf = formatSrc.getFormat(getTableRow());
          if (rf != null && rf.getForeground() != null) {
            r.setTextColor(rf.getForeground());
          }
        }
      }
      else if (d > last) {
        r.setDirection(true);
        if (textColor == null) r.setTextColor(getPriceUpColor(isDark()));
      }
      else {
        r.setDirection(false);
        if (textColor == null) r.setTextColor(getPriceDownColor(isDark()));
      }
    }
  }

  @Override
  protected void onEmptyCell(Object value) {
    MeterArrowRenderer r = (MeterArrowRenderer)renderer;
    if (r.isShowMeter())
      r.setFill(null);
  }

  @Override
  protected void onApplyFormat(FormatRule rule, Object value) {
    MeterArrowRenderer r = (MeterArrowRenderer)renderer;
    if (r.isShowMeter()) {
      if (rule.getMeterColor() != null) r.setFill(rule.getMeterColor());
    }
  }

  @Override
  protected TextRenderer createRenderer() {
    return new MeterArrowRenderer();
  }

  /**
   * Keyed by row data object; holds the last value per row and is cleared on destroy.
   */
  private Map lastValueMap = new HashMap();
}
