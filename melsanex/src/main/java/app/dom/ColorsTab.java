/*
 * Builds the colors tab of the time-and-sales preferences, where the table font, text color and
 * per-side trade fonts are chosen. Ask-side choosers default to the theme's price-up color and
 * bid-side choosers to its price-down color, all on the table font. A second group highlights big
 * trades: its size spinner, "only" box and two font choosers are enabled only while the big-size
 * checkbox is ticked. Every control is created first, and the rows are then added top to bottom in
 * display order.
 */
package app.dom;

import com.melsanex.common.Colors2;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.FontProvider;
import com.melsanex.platform.databean.TSSettings;
import com.melsanex.platform.databean.cell.BaseCell;
import com.melsanex.platform.sdk.common.FontInfo;

import controls.FontChooser;
import cv.SettingsTab;
import cv.TabHost;

import java.awt.Color;
import java.awt.Font;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Spinner;

class ColorsTab extends SettingsTab {
  final TsPreferencesDialog dialog;

  public ColorsTab(TsPreferencesDialog dialog, TabHost parent) {
    super(parent, "TAB_COLORS");
    this.dialog = dialog;
  }

  @Override
  protected void createContent() {
    TSSettings settings = dialog.settingsModel.getTSSettings();

    // Both colors follow the current dark or light theme and are converted to AWT colors, because
    // FontInfo takes java.awt.Color.
    Color upColor = UIUtil.toAwtColor(BaseCell.getPriceUpColor(UIUtil.darkTheme));
    Color downColor = UIUtil.toAwtColor(BaseCell.getPriceDownColor(UIUtil.darkTheme));
    Font defField = settings.getTableFont();
    // Falls back to FontProvider.getDefaultFont13() when no table font is set.
    if (defField == null) defField = FontProvider.getDefaultFont13();
    // Each chooser is tied to its setting key, and the FontInfo is only the default it shows. Here
    // at-ask gets the up color, while the bid-side choosers below get the down color.
    FontChooser atAskFont = createFontChooser(settings, "atAskFont", new FontInfo(defField, upColor, null, false));
    atAskFont.setStyleEnabled(true);
    FontChooser atBidFont = createFontChooser(settings, "atBidFont", new FontInfo(defField, downColor, null, false));
    atBidFont.setStyleEnabled(true);
    FontChooser aboveAskFont = createFontChooser(settings, "aboveAskFont", new FontInfo(defField, upColor, null, false));
    aboveAskFont.setStyleEnabled(true);
    FontChooser belowBidFont = createFontChooser(settings, "belowBidFont", new FontInfo(defField, downColor, null, false));
    belowBidFont.setStyleEnabled(true);

    CheckBox bigSizeEnabledBox = createCheckBox(settings, "bigSizeEnabled", "LBL_ENABLED");
    CheckBox bigSizeOnlyBox = createCheckBox(settings, "bigSizeOnly", "LBL_BIG_SIZE_ONLY");
    Spinner bigSizeBox = createSpinner(settings, "bigSize", 1, 99999999, 1);
    FontChooser bigAskFont = createFontChooser(settings, "atAskBigFont", new FontInfo(defField, upColor, null, false));
    FontChooser bigBidFont = createFontChooser(settings, "atBidBigFont", new FontInfo(defField, downColor, null, false));
    bigAskFont.setStyleEnabled(true);
    // The big-trade choosers allow style changes but not size changes, so highlighted rows keep
    // the table's font size.
    bigAskFont.setSizeEnabled(false);
    bigBidFont.setSizeEnabled(false);
    bigBidFont.setStyleEnabled(true);
    // The refresh action re-checks the big-size checkbox, so unticking it greys out all four
    // dependent controls together.
    addRefreshAction(() -> {
      bigSizeOnlyBox.setDisable(!bigSizeEnabledBox.isSelected());
      bigSizeBox.setDisable(!bigSizeEnabledBox.isSelected());
      bigAskFont.setDisable(!bigSizeEnabledBox.isSelected());
      bigBidFont.setDisable(!bigSizeEnabledBox.isSelected());
    });

    // Resets the rowIndex counter so rows are laid out from the top of the tab.
    rowIndex = 0;
    // Reads the raw "tableFont" value, which may be null, and lets the picker fall back to the
    // 13-point default. The choice is written straight back through settings.set.
    addRow("LBL_FONT", createFontPicker((Font) settings.get("tableFont"), FontProvider.getDefaultFont13(), f -> settings.set("tableFont", f)));
    // The default text color contrasts with the theme: white on dark, black on light.
    addRow("LBL_TS_TEXT_COLOR", createColorEditor(settings, "textColor", UIUtil.darkTheme ? Colors2.WHITE : Colors2.BLACK));
    addRow("LBL_AT_ASK_FONT", atAskFont);
    addRow("LBL_AT_BID_FONT", atBidFont);
    addRow("LBL_ABOVE_ASK_FONT", aboveAskFont);
    addRow("LBL_BELOW_BID_FONT", belowBidFont);
    // The threshold spinner and its enable box share one row, and the empty label below indents
    // the "big size only" box under them.
    addRow("LBL_HIGHLIGHT_BIG_SIZES", createRow(bigSizeBox, bigSizeEnabledBox));
    addRow("", bigSizeOnlyBox);
    // The at-ask and at-bid labels are reused here, under the big-trade rowIndex.
    addRow("LBL_AT_ASK_FONT", bigAskFont);
    addRow("LBL_AT_BID_FONT", bigBidFont);
  }
}
