/*
 * Keeps the up or down direction of a value and, when the direction is not null, sets the text
 * color to the price-up or price-down color of the current theme.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.common.ui.UIUtil;

/**
 * Text renderer for values that move up or down: a rise draws the text in the price-up color and
 * a fall in the price-down color. A null direction leaves the text color to the cell.
 */
public class UpDownCellRenderer extends TextRenderer {

  /**
   * The cell resets the text color on every update, so the color is set again on each call.
   */
  public void setDirection(Boolean up) {
    direction = up;
    // A null direction is stored but leaves the text color as the cell last set it.
    if (up == null) return;
    setTextColor(up ? BaseCell.getPriceUpColor(UIUtil.darkTheme) : BaseCell.getPriceDownColor(UIUtil.darkTheme));
  }

  public Boolean getDirection() {
    return direction;
  }

  private Boolean direction;
}
