/*
 * Dialog that sets the text and background colours of one ticker's row in a watch list. Each
 * colour has a picker and an enable checkbox, and a colour is stored only when its box is checked.
 * OK saves a RowFormat holding the checked colours, or removes the format when neither box is
 * checked. Clear removes the format outright.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.RowFormat;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.databean.WatchList;

import controls.BaseDialog;
import controls.ColorEditor;

import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

public class RowFormatDialog extends BaseDialog
{
  private ColorEditor foregroundPicker;
  private ColorEditor backgroundPicker;
  private CheckBox foregroundCheck;
  private CheckBox backgroundCheck;

  public RowFormatDialog(Ticker ticker, WatchListView tableView)
  {
    setTitle(getString("TITLE_ROW_FORMAT", new Object[] {ticker.getSymbol()}));
    setMessage("MSG_ROW_FORMAT", 450);

    WatchList wl = tableView.getWatchList();
    RowFormat format = wl.getFormat(ticker);

    Color c =  format == null ? null : format.getForeground();
    // With no stored colour, the pickers start from theme defaults: white text on black under the
    // dark theme, black text on white otherwise.
    if (c == null) c = UIUtil.darkTheme ? Color.WHITE : Color.BLACK;
    foregroundPicker = createColorEditor(c);

    c =  format == null ? null : format.getBackground();
    if (c == null) c = UIUtil.darkTheme ? Color.BLACK : Color.WHITE;
    backgroundPicker = createColorEditor(c);

    // Boxes start checked only for colours actually stored, so a picker that shows a theme default
    // is not applied unless its box is checked.
    foregroundCheck = createCheckBox("LBL_ENABLED", format != null && format.getForeground() != null);
    backgroundCheck = createCheckBox("LBL_ENABLED", format != null && format.getBackground() != null);

    GridPane grid = createGridPane();
    grid.addRow(0, createLabel("LBL_TEXT_COLOR"), createRow(new Node[] {foregroundPicker, foregroundCheck}));
    grid.addRow(1, createLabel("LBL_BG_COLOR"), createRow(new Node[] {backgroundPicker, backgroundCheck}));

    setContent(grid);
    setButtons(new ButtonBase[] {createOkButton(r ->
    {
      // With both boxes cleared, the ticker's format is removed rather than saved empty.
      if (!foregroundCheck.isSelected() && !backgroundCheck.isSelected()) wl.setFormat(ticker, null);
      else
      {
        // An existing format object is changed in place; a new one is created only when the ticker
        // had none.
        RowFormat rf = format;
        if (rf == null)
        {
          String symbol = ticker.getSymbol();
          // New formats are keyed by symbol, with ":" and the exchange symbol appended when that
          // is not blank; for example ABC on exchange XYZ gives "ABC:XYZ".
          if (!CommonUtil.isBlank(ticker.getExchangeSymbol())) symbol += ":"+ticker.getExchangeSymbol();
          rf = new RowFormat(symbol);
        }
        // An unchecked colour is stored as null, so it has no effect on the row.
        rf.setForeground(foregroundCheck.isSelected() ? foregroundPicker.getValue() : null);
        rf.setBackground(backgroundCheck.isSelected() ? backgroundPicker.getValue() : null);
        wl.setFormat(ticker, rf);
      }
      close(false);
    }),
    createButton("BTN_CLEAR", r ->
    {
      wl.setFormat(ticker, null);
      close(false);
    }),
    createCancelButton()});
  }

  @Override
  public void enableFields()
  {
    // Each picker is disabled while its enable box is unchecked.
    foregroundPicker.setDisable(!foregroundCheck.isSelected());
    backgroundPicker.setDisable(!backgroundCheck.isSelected());
  }
}
