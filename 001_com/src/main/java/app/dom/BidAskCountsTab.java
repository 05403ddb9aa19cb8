package app.dom;

import com.melsanex.common.Colors2;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.themes.Colors;
import com.melsanex.platform.databean.DOMSettings;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;

/**
 * Tab that configures the bid and ask count table entries
 */
class BidAskCountsTab extends cv.SettingsTab {
	final DomPreferencesDialog host;

	public BidAskCountsTab(DomPreferencesDialog host, cv.TabHost lab) {
		super(lab, "TAB_BID_ASK_COUNTS"); //$NON-NLS-1$
		this.host = host;
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void populate() {
		DOMSettings settings = host.context.getSettings();
		// Count histograms default to the theme colours at alpha 160. Bid uses the buy colour and
		// ask uses the sell colour.
		cu.ColorButton bidCountHistFill = colorButton(settings, "bidCountHistFill", UIUtil.withAlpha(Colors.getBuy(), 160));
		cu.ColorButton askCountHistFill = colorButton(settings, "askCountHistFill", UIUtil.withAlpha(Colors.getSell(), 160));
		CheckBox showCountTotals = checkBox(settings, "showCountTotals", "LBL_DOM_SHOW_TOTALS");
		CheckBox showCountHist = checkBox(settings, "showCountHist", "LBL_DOM_SHOW_HISTOGRAM");
		// Both histogram fills are disabled whenever the histogram checkbox is cleared. The totals
		// checkbox gates nothing here.
		addUpdater(() -> {
			boolean fill = showCountHist.isSelected();
			bidCountHistFill.setDisable(!fill);
			askCountHistFill.setDisable(!fill);
		});

		// Each row pairs a column alignment with the alignment of the text inside it.
		addField("LBL_DOM_BID_COUNT_ALIGN", combine(new Node[] { alignChoice(settings, "bidCountAlign"), spacer(10), fieldLabel("LBL_TEXT_ALIGN"), alignChoice(settings, "bidCountTextAlign") }));
		addField("LBL_DOM_ASK_COUNT_ALIGN", combine(new Node[] { alignChoice(settings, "askCountAlign"), spacer(10), fieldLabel("LBL_TEXT_ALIGN"), alignChoice(settings, "askCountTextAlign") }));

		// Text defaults follow the theme: white when dark, black otherwise.
		addField("LBL_BID_TEXT", colorButton(settings, "bidCountText", UIUtil.darkTheme ? Colors2.WHITE : Colors2.BLACK));
		addField("LBL_ASK_TEXT", colorButton(settings, "askCountText", UIUtil.darkTheme ? Colors2.WHITE : Colors2.BLACK));
		addField("", showCountTotals);
		addField("", showCountHist);
		addField("LBL_DOM_BID_COUNT_HIST_FILL", bidCountHistFill);
		addField("LBL_DOM_ASK_COUNT_HIST_FILL", askCountHistFill);
	}
}
