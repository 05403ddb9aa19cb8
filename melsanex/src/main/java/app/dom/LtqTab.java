/*
 * Builds the LTQ tab: one checkbox that turns the at-bid/at-ask background fill on, and two colour
 * editors that a refresh action disables while that checkbox is clear. The defaults are
 * Colors2.GREEN for the at-ask fill and Colors2.RED for the at-bid fill.
 */
package app.dom;

import com.melsanex.common.Colors2;
import com.melsanex.platform.databean.DOMSettings;

import javafx.scene.control.CheckBox;

/**
 * Tab that configures the LTQ at bid/ask background fills
 */
class LtqTab extends cv.SettingsTab {
	final DomPreferencesDialog host;

	public LtqTab(DomPreferencesDialog host, cv.TabHost lab) {
		super(lab, "TAB_LTQ"); //$NON-NLS-1$
		this.host = host;
	}

	@Override
	protected void createContent() {
		DOMSettings settings = host.context.getSettings();
		controls.ColorEditor fillAtAsk = createColorEditor(settings, "ltqAtAskFill", Colors2.GREEN);
		controls.ColorEditor fillAtBid = createColorEditor(settings, "ltqAtBidFill", Colors2.RED);
		CheckBox showFill = createCheckBox(settings, "ltqShowAtBidAskFill", "LBL_SHOW_AT_BID_ASK_BG");
		addRefreshAction(() -> {
			fillAtAsk.setDisable(!showFill.isSelected());
			fillAtBid.setDisable(!showFill.isSelected());
		});

		addRow("", showFill);
		addRow("LBL_LTQ_AT_ASK_BG", fillAtAsk);
		addRow("LBL_LTQ_AT_BID_BG", fillAtBid);
	}
}
