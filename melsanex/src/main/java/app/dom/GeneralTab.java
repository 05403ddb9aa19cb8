/*
 * Builds the general tab of the time-and-sales preferences: end time, row count and height,
 * location, price and time formats, grid, lock and striping. Most controls are created against
 * TSSettings keys. The end time is handled by hand: it is read when the tab is built and written
 * in the apply action, with 0 standing for "no end time". A refresh action disables each group
 * while its enable checkbox is unticked.
 */
package app.dom;

import com.melsanex.common.ui.fx.DateTimePicker;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.TSSettings;
import com.melsanex.platform.service.AppServices;

import controls.ColorEditor;
import cv.SettingsTab;
import cv.TabHost;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Spinner;

class GeneralTab extends SettingsTab {
  final TsPreferencesDialog dialog;

  public GeneralTab(TsPreferencesDialog dialog, TabHost parent) {
    super(parent, "TAB_GENERAL");
    this.dialog = dialog;
  }

  @Override
  protected void createContent() {
    TSSettings settings = dialog.settingsModel.getTSSettings();
    long endTime = settings.getEndTime();
    // an end time of 0 means none is set; start the picker at the current time
    if (endTime == 0) endTime = AppServices.currentTime();
    DateTimePicker endTimePicker = new DateTimePicker(endTime, true);
    // Any change to the picked date or time triggers enableFields, so the dialog re-evaluates its
    // fields at once.
    endTimePicker.dateTimeProperty().addListener((o, oldValue, newValue) -> enableFields());
    CheckBox endTimeEnabledBox = createCheckBox(settings, "endTimeEnabled", "LBL_ENABLED");

    CheckBox fixedRowHeightCb = createCheckBox(settings, "fixedRowHeightEnabled", "LBL_ENABLED");
    // Fixed rowIndex height ranges from 8 to 99.
    Spinner fixedHeight = createSpinner(settings, "fixedRowHeight", 8, 99, 1);

    CheckBox gridEnabledCb = createCheckBox(settings, "grid", "LBL_ENABLED");
    ColorEditor gridColor = createColorEditor(settings, "gridColor");
    // The vertical and horizontal grid line widths each range from 0 to 9 in steps of 1.
    Spinner gridVtab = createSpinner(settings, "gridv", 0, 9, 1);
    Spinner gridHtab = createSpinner(settings, "gridh", 0, 9, 1);
    addRefreshAction(() -> {
      endTimePicker.setDisable(!endTimeEnabledBox.isSelected());
      fixedHeight.setDisable(!fixedRowHeightCb.isSelected());
      gridColor.setDisable(!gridEnabledCb.isSelected());
      gridVtab.setDisable(!gridEnabledCb.isSelected());
      gridHtab.setDisable(!gridEnabledCb.isSelected());
    });

    rowIndex = 0;
    addRow("LBL_TS_END_TIME", createRow(endTimePicker, endTimeEnabledBox));
    // The number of rows kept ranges from 10 to 99999.
    addRow("LBL_TS_ROWS", createSpinner(settings, "rows", 10, 99999, 1));
    addRow("LBL_ROW_HEIGHT", createRow(fixedHeight, fixedRowHeightCb));
    // The location combo, limited to the left and right alignments, appears only when the panel
    // has an owner.
    if (dialog.settingsModel.getOwner() != null)
      addRow("LBL_LOCATION", createComboBox(settings, "loc", Enums.Align.leftRight()));
    addRow("LBL_TS_PRICE_FORMAT", createComboBox(settings, "priceFormat", Enums.TSPriceFormat.values()));
    addRow("LBL_TS_TIME_FORMAT", createComboBox(settings, "timeFormat", Enums.TSTimeFormat.values()));
    addRow("LBL_TABLE_GRID", createRow(gridColor, gridEnabledCb));
    addRow("LBL_VERTICAL_WIDTH", gridVtab);
    addRow("LBL_HORIZONTAL_WIDTH", gridHtab);
    // The lock and stripe checkboxes share one unlabeled row.
    addRow("", createRow(createCheckBox(settings, "locked", "LBL_LOCKED"), createCheckBox(settings, "stripe", "LBL_STRIPE_ROWS")));
    // When the end time is enabled, the picker's milliseconds are stored. Otherwise 0 is stored,
    // which the next build reads as "unset" and replaces with the current time.
    addApplyAction(() -> {
      if (endTimeEnabledBox.isSelected())
        settings.set("endTime", endTimePicker.getTimeMillis());
      else settings.set("endTime", 0);
    });
  }
}
