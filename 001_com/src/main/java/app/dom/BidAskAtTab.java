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
	final DomPreferencesDialog host;

	public BidAskAtTab(DomPreferencesDialog host, cv.TabHost lab) {
		super(lab, "TAB_AT_BID_ASK"); //$NON-NLS-1$
		this.host = host;
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void populate() {
		DOMSettings settings = host.context.getSettings();
    // Histogram fills default to the theme colours at alpha 160. Ask takes the buy colour and bid
    // takes the sell colour.
    cu.ColorButton askAtHistColor = colorButton(settings, "atAskHistFill", UIUtil.withAlpha(Colors.getBuy(), 160));
    cu.ColorButton bidAtHistColor = colorButton(settings, "atBidHistFill", UIUtil.withAlpha(Colors.getSell(), 160));
    CheckBox showAtBidAskHist = checkBox(settings, "showAtBidAskHist", "LBL_DOM_AT_BID_ASK_HISTOGRAM");
		// The two histogram colours stay editable only while the histogram checkbox is selected.
		addUpdater(() -> {
			askAtHistColor.setDisable(!showAtBidAskHist.isSelected());
			bidAtHistColor.setDisable(!showAtBidAskHist.isSelected());
		});

		addField("LBL_DOM_AT_ASK_ALIGN", combine(new Node[] { alignChoice(settings, "atAskAlign"), spacer(10), fieldLabel("LBL_TEXT_ALIGN"), alignChoice(settings, "atAskTextAlign") }));
		addField("LBL_DOM_AT_BID_ALIGN", combine(new Node[] { alignChoice(settings, "atBidAlign"), spacer(10), fieldLabel("LBL_TEXT_ALIGN"), alignChoice(settings, "atBidTextAlign") }));
		addField("LBL_DOM_AT_ASK_COL_FILL", fillEditor(settings, "atAskColFill"));
		addField("LBL_DOM_AT_BID_COL_FILL", fillEditor(settings, "atBidColFill"));
		// The reset interval is bounded to 50..999999 with a step of 50.
		addField("LBL_DOM_RESET_INTERVAL", combine(new Node[] { spinner(settings, "atBidAskInterval", 50, 999999, 50) }));
		addField("LBL_DOM_AT_ASK_HIGHLIGHT", fillEditor(settings, "atAskHighlight"));
		addField("LBL_DOM_AT_BID_HIGHLIGHT", fillEditor(settings, "atBidHighlight"));
		addField("", showAtBidAskHist);
		addField("LBL_DOM_AT_ASK_HIST_FILL", askAtHistColor);
		addField("LBL_DOM_AT_BID_HIST_FILL", bidAtHistColor);
		addField("LBL_DOM_AT_ASK_TEXT", colorButton(settings, "atAskText", Colors.getBuy()));
		addField("LBL_DOM_AT_BID_TEXT", colorButton(settings, "atBidText", Colors.getSell()));
	}
}
