/*
 * formatLeaf fixes the order of formatting. It applies the theme text color, then the row format's
 * foreground, then looks up the row's rule for this column. Then it draws either a centered dash
 * or the value with the rule's overrides, and finishes with postUpdate. Subclasses do their own
 * work at fixed points through three empty hooks: onEmptyCell, onUpdateCellValue and
 * onApplyFormat.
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

/**
 * Tree counterpart of CCCell: a custom column cell in a grouped watch list. Subclasses hook into
 * formatLeaf through onUpdateCellValue, onEmptyCell and onApplyFormat.
 */
public class CCTreeCell extends BaseTreeCell {

  public CCTreeCell(TableColumnInfo col, CustomColumn colObj, RowFormatSource src) {
    super(col, src);
    this.column = colObj;
    // The alignment is set here only when a column object is given.
    if (colObj != null) renderer.setAlignment(colObj.getAlign().toPos());
  }

  @Override
  public void destroy() {
    super.destroy();
    column = null;
  }

  protected void onUpdateCellValue(PropertyHolder data, Object value) {
  }

  protected void onEmptyCell(Object value) {
  }

  protected void onApplyFormat(FormatRule rule, Object value) {
  }

  /** Formats as CCCell does: the row's rule for the column decides colors, font and text. */
  @Override
  protected void formatLeaf(Object bean, Object value) {
    PropertyHolder data = (PropertyHolder)bean;
    // Every call starts from the theme color, so a color left by the previous item shown in this
    // cell does not carry over.
    if (isDark()) renderer.setTextWhite();
    else renderer.setTextBlack();
    if (formatSrc != null) {
      RowFormat rf = formatSrc.getFormat(getTableRow());
      if (rf != null && rf.getForeground() != null) renderer.setTextColor(rf.getForeground());
    }

    // The row must be a LiveTicker; the rule is looked up by the custom column's id.
    FormatRule rule = ((LiveTicker)data).getFormatRule(column.getId());
    if (rule != null && rule.isShowEmpty()) {
      // In the empty case only the hook runs; the rule's colors and text are not applied.
      onEmptyCell(value);
      renderer.setAlignment(Pos.CENTER);
      renderer.setFont(getFont());
      renderer.setText("-");
    }
    else {
      // The hook runs before the rule, so a rule's foreground or background replaces any color the
      // hook set, such as an arrow color.
      onUpdateCellValue(data, value);
      if (rule != null) {
        onApplyFormat(rule, value);
        if (rule.getBgColor() != null) renderer.setBGColor(rule.getBgColor());
        if (rule.getFgColor() != null) renderer.setTextColor(rule.getFgColor());
        renderer.setAlignment(rule.getAlign() != null ? rule.getAlign().toPos() : column.getAlign().toPos());
        renderer.setFont(rule.getFont() == null ? getFont() : rule.getFont());
        // With showValue the formatted property is shown; otherwise the rule's own display text
        // is.
        renderer.setText(rule.isShowValue() ? data.format(getProperty()) : rule.getDisplayText());
      }
      else {
        renderer.setAlignment(column.getAlign().toPos());
        renderer.setFont(getFont());
        renderer.setText(data.format(getProperty()));
      }
    }
    // Called once, after every renderer setting has been made.
    renderer.postUpdate();
  }

  protected CustomColumn column;
}
