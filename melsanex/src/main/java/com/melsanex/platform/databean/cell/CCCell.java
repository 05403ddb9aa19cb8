/*
 * Renders a custom-column value in a ticker table. format picks the text color from the theme and
 * the row format, then applies the ticker's format rule for this column. That rule can blank the
 * cell to a centered dash, or override colors, alignment, font and text. Subclasses hook in
 * through onUpdateCellValue, onEmptyCell and onApplyFormat, which format calls at fixed points and
 * which do nothing here.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.platform.databean.CustomColumn;
import com.melsanex.platform.databean.FormatRule;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.RowFormat;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;

import javafx.geometry.Pos;

public class CCCell extends BaseCell {

  public CCCell(TableColumnInfo col, CustomColumn colObj, RowFormatSource src) {
    super(col, src);
    this.column = colObj;
    updateAlignCC();
  }

  @Override
  public void destroy() {
    super.destroy();
    column = null;
  }

  protected void updateAlignCC() {
    // Alignment is looked up by the column info's property id, not taken from the column passed to
    // the constructor; nothing changes when no column matches.
    CustomColumn column = CustomColumn.findById(info.getProperty());
    if (column != null) {
      switch (column.getAlign()) {
      case LEFT:
        renderer.setAlignment(Pos.CENTER_LEFT);
        break;

      case MIDDLE:
        renderer.setAlignment(Pos.CENTER);
        break;

      // Any alignment other than LEFT or MIDDLE right-aligns.
      default:
        renderer.setAlignment(Pos.CENTER_RIGHT);
      }
    }
  }

  protected void onUpdateCellValue(PropertyHolder data, Object value) {
  }

  protected void onEmptyCell(Object value) {
  }

  protected void onApplyFormat(FormatRule rule, Object value) {
  }
  
  @Override
  protected void format(PropertyHolder data, Object value) {
    TextRenderer r = renderer;
    if (isDark()) r.setTextWhite();
    else r.setTextBlack();

    // A row format's foreground overrides the theme text color.
    if (formatSrc != null) {
      RowFormat rf = formatSrc.getFormat(getTableRow());
      if (rf != null && rf.getForeground() != null) {
        renderer.setTextColor(rf.getForeground());
      }
    }

    LiveTicker ticker = (LiveTicker)data;
    FormatRule rule = ticker.getFormatRule(column.getId());
    if (rule != null && rule.isShowEmpty()) {
    }
    else {
      // The value hook runs before the rule is applied, so rule colors set later win over colors a
      // subclass sets here.
      onUpdateCellValue(data, value);
      if (rule == null || rule.getAlign() == null) {
        renderer.setAlignment(column.getAlign().toPos());
      }
    }

    if (rule != null) {
      if (rule.isShowEmpty()) {
        onEmptyCell(value);
        renderer.setAlignment(Pos.CENTER);
        renderer.setFont(getFont());
        renderer.setText("-");
      }
      else {
        onApplyFormat(rule, value);
        if (rule.getBgColor() != null) renderer.setBGColor(rule.getBgColor());
        if (rule.getFgColor() != null) renderer.setTextColor(rule.getFgColor());
        if (rule.getAlign() != null) renderer.setAlignment(rule.getAlign().toPos());
        else renderer.setAlignment(column.getAlign().toPos());
        renderer.setFont(rule.getFont() == null?getFont():rule.getFont());
        // With showValue off, the rule's display text replaces the formatted value.
        renderer.setText(rule.isShowValue()?data.format(getProperty()):rule.getDisplayText());
      }
    }
    else {
      renderer.setFont(getFont());
      renderer.setText(data.format(getProperty()));
    }
    renderer.postUpdate();
  }

  protected CustomColumn column;
}
