/*
 * Builds the filter tab, with minimum and maximum trade-size filters and trade aggregation. The
 * size filters read from and write to the panel's own getters and setters, and their values are
 * copied back only in the apply action. The aggregation controls, by contrast, are created against
 * TSSettings keys. The spinner step depends on the instrument's quantity increment. An order-ID
 * aggregation option is shown only when the Rithmic service is enabled.
 */
package app.dom;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.TSSettings;
import com.melsanex.platform.service.AppServices;

import cv.SettingsTab;
import cv.TabHost;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Spinner;

class FilterTab extends SettingsTab {
  final TsPreferencesDialog dialog;

  public FilterTab(TsPreferencesDialog dialog, TabHost parent) {
    super(parent, "TAB_FILTER");
    this.dialog = dialog;
  }

  @Override
  protected void createContent() {
    TSSettings settings = dialog.settingsModel.getTSSettings();
    // Rounding to 8 decimals removes floating-point noise from the increment before it is compared
    // with 1 or used as a spinner step.
    double minSizeInc = CommonUtil.round(dialog.settingsModel.getInstrument().getQuantityInc(), 8);
    Spinner minSize;
    Spinner maxSize;
    // whole-number quantities use a float spinner, fractional ones step by the quantity increment
    if (minSizeInc >= 1) {
      // With an increment of 1 or more, for example 5, the spinner still steps by 1 between 0 and
      // 999999, so sizes that are not multiples of the increment can be entered.
      minSize = createSpinner(dialog.settingsModel.getMinTrade(), 0f, 999999f, 1f);
      maxSize = createSpinner(dialog.settingsModel.getMaxTrade(), 0f, 999999f, 1f);
    } else {
      // With an increment such as 0.25, the spinner steps 0, 0.25, 0.5 and so on, so fractional
      // quantities can be picked.
      minSize = createSpinner(dialog.settingsModel.getMinTrade(), 0, 999999, minSizeInc);
      maxSize = createSpinner(dialog.settingsModel.getMaxTrade(), 0, 999999, minSizeInc);
    }
    CheckBox enableMinBox = createCheckBox("LBL_ENABLED", dialog.settingsModel.isMinFilterEnabled());
    CheckBox enableMaxBox = createCheckBox("LBL_ENABLED", dialog.settingsModel.isMaxFilterEnabled());

    Spinner aggPeriod = createSpinner(settings, "aggPeriod", 1, 9999, 1);
    CheckBox aggEnabledBox = createCheckBox(settings, "aggregate", "LBL_ENABLED");
    CheckBox aggOidBox = createCheckBox(settings, "aggOid", "");
    // Each spinner is greyed out while its own enable box is unchecked. The Rithmic OID box has no
    // such dependency.
    addRefreshAction(() -> {
      minSize.setDisable(!enableMinBox.isSelected());
      maxSize.setDisable(!enableMaxBox.isSelected());
      aggPeriod.setDisable(!aggEnabledBox.isSelected());
    });

    // Spinner values are converted with CommonUtil.toFloat before being stored, because the
    // spinner may hold either a float or a double.
    addApplyAction(() -> {
      dialog.settingsModel.setMinTrade(CommonUtil.toFloat(minSize.getValue()));
      dialog.settingsModel.setMaxTrade(CommonUtil.toFloat(maxSize.getValue()));
      dialog.settingsModel.setMinFilterEnabled(enableMinBox.isSelected());
      dialog.settingsModel.setMaxFilterEnabled(enableMaxBox.isSelected());
    });

    rowIndex = 0;
    addRow("LBL_TS_MIN_TRADE_SIZE", createRow(minSize, enableMinBox));
    addRow("LBL_TS_MAX_TRADE_SIZE", createRow(maxSize, enableMaxBox));
    addRow("LBL_TS_AGGREGATE_PERIOD", createRow(aggPeriod, aggEnabledBox));
    if (AppServices.isRithmicEnabled()) {
      addRow("LBL_TS_AGG_OID", createRow(aggOidBox, createLabel("LBL_TS_AGG_OID_RITHMIC")));
    }
  }
}
