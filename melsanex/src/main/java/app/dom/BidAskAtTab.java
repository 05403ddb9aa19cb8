/*
 * Builds the settings tab for the at-bid and at-ask table columns, and binds each editor to a
 * named key in the dialog's DOMSettings. createContent first creates the two histogram colour
 * editors and their checkbox. It then registers a refresh action that disables those editors while
 * the histogram checkbox is clear, and finally adds the rows in display order.
 */
package app.dom;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.themes.Colors;
import com.melsanex.platform.databean.DOMSettings;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;

/**
 * Tab that configures the bid and ask at bid/ask table entries
 */
class BidAskAtTab extends cv.SettingsTab {
	/**
	 * Owning dialog; its context supplies the DOMSettings object that every editor below reads and
	 * writes.
	 */
	final DomPreferencesDialog host;

	public BidAskAtTab(DomPreferencesDialog host, cv.TabHost lab) {
		super(lab, "TAB_AT_BID_ASK"); //$NON-NLS-1$
		this.host = host;
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void createContent() {
		DOMSettings settings = host.context.getSettings();
    // Both histogram editors are created before any row is added so the refresh lambda can capture
    // them as locals; they are added further down, after the checkbox that governs them. Their
    // defaults pass the theme colour through UIUtil.withAlpha with 160, while the text editors at
    // the end use the plain colour.
    controls.ColorEditor askAtHistColor = createColorEditor(settings, "atAskHistFill", UIUtil.withAlpha(Colors.getBuy(), 160));
    controls.ColorEditor bidAtHistColor = createColorEditor(settings, "atBidHistFill", UIUtil.withAlpha(Colors.getSell(), 160));
    CheckBox showAtBidAskHist = createCheckBox(settings, "showAtBidAskHist", "LBL_DOM_AT_BID_ASK_HISTOGRAM");
		addRefreshAction(() -> {
			askAtHistColor.setDisable(!showAtBidAskHist.isSelected());
			bidAtHistColor.setDisable(!showAtBidAskHist.isSelected());
		});

		addRow("LBL_DOM_AT_ASK_ALIGN", createRow(new Node[] { createAlignComboBox(settings, "atAskAlign"), createSpacer(10), createLabel("LBL_TEXT_ALIGN"), createAlignComboBox(settings, "atAskTextAlign") }));
		addRow("LBL_DOM_AT_BID_ALIGN", createRow(new Node[] { createAlignComboBox(settings, "atBidAlign"), createSpacer(10), createLabel("LBL_TEXT_ALIGN"), createAlignComboBox(settings, "atBidTextAlign") }));
		addRow("LBL_DOM_AT_ASK_COL_FILL", createColorOption(settings, "atAskColFill"));
		addRow("LBL_DOM_AT_BID_COL_FILL", createColorOption(settings, "atBidColFill"));
		addRow("LBL_DOM_RESET_INTERVAL", createRow(new Node[] { createSpinner(settings, "atBidAskInterval", 50, 999999, 50) }));
		addRow("LBL_DOM_AT_ASK_HIGHLIGHT", createColorOption(settings, "atAskHighlight"));
		addRow("LBL_DOM_AT_BID_HIGHLIGHT", createColorOption(settings, "atBidHighlight"));
		addRow("", showAtBidAskHist);
		addRow("LBL_DOM_AT_ASK_HIST_FILL", askAtHistColor);
		addRow("LBL_DOM_AT_BID_HIST_FILL", bidAtHistColor);
		addRow("LBL_DOM_AT_ASK_TEXT", createColorEditor(settings, "atAskText", Colors.getBuy()));
		addRow("LBL_DOM_AT_BID_TEXT", createColorEditor(settings, "atBidText", Colors.getSell()));
	}
}
