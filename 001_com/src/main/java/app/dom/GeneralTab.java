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
  protected void buildControls() {
    TSSettings settings = dialog.settingsModel.getTSSettings();
    long endTime = settings.getEndTime();
    // an end time of 0 means none is set; start the picker at the current time
    if (endTime == 0) endTime = AppServices.currentTime();
    // Any date change re-runs enableFields.
    DateTimePicker endTimePicker = new DateTimePicker(endTime, true);
    endTimePicker.dateTimeProperty().addListener((o, oldValue, newValue) -> enableFields());
    CheckBox endTimeEnabledBox = checkBox(settings, "endTimeEnabled", "LBL_ENABLED");

    CheckBox fixedRowHeightCb = checkBox(settings, "fixedRowHeightEnabled", "LBL_ENABLED");
    // Fixed row height ranges from 8 to 99.
    Spinner fixedHeight = spinner(settings, "fixedRowHeight", 8, 99, 1);

    CheckBox gridEnabledCb = checkBox(settings, "grid", "LBL_ENABLED");
    ColorEditor gridColor = colorEditor(settings, "gridColor");
    // Grid line widths range from 0 to 9.
    Spinner gridVtab = spinner(settings, "gridv", 0, 9, 1);
    Spinner gridHtab = spinner(settings, "gridh", 0, 9, 1);
    addUpdateAction(() -> {
      endTimePicker.setDisable(!endTimeEnabledBox.isSelected());
      fixedHeight.setDisable(!fixedRowHeightCb.isSelected());
      gridColor.setDisable(!gridEnabledCb.isSelected());
      gridVtab.setDisable(!gridEnabledCb.isSelected());
      gridHtab.setDisable(!gridEnabledCb.isSelected());
    });

    row = 0;
    addRow("LBL_TS_END_TIME", horizontal(endTimePicker, endTimeEnabledBox));
    // Row count ranges from 10 to 99999.
    addRow("LBL_TS_ROWS", spinner(settings, "rows", 10, 99999, 1));
    addRow("LBL_ROW_HEIGHT", horizontal(fixedHeight, fixedRowHeightCb));
    // Location is offered only when the panel has an owner.
    if (dialog.settingsModel.getOwner() != null)
      addRow("LBL_LOCATION", comboBox(settings, "loc", Enums.Align.leftRight()));
    addRow("LBL_TS_PRICE_FORMAT", comboBox(settings, "priceFormat", Enums.TSPriceFormat.values()));
    addRow("LBL_TS_TIME_FORMAT", comboBox(settings, "timeFormat", Enums.TSTimeFormat.values()));
    addRow("LBL_TABLE_GRID", horizontal(gridColor, gridEnabledCb));
    addRow("LBL_VERTICAL_WIDTH", gridVtab);
    addRow("LBL_HORIZONTAL_WIDTH", gridHtab);
    addRow("", horizontal(checkBox(settings, "locked", "LBL_LOCKED"), checkBox(settings, "stripe", "LBL_STRIPE_ROWS")));
    // endTime is written only on apply. When disabled it stores 0, the "unset" value checked
    // above. When enabled with the picker untouched, it stores the time the picker was seeded
    // with.
    addApplyAction(() -> {
      if (endTimeEnabledBox.isSelected())
        settings.set("endTime", endTimePicker.getTimeMillis());
      else settings.set("endTime", 0);
    });
  }
}
