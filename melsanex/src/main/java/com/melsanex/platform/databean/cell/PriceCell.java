/*
 * Shows a price with an arrow and colour that mark the change from the last value shown for the
 * same row. Last values are kept in a map keyed by the row object and cleared on destroy.
 * isItemChanged returns true, so every update counts as a change.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.platform.databean.RowFormat;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;

import java.util.HashMap;
import java.util.Map;

import javafx.geometry.Pos;
import javafx.scene.paint.Color;

public class PriceCell extends BaseCell
{
  public PriceCell(TableColumnInfo info, RowFormatSource formatSrc)
  {
    this(info, null, null, null, formatSrc);
  }

  public PriceCell(TableColumnInfo info, Color highlightColor, Color textColor, Color cellColor, RowFormatSource formatSrc)
  {
    super(info, highlightColor, textColor, cellColor, formatSrc);
    renderer.setAlignment(Pos.CENTER_RIGHT);
  }

  @Override
  public void destroy()
  {
    super.destroy();
    lastValueMap.clear();
  }

  @Override
  protected boolean isItemChanged(Object oldItem, Object newItem)
  {
    return true;
  }

  @Override
  protected void format(PropertyHolder row, Object value)
  {
    // The value must be a non-null Float. It is unboxed here.
    float lvalue = (Float)value;
    Float lastValue = (Float)lastValueMap.get(row);
    // A row seen for the first time counts as last value 0, which the test below treats as having
    // no previous value, so no arrow is shown.
    if (lastValue == null) lastValue = 0.0f;
    lastValueMap.put(row, lvalue);
    MeterArrowRenderer r = (MeterArrowRenderer)renderer;
    r.setText(row.formatPrice(lvalue));
    // The Float is unboxed, so this is a numeric comparison. For example, 1.25 then 1.30 gives an
    // up arrow and the up colour. A repeat of 1.30 gives no arrow and the default text colour.
    if (lastValue != 0 && lastValue != lvalue)
    {
      if (lvalue > lastValue)
      {
        r.setDirection(true);
        // A textColor passed to the constructor overrides the up, down and default colours.
        if (textColor == null)
          r.setTextColor(getPriceUpColor(isDark()));
      }
      else
      {
        r.setDirection(false);
        if (textColor == null)
          r.setTextColor(getPriceDownColor(isDark()));
      }
    }
    else
    {
      r.setDirection(null);
      if (textColor == null)
      {
        if (isDark()) r.setTextWhite();
        else r.setTextBlack();
      }
      // The row format's foreground is applied only when the price is unchanged.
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

  /**
   * Entries stay until destroy clears them.
   */
  private Map lastValueMap = new HashMap();
}
