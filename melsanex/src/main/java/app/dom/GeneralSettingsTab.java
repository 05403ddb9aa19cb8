/*
 * Builds the General page of the order book preferences from the OrderBookSettings held by the
 * owner's book panel. Each control is tied to one settings key through inherited create helpers.
 * The labelled controls are laid out row by row in one grid, and the display checkboxes go in a
 * second grid. Both grids are then stacked as the tab's centre. The inherited rowIndex counter is
 * shared state, so createContent resets it before adding rows. A refresh action keeps dependent
 * editors in step with their checkboxes.
 */
package app.dom;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.common.Enums.ExitAttach;
import com.melsanex.platform.common.FontProvider;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.OrderBookSettings;
import com.melsanex.platform.service.AppServices;

import controls.ColorEditor;
import cu.FontChangeListener;

import java.awt.Font;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Spinner;
import javafx.scene.layout.GridPane;

class GeneralSettingsTab extends cv.SettingsTab
{
  /**
   * Preferences object whose bookPanel supplies the settings being edited and the current account
   * and instrument.
   */
  final OrderBookPreferences owner;
  
  public GeneralSettingsTab(OrderBookPreferences preferences, cv.TabHost host)
  {
    super(host, "TAB_GENERAL");
    this.owner = preferences;
  }
  
