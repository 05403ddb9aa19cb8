/*
 * Colours each DOM row's P/L cell by the sign of its plPrice: green or blue when positive, red
 * when negative, and the striped row background at zero. The dark theme uses translucent variants
 * of the same colours.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;

import javafx.scene.paint.Color;

public class DOMPLCell extends DOMBaseCell {

  public DOMPLCell(TableColumnInfo info, RowFormatSource source) {
    super(info, source);
  }

  @Override
  protected void format(PropertyHolder item, Object value) {
    TextRenderer cr = renderer;
    DOMRow row = (DOMRow)item;
    Color bg = null;
    // The buy-side colour is green when AppConfig.isBSGreen is true, and blue otherwise.
    if (row.getPlPrice() > 0) {
      if (UIUtil.darkTheme)
        bg = AppConfig.isBSGreen() ? DARK_GREEN : DARK_BLUE;
      else
        bg = AppConfig.isBSGreen() ? GREEN : BLUE;
    } else if (row.getPlPrice() < 0)
      bg = UIUtil.darkTheme ? DARK_RED : RED;
    if (bg == null)
      bg = getRowBg(row);
    cr.setBGColor(stripe(bg));
    // The text colour follows only the theme, not the background.
    cr.setTextColor(UIUtil.darkTheme ? Color.WHITE : Color.BLACK);
    cr.setText(row.format(info.getProperty()));
    cr.postUpdate();
  }

  private static final Color GREEN = Color.rgb(170,240,170);
  private static final Color BLUE = Color.rgb(170,215,255);
  private static final Color RED = Color.rgb(255,205,210);
  /**
   * The dark variants use alpha 102/255, so the row background shows through.
   */
  private static final Color DARK_RED = Color.rgb(200, 0, 0, 102 / 255.0);
  private static final Color DARK_GREEN = Color.rgb(0, 150, 0, 102 / 255.0);
  private static final Color DARK_BLUE = Color.rgb(0, 50, 180, 102 / 255.0);
}
