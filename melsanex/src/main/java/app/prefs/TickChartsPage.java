/*
 * Builds the tick chart tab from the historical data settings object, pairing each spinner or
 * check box with one of its keys. Range, renko and hybrid renko rows appear only when range bars
 * are enabled, and the point-and-figure and reversal rows only when that feature is enabled. The
 * tick interval, constant volume and check box rows are always added.
 */
package app.prefs;

import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.HistDataSettings;

import cv.SettingsTab;
import cv.TabHost;

public class TickChartsPage extends SettingsTab {
  public TickChartsPage(TabHost tabHost) {
    super(tabHost, "TITLE_TICK_CHARTS", "MSG_TICK_SETTINGS");
  }

  @Override
  protected void createContent() {
    HistDataSettings s = AppConfig.getHistDataSettings();
    // Tick and constant volume spinners allow 1 to 999999, while the pip rows below allow 1 to
    // 99999.
    addRow("LBL_TICK_INTERVAL", createSpinner(s, "tickInterval", 1, 999999, 1));
    if (DataFeatures.isRangeBarsEnabled()) {
      addRow("LBL_RANGE_PIPS", createSpinner(s, "rangeInterval", 1, 99999, 1));
      addRow("LBL_RENKO_PIPS", createSpacedRow(8, createSpinner(s, "renkoInterval", 1, 99999, 1), createCheckBox(s, "showRenkoTails", "LBL_SHOW_TAILS")));
      addRow("LBL_HYBRID_RENKO_PIPS", createSpacedRow(8, 
          createSpinner(s, "hrenkoInterval", 1, 99999, 1),
          createLabel("LBL_REVERSE"),
          createSpinner(s, "hrenkoReverseInterval", 1, 99999, 1),
          createCheckBox(s, "showHRenkoTails", "LBL_SHOW_TAILS"),
          createCheckBox(s, "normalizeHRenko", "LBL_NORMALIZE")
          ));
    }
    if (DataFeatures.isPointAndFigureEnabled()) {
      addRow("LBL_POINT_AND_FIGURE_PIPS", createSpacedRow(8,
          createSpinner(s, "pfInterval", 1, 99999, 1),
          createLabel("LBL_REVERSE"),
          createSpinner(s, "pfReverseInterval", 1, 99999, 1),
          createLabel("LBL_DISPLAY"),
          createComboBox(s, "pfDisplay", Enums.PFDisplay.values())
          ));
      // The reversal minimum is the only spinner here that accepts 0.
      addRow("LBL_REVERSAL_BARS", createSpacedRow(8, createSpinner(s, "revReverseInterval", 1, 99999, 1), createLabel("LBL_REVERSAL_MINIMUM"), createSpinner(s, "revMinInterval", 0, 99999, 1)));
    }
    addRow("LBL_CONSTANT_VOLUME", createSpinner(s, "volumeInterval", 1, 999999, 1));

    // These rows carry an empty label, so only the check box shows in each.
    addRow("", createCheckBox(s, "rangeAllowGaps", "LBL_RANGE_ALLOW_GAPS"));
    // Unlike its neighbours, this box takes its initial state from isUseHistorical and writes
    // useHistorical through a listener on each toggle.
    addRow("", createCheckBox("LBL_USE_HISTORICAL_DATA", s.isUseHistorical(), (b) -> s.set("useHistorical", b)));
    addRow("", createCheckBox(s, "restartDaily", "LBL_RESTART_TICK_BARS_DAILY"));
    addRow("", createCheckBox(s, "intervalPoints", "LBL_INTERVAL_POINTS"));
  }
}
