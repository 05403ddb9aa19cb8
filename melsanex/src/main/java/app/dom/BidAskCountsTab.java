/*
 * Builds the settings tab for the bid and ask count columns, with each control bound to a
 * DOMSettings key. The histogram fill editors and both checkboxes are created first so that a
 * refresh action can capture them. That action enables the two fills only while the histogram
 * checkbox is selected; the totals checkbox has no dependent controls. Rows are then added in
 * display order.
 */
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
	protected void createContent() {
		DOMSettings settings = host.context.getSettings();
		controls.ColorEditor bidCountHistFill = createColorEditor(settings, "bidCountHistFill", UIUtil.withAlpha(Colors.getBuy(), 160));
		controls.ColorEditor askCountHistFill = createColorEditor(settings, "askCountHistFill", UIUtil.withAlpha(Colors.getSell(), 160));
		CheckBox showCountTotals = createCheckBox(settings, "showCountTotals", "LBL_DOM_SHOW_TOTALS");
		CheckBox showCountHist = createCheckBox(settings, "showCountHist", "LBL_DOM_SHOW_HISTOGRAM");
		addRefreshAction(() -> {
			// The checkbox is read once per run and applied to both fill editors, so they switch
			// on and off together.
			boolean fill = showCountHist.isSelected();
			bidCountHistFill.setDisable(!fill);
			askCountHistFill.setDisable(!fill);
		});

		// Each rowIndex pairs a column alignment with the alignment of the text inside it.
		addRow("LBL_DOM_BID_COUNT_ALIGN", createRow(new Node[] { createAlignComboBox(settings, "bidCountAlign"), createSpacer(10), createLabel("LBL_TEXT_ALIGN"), createAlignComboBox(settings, "bidCountTextAlign") }));
		addRow("LBL_DOM_ASK_COUNT_ALIGN", createRow(new Node[] { createAlignComboBox(settings, "askCountAlign"), createSpacer(10), createLabel("LBL_TEXT_ALIGN"), createAlignComboBox(settings, "askCountTextAlign") }));

		// The text colour default follows UIUtil.darkTheme as read while the content is built:
		// white on a dark theme, black otherwise.
		addRow("LBL_BID_TEXT", createColorEditor(settings, "bidCountText", UIUtil.darkTheme ? Colors2.WHITE : Colors2.BLACK));
		addRow("LBL_ASK_TEXT", createColorEditor(settings, "askCountText", UIUtil.darkTheme ? Colors2.WHITE : Colors2.BLACK));
		addRow("", showCountTotals);
		addRow("", showCountHist);
		addRow("LBL_DOM_BID_COUNT_HIST_FILL", bidCountHistFill);
		addRow("LBL_DOM_ASK_COUNT_HIST_FILL", askCountHistFill);
	}
}