  @Override
  protected void createContent()
  {
    // Every control below reads and writes this one settings object by key string, so each key
    // must match a name the settings object uses.
    final OrderBookSettings settings = this.owner.bookPanel.getOrderBookSettings();
    // The maximum rowIndex count ranges from 100 to 9999 in steps of 1. It only applies while the
    // enabled box beside it is selected.
    final Spinner maxRowsSpinner = createSpinner(settings, "maxRows", 100, 9999, 1);
    final CheckBox maxRowsBox = createCheckBox(settings, "maxRowsEnabled", "LBL_ENABLED");
    final CheckBox rowHeightBox = createCheckBox(settings, "fixedRowHeightEnabled", "LBL_ENABLED");
    // Fixed row height ranges from 8 to 99 in steps of 1 and is used only while the row height box
    // beside it is selected.
    final Spinner rowHeightSpinner = createSpinner(settings, "fixedRowHeight", 8, 99, 1);
    final CheckBox gridBox = createCheckBox(settings, "grid", "LBL_ENABLED");
    final ColorEditor gridColorEditor = createColorEditor(settings, "gridColor");
    // Grid line widths run from 0 to 9 for both directions; the refresh action ties both to the
    // grid checkbox.
    Spinner verticalWidthSpinner = createSpinner(settings, "gridv", 0, 9, 1);
    Spinner horizontalWidthSpinner = createSpinner(settings, "gridh", 0, 9, 1);
    GridPane gridPane = createGridPane();
    gridPane.setAlignment(Pos.CENTER_LEFT);
    // Reset so each build starts at the top rowIndex. Optional rows below shift every later rowIndex down by
    // one.
    this.rowIndex = 0;
    gridPane.addRow(this.rowIndex++, new Node[] { createLabel("LBL_MAX_ROWS"), createRow(new Node[] { maxRowsSpinner, maxRowsBox }) });
    gridPane.addRow(this.rowIndex++, new Node[] { createLabel("LBL_ROW_HEIGHT"), createRow(new Node[] { rowHeightSpinner, rowHeightBox }) });
    // The picker starts from the stored tableFont, with the platform standard font passed
    // alongside it, and writes each chosen font straight back under "tableFont".
    gridPane.addRow(this.rowIndex++, new Node[] { createLabel("LBL_FONT"), createFontPicker((Font)settings.get("tableFont"), FontProvider.getStandardFont(), (FontChangeListener)font -> settings.set("tableFont", (Font)font)) });
    // The TIF rowIndex appears only when TIF is supported for a null account. Its choices come from the
    // currently selected account and instrument.
    if (AppServices.supportsTif((Account) null)) {
      gridPane.addRow(this.rowIndex++, new Node[] { createLabel("LBL_TIF"), createComboBox(settings, "tif", AppServices.getTifOptions(this.owner.bookPanel.getSelectedAccount(), this.owner.bookPanel.getInstrument(), null)) });
    }
    // Expiry row follows the same rule as the TIF row: it is shown only when expiry is supported
    // for a null account, and its options come from the selected account and instrument.
    if (AppServices.supportsOrderExpiry((Account) null)) {
      gridPane.addRow(this.rowIndex++, new Node[] { createLabel("LBL_EXPIRES"), createComboBox(settings, "orderExpiry", AppServices.getExpiryOptions(this.owner.bookPanel.getSelectedAccount(), this.owner.bookPanel.getInstrument())) });
    }
    // Update interval steps by 50 between 50 and 5000, so the values run 50, 100, 150 and so on,
    // shown with a milliseconds unit label.
    gridPane.addRow(this.rowIndex++, new Node[] { createLabel("LBL_UPDATE_INTERVAL"), createRow(new Node[] { createSpinner(settings, "updateInterval", 50, 5000, 50), createUnitLabel("LBL_MILLISECONDS") }) });
    // Location row is added only when the panel has a context; its choices are the values from
    // Align.leftRight().
    if (this.owner.bookPanel.getContext() != null) {
      gridPane.addRow(this.rowIndex++, new Node[] { createLabel("LBL_LOCATION"), createComboBox(settings, "loc", Align.leftRight()) });
    }
    // Exit attach offers every ExitAttach constant.
    gridPane.addRow(this.rowIndex++, new Node[] { createLabel("LBL_EXIT_ATTACH_METHOD"), createComboBox(settings, "attachMethod", ExitAttach.values()) });
    gridPane.addRow(this.rowIndex++, new Node[] { createLabel("LBL_TABLE_GRID"), createRow(new Node[] { gridColorEditor, gridBox }) });
    gridPane.addRow(this.rowIndex++, new Node[] { createLabel("LBL_VERTICAL_WIDTH"), verticalWidthSpinner });
    gridPane.addRow(this.rowIndex++, new Node[] { createLabel("LBL_HORIZONTAL_WIDTH"), horizontalWidthSpinner });
    // List order sets the order in which the boxes are placed in the second grid.
    List checkBoxes = CommonUtil.toList(new CheckBox[] { createCheckBox(settings, "tb", "LBL_SHOW_TB"), createCheckBox(settings, "qs", "LBL_SHOW_QS"), createCheckBox(settings, "orderTicket", "LBL_ORDER_TICKET"), createCheckBox(settings, "totals", "LBL_SHOW_TOTALS") });
    // Limited mode drops the spread and exit strategy boxes, so the profit and loss, highlight and
    // stripe boxes move up two places.
    if (!DataFeatures.isLimitedMode()) {
      CommonUtil.addAll(checkBoxes, new CheckBox[] { createCheckBox(settings, "showSpread", "LBL_SHOW_SPREAD"), createCheckBox(settings, "showExitStrategies", "LBL_EXIT_STRATEGIES") });
    }
    CommonUtil.addAll(checkBoxes, new CheckBox[] { createCheckBox(settings, "showPl", "LBL_SHOW_PL"), createCheckBox(settings, "highlight", "LBL_HIGHLIGHT_NEW_ROWS"), createCheckBox(settings, "stripe", "LBL_STRIPE_ROWS") });
    GridPane checkBoxPane = createGridPane();
    // Boxes are laid out from column 0 of the second grid, which gets its own padding below.
    addColumns(checkBoxPane, 0, checkBoxes, 10);
    checkBoxPane.setPadding(insets(8, 50, 5, 20));
    // each editor is only enabled while its checkbox is selected
    addRefreshAction(() -> {
      // The grid box alone governs three editors: the grid colour and both line widths.
      maxRowsSpinner.setDisable(!maxRowsBox.isSelected());
      rowHeightSpinner.setDisable(!rowHeightBox.isSelected());
      gridColorEditor.setDisable(!gridBox.isSelected());
      verticalWidthSpinner.setDisable(!gridBox.isSelected());
      horizontalWidthSpinner.setDisable(!gridBox.isSelected());
    });
    // Both grids go into one stack that becomes the tab's centre.
    setCenter(createStack(gridPane, checkBoxPane));
  }
}
