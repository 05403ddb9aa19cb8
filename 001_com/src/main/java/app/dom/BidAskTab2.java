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
	protected void populate() {
		DOMSettings settings = host.context.getSettings();
		// Histogram fills default to the buy and sell colours at alpha 160. The MBO fills use the
		// same colours unchanged.
		cu.ColorButton bidHistFill = colorButton(settings, "bidHistFill", UIUtil.withAlpha(Colors.getBuy(), 160));
		cu.ColorButton askHistFill = colorButton(settings, "askHistFill", UIUtil.withAlpha(Colors.getSell(), 160));
		CheckBox showTotals = checkBox(settings, "showBidAskTotals", "LBL_SHOW_TOTALS");
		CheckBox showHist = checkBox(settings, "showBidAskHist", "LBL_SHOW_HISTOGRAM");
		// Both size limits are bounded to 1..99999999, so neither can be zero.
		Spinner fixedMaxSize = spinner(settings, "fixedMaxSize", 1, 99999999, 1);
		CheckBox fixedMaxSizeEnabled = checkBox(settings, "fixedMaxSizeEnabled", "LBL_ENABLED");
		Spinner maxBidAskSize = spinner(settings, "maxBidAskSize", 1, 99999999, 1);
		CheckBox maxBidAskSizeEnabled = checkBox(settings, "maxBidAskSizeEnabled", "LBL_ENABLED");
		CheckBox maxBidAskVisible = checkBox(settings, "maxBidAskVisible", "LBL_MAX_BID_ASK_VISIBLE");
		CheckBox showMBO = checkBox(settings, "showMBO", "LBL_DOM_SHOW_MBO");
		CheckBox offsetMBO = checkBox(settings, "offsetMBO", "LBL_DOM_OFFSET_MBO");
		
		// The MBO controls are built even when their rows are not added below, so the updater can
		// always reference them.
		cu.ColorButton askHistMBOFill = colorButton(settings, "askHistMBOFill", Colors.getSell());
		cu.ColorButton bidHistMBOFill = colorButton(settings, "bidHistMBOFill", Colors.getBuy());
		Spinner mboFilter = spinner(settings, "mboFilter", 1, 999999, 1);
		CheckBox mboFilterEnabled = checkBox(settings, "mboFilterEnabled", "LBL_ENABLED");
		cu.FontButton mboFont = fontEditor(settings, "mboFont");

		// Nothing here is enabled without the histogram. MBO colours, the filter toggle and the
		// font also need showMBO. The filter value also needs its own checkbox. offsetMBO also
		// needs totals shown.
		addUpdater(() -> {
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
			offsetMBO.setDisable(!fill || !mboFill || !showTotals.isSelected());
			// A fixed maximum overrides the dynamic one. While fixedMaxSizeEnabled is selected,
			// the max bid/ask size, its checkbox and the visibility option are all disabled.
			fixedMaxSize.setDisable(!fill || !fixedMaxSizeEnabled.isSelected());
			fixedMaxSizeEnabled.setDisable(!fill);
			maxBidAskVisible.setDisable(!fill || fixedMaxSizeEnabled.isSelected());
			maxBidAskSizeEnabled.setDisable(!fill || fixedMaxSizeEnabled.isSelected());
			maxBidAskSize.setDisable(!fill || !maxBidAskSizeEnabled.isSelected() || fixedMaxSizeEnabled.isSelected());
		});

		addField("LBL_DOM_HIST_ALIGN", combine(new Node[] { textLabel("LBL_BID"), alignChoice(settings, "bidAlign"), textLabel("LBL_ASK"), alignChoice(settings, "askAlign"),
				textLabel("LBL_BID_ASK"), alignChoice(settings, "bidAskAlign") }));
		addField("LBL_TEXT_ALIGN", combine(new Node[] { textLabel("LBL_BID"), alignChoice(settings, "bidTextAlign"), textLabel("LBL_ASK"), alignChoice(settings, "askTextAlign"),
				textLabel("LBL_BID_ASK"), alignChoice(settings, "bidAskTextAlign") }));
		addField("LBL_BID_COL_FILL", fillEditor(settings, "bidColFill"));
		addField("LBL_ASK_COL_FILL", fillEditor(settings, "askColFill"));
		// Text defaults follow the theme: white when dark, black otherwise.
		addField("LBL_BID_TEXT", colorButton(settings, "bidText", UIUtil.darkTheme ? Colors2.WHITE : Colors2.BLACK));
		addField("LBL_ASK_TEXT", colorButton(settings, "askText", UIUtil.darkTheme ? Colors2.WHITE : Colors2.BLACK));
		// Totals and histogram share one row, 20 apart. These two checkboxes drive most of the
		// enable rules above.
		addField("", combine(new Node[] { showTotals, spacer(20), showHist }));
		addField("LBL_BID_HIST_FILL", bidHistFill);
		addField("LBL_ASK_HIST_FILL", askHistFill);
		addField("LBL_FIXED_MAX_SIZE", combine(new Node[] { fixedMaxSize, fixedMaxSizeEnabled }));
		addField("LBL_MAX_BID_ASK_SIZE", combine(new Node[] { maxBidAskSize, maxBidAskSizeEnabled }));
		addField("", maxBidAskVisible);
		addField("LBL_DOM_PIQ_MARKER", fillEditor(settings, "piqMarker"));
		// MBO options only apply where the instrument and the data feed support them
		if (AppServices.hasMarketByOrder(host.context.getInstrument()) && DataFeatures.isMboAvailable()) {
			addField("", showMBO);
			addField("", offsetMBO);
			addField("LBL_DOM_BID_MBO_FILL", bidHistMBOFill);
			addField("LBL_DOM_ASK_MBO_FILL", askHistMBOFill);
			addField("LBL_DOM_MBO_FILTER", combine(new Node[] { mboFilter, mboFilterEnabled }));
			addField("LBL_DOM_MBO_FONT", mboFont);
		}
	}
}
