/*
 * Builds the main bid and ask settings tab: column and text alignment, fills, text colours, totals
 * and histogram switches, size caps and market-by-order options. Every control is created up front
 * and captured by one refresh action. That action derives each control's enabled state from the
 * histogram, MBO, totals and size checkboxes. The MBO rows are added only when both the instrument
 * and the data feed report MBO support, but their controls are still created and toggled either
 * way.
 */
package app.dom;

import com.melsanex.common.Colors2;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.themes.Colors;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.service.AppServices;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Spinner;

/**
 * Tab that configures the bid and ask table entries
 */
class BidAskTab2 extends cv.SettingsTab {
	final DomPreferencesDialog host;

	public BidAskTab2(DomPreferencesDialog host, cv.TabHost lab) {
		super(lab, "TAB_BID_ASK"); //$NON-NLS-1$
		this.host = host;
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void createContent() {
		DOMSettings settings = host.context.getSettings();
		controls.ColorEditor bidHistFill = createColorEditor(settings, "bidHistFill", UIUtil.withAlpha(Colors.getBuy(), 160));
		controls.ColorEditor askHistFill = createColorEditor(settings, "askHistFill", UIUtil.withAlpha(Colors.getSell(), 160));
		CheckBox showTotals = createCheckBox(settings, "showBidAskTotals", "LBL_SHOW_TOTALS");
		CheckBox showHist = createCheckBox(settings, "showBidAskHist", "LBL_SHOW_HISTOGRAM");
		// These are two size spinners, each with an enable checkbox; the refresh rules disable the
		// whole maxBidAskSize group whenever fixedMaxSizeEnabled is checked.
		Spinner fixedMaxSize = createSpinner(settings, "fixedMaxSize", 1, 99999999, 1);
		CheckBox fixedMaxSizeEnabled = createCheckBox(settings, "fixedMaxSizeEnabled", "LBL_ENABLED");
		Spinner maxBidAskSize = createSpinner(settings, "maxBidAskSize", 1, 99999999, 1);
		CheckBox maxBidAskSizeEnabled = createCheckBox(settings, "maxBidAskSizeEnabled", "LBL_ENABLED");
		CheckBox maxBidAskVisible = createCheckBox(settings, "maxBidAskVisible", "LBL_MAX_BID_ASK_VISIBLE");
		CheckBox showMBO = createCheckBox(settings, "showMBO", "LBL_DOM_SHOW_MBO");
		CheckBox offsetMBO = createCheckBox(settings, "offsetMBO", "LBL_DOM_OFFSET_MBO");
		
		controls.ColorEditor askHistMBOFill = createColorEditor(settings, "askHistMBOFill", Colors.getSell());
		controls.ColorEditor bidHistMBOFill = createColorEditor(settings, "bidHistMBOFill", Colors.getBuy());
		Spinner mboFilter = createSpinner(settings, "mboFilter", 1, 999999, 1);
		CheckBox mboFilterEnabled = createCheckBox(settings, "mboFilterEnabled", "LBL_ENABLED");
		controls.FontChooser mboFont = createFontChooser(settings, "mboFont");

		addRefreshAction(() -> {
			// Every dependent control is disabled while the histogram is off. The MBO editors also
			// need showMBO, and the filter spinner additionally needs its own checkbox. For
			// example, with the histogram and showMBO on but mboFilterEnabled clear, the filter
			// checkbox stays enabled while the spinner is greyed.
			boolean fill = showHist.isSelected();
			boolean mboFill = showMBO.isSelected();
			showMBO.setDisable(!fill);
			bidHistFill.setDisable(!fill);
			askHistFill.setDisable(!fill);
			bidHistMBOFill.setDisable(!fill || !mboFill);
			askHistMBOFill.setDisable(!fill || !mboFill);
			mboFilterEnabled.setDisable(!fill || !mboFill);
			mboFilter.setDisable(!fill || !mboFill || !mboFilterEnabled.isSelected());
			mboFont.setDisable(!fill || !mboFill);
			// offsetMBO also depends on showTotals, so clearing totals disables it even while MBO
			// is shown.
			offsetMBO.setDisable(!fill || !mboFill || !showTotals.isSelected());
			// A checked fixedMaxSizeEnabled disables maxBidAskVisible, maxBidAskSizeEnabled and
			// maxBidAskSize but leaves fixedMaxSize editable. With it clear, maxBidAskSize follows
			// its own checkbox instead.
			fixedMaxSize.setDisable(!fill || !fixedMaxSizeEnabled.isSelected());
			fixedMaxSizeEnabled.setDisable(!fill);
			maxBidAskVisible.setDisable(!fill || fixedMaxSizeEnabled.isSelected());
			maxBidAskSizeEnabled.setDisable(!fill || fixedMaxSizeEnabled.isSelected());
			maxBidAskSize.setDisable(!fill || !maxBidAskSizeEnabled.isSelected() || fixedMaxSizeEnabled.isSelected());
		});

		// Each alignment row holds three labelled combo boxes for the bid, ask and bid/ask keys;
		// the next row repeats the trio for the text alignment keys.
		addRow("LBL_DOM_HIST_ALIGN", createRow(new Node[] { createTextLabel("LBL_BID"), createAlignComboBox(settings, "bidAlign"), createTextLabel("LBL_ASK"), createAlignComboBox(settings, "askAlign"),
				createTextLabel("LBL_BID_ASK"), createAlignComboBox(settings, "bidAskAlign") }));
		addRow("LBL_TEXT_ALIGN", createRow(new Node[] { createTextLabel("LBL_BID"), createAlignComboBox(settings, "bidTextAlign"), createTextLabel("LBL_ASK"), createAlignComboBox(settings, "askTextAlign"),
				createTextLabel("LBL_BID_ASK"), createAlignComboBox(settings, "bidAskTextAlign") }));
		addRow("LBL_BID_COL_FILL", createColorOption(settings, "bidColFill"));
		addRow("LBL_ASK_COL_FILL", createColorOption(settings, "askColFill"));
		// The text colour defaults follow UIUtil.darkTheme: white on a dark theme, black
		// otherwise.
		addRow("LBL_BID_TEXT", createColorEditor(settings, "bidText", UIUtil.darkTheme ? Colors2.WHITE : Colors2.BLACK));
		addRow("LBL_ASK_TEXT", createColorEditor(settings, "askText", UIUtil.darkTheme ? Colors2.WHITE : Colors2.BLACK));
		// Totals and histogram share one rowIndex, 20 apart. These two checkboxes drive most of the
		// enable rules above.
		addRow("", createRow(new Node[] { showTotals, createSpacer(20), showHist }));
		addRow("LBL_BID_HIST_FILL", bidHistFill);
		addRow("LBL_ASK_HIST_FILL", askHistFill);
		addRow("LBL_FIXED_MAX_SIZE", createRow(new Node[] { fixedMaxSize, fixedMaxSizeEnabled }));
		addRow("LBL_MAX_BID_ASK_SIZE", createRow(new Node[] { maxBidAskSize, maxBidAskSizeEnabled }));
		addRow("", maxBidAskVisible);
		addRow("LBL_DOM_PIQ_MARKER", createColorOption(settings, "piqMarker"));
		// MBO options only apply where the instrument and the data feed support them
		if (AppServices.hasMarketByOrder(host.context.getInstrument()) && DataFeatures.isMboAvailable()) {
			addRow("", showMBO);
			addRow("", offsetMBO);
			addRow("LBL_DOM_BID_MBO_FILL", bidHistMBOFill);
			addRow("LBL_DOM_ASK_MBO_FILL", askHistMBOFill);
			addRow("LBL_DOM_MBO_FILTER", createRow(new Node[] { mboFilter, mboFilterEnabled }));
			addRow("LBL_DOM_MBO_FONT", mboFont);
		}
	}
}
