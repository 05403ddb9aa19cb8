/*
 * Same price-change display as PriceCell, for leaf rows of a tree table: an arrow and colour from
 * a comparison with the last value kept per row. Here the up/down colours always apply, with no
 * override colour, and the map is never cleared.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.platform.databean.RowFormat;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;

import java.util.HashMap;
import java.util.Map;

import javafx.geometry.Pos;

public class PriceTreeCell extends BaseTreeCell
{
  public PriceTreeCell(TableColumnInfo info, RowFormatSource formatSrc)
  {
    super(info, formatSrc);
    renderer.setAlignment(Pos.CENTER_RIGHT);
  }

  @Override
  protected boolean isItemChanged(Object oldItem, Object newItem)
  {
    return true;
  }

  @Override
  protected void formatLeaf(Object rowo, Object value)
  {
    MeterArrowRenderer r = (MeterArrowRenderer)renderer;
    PropertyHolder row = (PropertyHolder)rowo;
    // The value must be a non-null Float. A row seen for the first time counts as last value 0,
    // which gives no arrow.
    float lvalue = (Float)value;
    Float lastValue = (Float)lastValueMap.get(row);
    if (lastValue == null) lastValue = 0.0f;
    lastValueMap.put(row, lvalue);
    r.setText(row.formatPrice(lvalue));
    // The boxed last value is compared numerically. A change sets the arrow and the shared
    // BaseCell up or down colour.
    if (lastValue != 0 && lastValue != lvalue)
    {
      if (lvalue > lastValue)
      {
        r.setDirection(true);
        r.setTextColor(BaseCell.getPriceUpColor(isDark()));
      }
      else
      {
        r.setDirection(false);
        r.setTextColor(BaseCell.getPriceDownColor(isDark()));
      }
    }
    else
    {
      r.setDirection(null);
      if (isDark()) r.setTextWhite();
      else r.setTextBlack();
      // The row format's foreground overrides the default text colour only for unchanged prices.
      if (formatSrc != null)
      {
        RowFormat rf = formatSrc.getFormat(getTableRow());
        if (rf != null && rf.getForeground() != null)
          this.renderer.setTextColor(rf.getForeground());
      }
    }
    r.postUpdate();
  }

  @Override
  protected TextRenderer createRenderer()
  {
    return new MeterArrowRenderer(false);
  }

  Map lastValueMap = new HashMap();
}
