/*
 * Extends CCTreeCell through its hooks. onUpdateCellValue sets the meter fill and percent and
 * picks an arrow direction from the previous value kept for that row. onEmptyCell clears the fill,
 * and onApplyFormat lets a rule's meter color override it. Every method casts renderer to
 * MeterArrowRenderer, which holds because createRenderer returns one.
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

/** Tree counterpart of CCMeterArrowCell: draws a meter, a direction arrow, or both. */
public class CCMeterArrowTreeCell extends CCTreeCell {

  /**
   * Both flags may be true, in which case the meter and the arrow are drawn together.
   */
  public CCMeterArrowTreeCell(TableColumnInfo col, CustomColumn colObj, boolean arrow, boolean meter, RowFormatSource src) {
    super(col, colObj, src);
    MeterArrowRenderer r = (MeterArrowRenderer)renderer;
    r.setShowArrow(arrow);
    r.setShowMeter(meter);
  }

  @Override
  public void destroy() {
    super.destroy();
    // Dropping the per-row values releases the row objects used as keys.
    lastValueMap.clear();
  }

  @Override
  protected boolean isItemChanged(Object oldItem, Object newItem) {
    // With arrows every update counts, so the direction is worked out each time.
    return ((MeterArrowRenderer)renderer).isShowArrow() ? true : super.isItemChanged(oldItem, newItem);
  }

  @Override
  protected void onUpdateCellValue(PropertyHolder data, Object value) {
    MeterArrowRenderer r = (MeterArrowRenderer)renderer;
    // A null value reads as 0; a value that is not a Number throws ClassCastException.
    double d = value == null ? 0 : ((Number)value).doubleValue();
    if (r.isShowMeter()) {
      r.setFill(UIUtil.toFxColor(column.getMeterColor()));
      // The percent is not clamped; for example, min 0, max 200 and value 50 give 0.25.
      r.setPercent((d - column.getMeterMin()) / (column.getMeterMax() - column.getMeterMin()));
    }
    if (r.isShowArrow()) {
      // The last value is kept per row; a row seen for the first time reads as 0.
      Double last = lastValueMap.get(data);
      if (last == null) last = 0.0;
      lastValueMap.put(data, d);
      // Example: last 10 and now 12 gives up, 12 then 12 gives no direction, and a previous value
      // of exactly 0 also gives no direction. With no direction, the text takes the row format's
      // foreground when there is one.
      if (last == 0 || last == d) {
        r.setDirection(null);
        if (formatSrc != null) {
          RowFormat rf = formatSrc.getFormat(getTableRow());
          if (rf != null && rf.getForeground() != null) r.setTextColor(rf.getForeground());
        }
      }
      else if (d > last) {
        r.setDirection(true);
        // The up and down colors come from BaseCell and follow the theme.
        r.setTextColor(BaseCell.getPriceUpColor(isDark()));
      }
      else {
        r.setDirection(false);
        r.setTextColor(BaseCell.getPriceDownColor(isDark()));
      }
    }
  }

  @Override
  protected void onEmptyCell(Object value) {
    MeterArrowRenderer r = (MeterArrowRenderer)renderer;
    if (r.isShowMeter()) r.setFill(null);
  }

  @Override
  protected void onApplyFormat(FormatRule rule, Object value) {
    MeterArrowRenderer r = (MeterArrowRenderer)renderer;
    if (r.isShowMeter() && rule.getMeterColor() != null) r.setFill(rule.getMeterColor());
  }

  @Override
  protected TextRenderer createRenderer() {
    return new MeterArrowRenderer();
  }

  /**
   * Keyed by the row object through its equals and hashCode; entries are removed only by
   * destroy().
   */
  private final Map<Object, Double> lastValueMap = new HashMap<>();
}
