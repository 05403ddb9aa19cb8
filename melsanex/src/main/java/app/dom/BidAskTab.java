/*
 * Builds the bid/ask tab of the order book preferences, where each editor is tied by property name
 * to the order book settings of the owner's panel and is placed as a labelled row. One refresh
 * action sets which controls are enabled from the histogram, fixed max size and max size
 * checkboxes. Dependent fields can only be edited when their switches allow it.
 */
package app.dom;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.themes.Colors;
import com.melsanex.platform.databean.cell.BaseCell;

import cv.SettingsTab;
import cv.TabHost;

class BidAskTab extends SettingsTab {
  /**
   * Gives access to bookPanel, whose settings object every editor in this tab edits.
   */
  final OrderBookPreferences owner;

  public BidAskTab(OrderBookPreferences owner, TabHost host) {
    super(host, "TAB_BID_ASK");
    this.owner = owner;
  }

  @Override
  protected void createContent() {
    var settings = owner.bookPanel.getOrderBookSettings();
    // The histogram editors and checkboxes are created before the refresh action because its
    // lambda captures them; they are added to the layout further down. The fill defaults are the
    // buy and sell colours at alpha 160.
    var bidHistFill = createColorEditor(settings, "bidHistFill", UIUtil.withAlpha(Colors.getBuy(), 160));
    var askHistFill = createColorEditor(settings, "askHistFill", UIUtil.withAlpha(Colors.getSell(), 160));
    var totalVolume = createCheckBox(settings, "showBidAskTotals", "LBL_SHOW_TOTALS");
    var showHist = createCheckBox(settings, "showBidAskHist", "LBL_SHOW_HISTOGRAM");
    var fixedMaxSize = createSpinner(settings, "fixedMaxSize", 1, 99999999, 1);
    var fixedMaxSizeEnabled = createCheckBox(settings, "fixedMaxSizeEnabled", "LBL_ENABLED");
    var maxSize = createSpinner(settings, "maxSize", 1, 99999999, 1);
    var maxSizeEnabled = createCheckBox(settings, "maxSizeEnabled", "LBL_ENABLED");
    var maxVisible = createCheckBox(settings, "maxVisible", "LBL_MAX_BID_ASK_VISIBLE");

    addRefreshAction(() -> {
      // Every control from the histogram fills downward depends on showHist, so unchecking it
      // disables all of them.
      var on = showHist.isSelected();
      bidHistFill.setDisable(!on);
      askHistFill.setDisable(!on);
      fixedMaxSize.setDisable(!on || !fixedMaxSizeEnabled.isSelected());
      fixedMaxSizeEnabled.setDisable(!on);
      // An enabled fixed max size overrides the other max size options. Example: with the
      // histogram shown and the fixed option checked, fixedMaxSize can be edited, while maxSize,
      // maxSizeEnabled and maxVisible are disabled.
      maxVisible.setDisable(!on || fixedMaxSizeEnabled.isSelected());
      maxSizeEnabled.setDisable(!on || fixedMaxSizeEnabled.isSelected());
      maxSize.setDisable(!on || !maxSizeEnabled.isSelected() || fixedMaxSizeEnabled.isSelected());
    });
    
    // The price colour defaults come from the cell price up/down colours for the current theme,
    // converted to AWT colours.
    addRow("LBL_BID_PRICE_COLOR", createColorEditor(settings, "bidPriceColor", UIUtil.toAwtColor(BaseCell.getPriceUpColor(UIUtil.darkTheme))));
    addRow("LBL_ASK_PRICE_COLOR", createColorEditor(settings, "askPriceColor", UIUtil.toAwtColor(BaseCell.getPriceDownColor(UIUtil.darkTheme))));
    addRow("LBL_BID_PRICE_ALIGN", createAlignComboBox(settings, "bidPriceAlign"));
    addRow("LBL_ASK_PRICE_ALIGN", createAlignComboBox(settings, "askPriceAlign"));
    addRow("LBL_BID_ALIGN", createAlignComboBox(settings, "bidAlign"));
    addRow("LBL_ASK_ALIGN", createAlignComboBox(settings, "askAlign"));
    addRow("LBL_BID_COL_FILL", createColorOption(settings, "bidColFill"));
    addRow("LBL_ASK_COL_FILL", createColorOption(settings, "askColFill"));
    addRow("", totalVolume);
    addRow("", showHist);
    addRow("LBL_BID_HIST_FILL", bidHistFill);
    addRow("LBL_ASK_HIST_FILL", askHistFill);
    // Each max size spinner shares one row with its enabling checkbox.
    addRow("LBL_FIXED_MAX_SIZE", createRow(fixedMaxSize, fixedMaxSizeEnabled));
    addRow("LBL_MAX_BID_ASK_SIZE", createRow(maxSize, maxSizeEnabled));
    addRow("", maxVisible);
  }
}
