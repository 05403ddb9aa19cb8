/*
 * Builds the price column tab of the DOM preferences from color options, color editors and check
 * boxes, each bound by name to the context's DOM settings. A refresh action enables each dependent
 * control from the state of the option it belongs to. The open range period is not bound directly:
 * its value is split into a spinner and a unit combo box, and an apply action writes it back to
 * orMillis in milliseconds. The theoretical average row is added only when data features support
 * it.
 */
package app.dom;

import com.melsanex.common.Colors2;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.databean.DOMSettings;

import controls.ColorEditor;
import controls.ColorOption;

import cv.SettingsTab;
import cv.TabHost;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;

class PriceColumnSettings extends SettingsTab {

  public PriceColumnSettings(DomPreferencesDialog panel, TabHost tabHost) {
    this.panel = panel;
    super(tabHost, "TAB_PRICE_COLUMN");
  }

  @Override
  protected void createContent() {
    DOMSettings ds = panel.context.getDomSettings();

    ColorOption lastPriceColor = createColorOption(ds, "lastPrice");
    ColorOption lastPriceRowColor = createColorOption(ds, "lastPriceRow");
    CheckBox showLastSize = createCheckBox(ds, "showLastSize", "LBL_DOM_SHOW_LAST_SIZE");
    CheckBox cumLastSize = createCheckBox(ds, "cumLastSize", "LBL_DOM_CUM_LAST_SIZE");

    ColorEditor avgEntryColorLong = createColorEditor(ds, "avgEntryLong");
    ColorOption avgEntryColorShort = createColorOption(ds, "avgEntry");
    CheckBox showEntry = createCheckBox(ds, "showEntryQty", "LBL_DOM_SHOW_QTY");

    ColorEditor theoColorLong = createColorEditor(ds, "theoAvgLong");
    ColorOption theoColorShort = createColorOption(ds, "theoAvg");
    ColorOption openRangeColor = createColorOption(ds, "openRange");
    CheckBox showTheo = createCheckBox(ds, "showTheoQty", "LBL_DOM_SHOW_QTY");

    // Worked cases: 300000 ms is a whole number of minutes and shows as 5 with the minutes unit;
    // 90000 ms is not, so it shows as 90 seconds; 30000 ms is under a minute and shows as 30
    // seconds.
    int openRangeMs = ds.getOrMillis();
    String minAbbr = getString("LBL_OR_MINUTES"), secAbbr = getString("LBL_OR_SECONDS");
    String orUnitSelection = minAbbr;
    int orVal = openRangeMs / 1000;
    // whole minutes are shown in minutes, anything else in seconds
    if (openRangeMs >= 60000 && openRangeMs % 60000 == 0) {
      orUnitSelection = minAbbr;
      orVal = openRangeMs / 60000;
    }
    else {
      orUnitSelection = secAbbr;
      orVal = openRangeMs / 1000;
    }
    Spinner openRangeSpinner = createSpinner(orVal, 1, 999, 1);
    // The unit combo starts on the unit chosen above, so applying without edits writes the same
    // value back for any period that is a whole number of seconds; for example, 90500 ms comes
    // back as 90000.
    ComboBox openRangeUnit = createComboBox(new Object[]{minAbbr, secAbbr}, orUnitSelection);

    // Each dependent control is disabled while its parent is off: last size needs the last price
    // color, cumulative last size needs last size shown, the long colors and quantity boxes follow
    // their short color option, and both open range inputs follow the open range color.
    addRefreshAction(() -> {
      showLastSize.setDisable(!lastPriceColor.isEnabled());
      cumLastSize.setDisable(!showLastSize.isSelected());
      avgEntryColorLong.setDisable(!avgEntryColorShort.isEnabled());
      showEntry.setDisable(!avgEntryColorShort.isEnabled());
      theoColorLong.setDisable(!theoColorShort.isEnabled());
      showTheo.setDisable(!theoColorShort.isEnabled());
      openRangeSpinner.setDisable(!openRangeColor.isEnabled());
      openRangeUnit.setDisable(!openRangeColor.isEnabled());
    });

    addApplyAction(() -> {
      // The spinner value is taken as seconds, then multiplied by 60 when minutes is chosen; for
      // example, 5 minutes gives 300000 and 90 seconds gives 90000.
      int millis = CommonUtil.toInt(openRangeSpinner.getValue()) * 1000;
      if (CommonUtil.isEqual(openRangeUnit.getValue(), minAbbr))
        millis *= 60;
      ds.set("orMillis", millis);
    });

    addRow("LBL_DOM_PRICE_ALIGN", createComboBox(ds, "priceColAlign"));
    // The third argument depends on the theme: white under the dark theme and black otherwise.
    addRow("LBL_TEXT_COLOR", createColorEditor(ds, "priceText", UIUtil.darkTheme ? Colors2.WHITE : Colors2.BLACK));
    addRow("LBL_DOM_PRICE_FILL", createColorOption(ds, "priceColFill"));
    addRow("LBL_DOM_PRICE_SESSION_FILL", createColorOption(ds, "priceSessionFill"));
    addRow("LBL_DOM_PRICE_ASK_FILL", createColorOption(ds, "priceAskFill"));
    addRow("LBL_DOM_PRICE_BID_FILL", createColorOption(ds, "priceBidFill"));
    addRow("LBL_DOM_BID_PRICE", createColorOption(ds, "bidPrice"));
    addRow("LBL_DOM_ASK_PRICE", createColorOption(ds, "askPrice"));
    addRow("LBL_DOM_LAST_PRICE", lastPriceColor);
    addRow("LBL_DOM_LAST_PRICE_ROW", lastPriceRowColor);
    addRow("LBL_DOM_SHOW_AVG_ENTRY", createRow(avgEntryColorLong, avgEntryColorShort, showEntry));
    if (DataFeatures.isTheoAvgSupported())
      addRow("LBL_DOM_SHOW_THEO_AVG", createRow(theoColorLong, theoColorShort, showTheo));
    addRow("LBL_DOM_SHOW_OPEN", createColorOption(ds, "openPrice"));
    addRow("LBL_DOM_SHOW_HIGH", createColorOption(ds, "highPrice"));
    addRow("LBL_DOM_SHOW_LOW", createColorOption(ds, "lowPrice"));
    addRow("LBL_DOM_SHOW_PREV_CLOSE", createColorOption(ds, "prevClosePrice"));
    addRow("LBL_DOM_SHOW_SETTLEMENT", createColorOption(ds, "settlePrice"));
    addRow("LBL_DOM_SHOW_OPEN_RANGE", openRangeColor);
    // The spinner and unit row sits directly under the open range color option that enables it.
    addRow("", createRow(openRangeSpinner, openRangeUnit));
    addRow("", createCheckBox(ds, "allowPriceColTrades", "LBL_DOM_ALLOW_PRICE_TRADING"));
    addRow("", createRow(showLastSize, cumLastSize));
  }
  final DomPreferencesDialog panel;
}
