/*
 * Builds the theme tab and keeps its theme lists consistent with each other. Combo boxes and color
 * editors push each change straight to BrandConfig, ChartTheme, BarTheme or AppConfig through
 * their listeners, while applyChanges later applies themes and fires a THEMES update. The chosen
 * chart theme decides which bar themes are offered, dark or light. refreshThemes rebuilds both
 * lists and raises updatingThemes so the chart listener does not rebuild the bar list a second
 * time.
 */
package app.prefs;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Colors2;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.themes.BarTheme;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.common.themes.Colors;

import controls.ColorEditor;
import cu.FontChangeListener;
import cu.LabelFormatter;
import cv.SettingsTab;
import cv.TabHost;
import brand.BrandConfig;

import java.awt.Color;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;

public class ThemePreferencesPage extends SettingsTab {
  private ComboBox windowThemeBox;
  private ComboBox chartThemeBox;
  private ComboBox barThemeBox;
  /**
   * True only while refreshThemes rebuilds the lists; the chart theme listener returns early while
   * it is set.
   */
  private boolean updatingThemes = false;
  /**
   * Makes the table color restart notice appear once per page instance, however many of the
   * related controls change.
   */
  private boolean restartWarningShown = false;

  public ThemePreferencesPage(TabHost tabHost) {
    super(tabHost, "TITLE_EDIT_THEME", "MSG_EDIT_THEME");
  }

  @Override
  protected void createContent() {
    windowThemeBox = createComboBox(Enums.WindowTheme.values(), BrandConfig.getWindowTheme(), (FontChangeListener<Enums.WindowTheme>) val -> BrandConfig.setWindowTheme(val));

    chartThemeBox = createListComboBox(ChartTheme.getThemes(), ChartTheme.getTheme(), (FontChangeListener<ChartTheme>) val -> ChartTheme.setTheme(val));
    // The bar list starts filtered by whether the current chart theme is dark, the same filtering
    // the chart listener applies later.
    barThemeBox = createListComboBox(BarTheme.getThemes(ChartTheme.getTheme().isDark()), BarTheme.getTheme(), (FontChangeListener<BarTheme>) val -> BarTheme.setTheme(val));

    ComboBox buySellBox = createComboBox(new Boolean[] { Boolean.TRUE, Boolean.FALSE }, AppConfig.isBSGreen(), (FontChangeListener<Boolean>) b -> AppConfig.getQuoteSettings().set("bsGreen", b));
    // The Boolean is shown as text: true reads as red/green and false as red/blue, and the value
    // is stored under bsGreen in the quote settings.
    setLabelFormatter(buySellBox, (LabelFormatter<Boolean>) b -> CommonUtil.toBoolean(b) ? getString("LBL_RED_GREEN") : getString("LBL_RED_BLUE"));

    // With no stored color, the picker starts at a default that depends on UIUtil.darkTheme; for
    // example, a dark theme with no stored background starts at rgb(40, 40, 40).
    Color curBgColor = AppConfig.getBackgroundColor() == null ? (UIUtil.darkTheme ? UIUtil.rgb(40, 40, 40) : Colors2.WHITE) : AppConfig.getBackgroundColor();
    Color curTableColor = AppConfig.getPanelColor() == null ? (UIUtil.darkTheme ? UIUtil.rgb(60, 60, 60) : UIUtil.rgb(225, 225, 225)) : AppConfig.getPanelColor();
    // Picking the same color the editor started with stores null rather than the color, so an
    // untouched default stays unset; in the dark example, choosing rgb(40, 40, 40) again writes
    // null.
    ColorEditor pickerBg = createColorEditor(curBgColor, (FontChangeListener<Color>) col -> AppConfig.setBackgroundColor(CommonUtil.isEqual(col, curBgColor) ? null : col));
    ColorEditor pickerTableBg = createColorEditor(curTableColor, (FontChangeListener<Color>) col -> AppConfig.setPanelColor(CommonUtil.isEqual(col, curTableColor) ? null : col));
    CheckBox axesDefault = createCheckBox("LBL_USE_DEFAULT", AppConfig.isShowAxes(), b -> AppConfig.setShowAxes(b));

    Color curGridColor = AppConfig.getGridColor() == null ? (UIUtil.darkTheme ? Colors.getAccentColor() : UIUtil.rgb(187, 210, 228)) : AppConfig.getGridColor();
    Color curTextColor = AppConfig.getTextColor() == null ? (UIUtil.darkTheme ? UIUtil.rgb(43, 50, 57) : UIUtil.rgb(205, 212, 216)) : AppConfig.getTextColor();
    ColorEditor pickerGridBg = createColorEditor(curGridColor, (FontChangeListener<Color>) col -> AppConfig.setGridColor(CommonUtil.isEqual(col, curGridColor) ? null : col));
    CheckBox vol2Default = createCheckBox("LBL_USE_DEFAULT", AppConfig.isShowVolume2(), b -> AppConfig.setShowVolume2(b));

    ColorEditor pickerTextBg = createColorEditor(curTextColor, (FontChangeListener<Color>) col -> AppConfig.setTextColor(CommonUtil.isEqual(col, curTextColor) ? null : col));
    CheckBox gridDefault = createCheckBox("LBL_USE_DEFAULT", AppConfig.isShowGridLines(), b -> AppConfig.setShowGridLines(b));

    addRow("LBL_WINDOW_THEME", windowThemeBox);
    addRow("LBL_CHART_THEME", chartThemeBox);
    addRow("LBL_BAR_THEME", barThemeBox);
    addRow("LBL_BUY_SELL_COLORS", buySellBox);
    addRow("LBL_TABLE_ROW_COLORS", createRow(pickerTableBg, pickerBg, axesDefault));
    addRow("LBL_ACTIVE_CHART_COLOR", createRow(pickerGridBg, vol2Default));
    addRow("LBL_ACTIVE_COLOR", createRow(pickerTextBg, gridDefault));

    // Each picker is disabled while its paired use-default box is checked: axesDefault governs
    // both the table and background pickers, vol2Default the grid picker and gridDefault the text
    // picker.
    addRefreshAction(() -> {
      pickerBg.setDisable(axesDefault.isSelected());
      pickerTableBg.setDisable(axesDefault.isSelected());
      pickerGridBg.setDisable(vol2Default.isSelected());
      pickerTextBg.setDisable(gridDefault.isSelected());
    });

    // Every window theme change, including switching back, shows the restart message again.
    windowThemeBox.valueProperty().addListener((ov, prev, cur) -> {
      showMessage("TITLE_RESTART_REQUIRED", "MSG_WINDOW_THEME_RESTART_REQUIRED");
    });

    Runnable showWarning = () -> {
      if (restartWarningShown) return;
      showMessage("TITLE_RESTART_REQUIRED", "MSG_TABLE_THEME_RESTART_REQUIRED");
      restartWarningShown = true;
    };
    // The three table color controls share one warning, so only the first change among them shows
    // a message.
    pickerTableBg.valueProperty().addListener((ov, v1, v2) -> showWarning.run());
    pickerBg.valueProperty().addListener((ov, v1, v2) -> showWarning.run());
    axesDefault.selectedProperty().addListener((ov, v1, v2) -> showWarning.run());

    chartThemeBox.valueProperty().addListener((ov, prev, cur) -> {
      if (updatingThemes) return;
      ChartTheme chartTheme = (ChartTheme) chartThemeBox.getValue();
      // With no chart theme selected, the dark bar themes are offered.
      boolean dark = chartTheme == null ? true : chartTheme.isDark();
      java.util.List barThemes = BarTheme.getThemes(dark);
      barThemeBox.getItems().setAll(barThemes);
      // The current bar theme is kept when the new list contains it; otherwise the first entry is
      // selected.
      if (barThemes.contains(BarTheme.getTheme())) {
        barThemeBox.setValue(BarTheme.getTheme());
      }
      else {
        barThemeBox.getSelectionModel().select(0);
      }
    });
  }

  @Override
  protected void applyChanges() {
    // The base class applies its changes before themes are applied and the THEMES update is fired.
    super.applyChanges();
    BrandConfig.applyThemes();
    AppConfig.fireConfigUpdated(Enums.ConfigOption.THEMES);
  }

  public void refreshThemes() {
    // Does nothing until createContent has built the combo boxes.
    if (chartThemeBox == null) return;

    // Setting chartThemeBox's value below fires its listener; the flag stops that listener from
    // replacing the bar list before the bar selection is restored here.
    updatingThemes = true;
    try {
      ChartTheme selectedChartTheme = (ChartTheme) chartThemeBox.getValue();
      // A selected chart theme that is no longer in the list falls back to the current global
      // chart theme.
      if (!ChartTheme.getThemes().contains(selectedChartTheme)) {
        selectedChartTheme = ChartTheme.getTheme();
      }
      chartThemeBox.getItems().setAll(ChartTheme.getThemes());
      chartThemeBox.setValue(selectedChartTheme);

      BarTheme selectedBarTheme = (BarTheme) barThemeBox.getValue();
      if (!BarTheme.getThemes().contains(selectedBarTheme)) {
        selectedBarTheme = BarTheme.getTheme();
      }
      // The bar list is refiltered by the chosen chart theme's darkness, then the earlier bar
      // selection, or the current bar theme if it is gone, is set again.
      barThemeBox.getItems().setAll(BarTheme.getThemes(selectedChartTheme.isDark()));
      barThemeBox.setValue(selectedBarTheme);
    }
    finally {
      // Cleared in finally so a failure during the rebuild does not leave the chart listener
      // switched off.
      updatingThemes = false;
    }
  }
}
