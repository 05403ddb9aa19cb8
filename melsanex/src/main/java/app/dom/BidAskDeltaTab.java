/*
 * Builds the settings tab for the bid and ask delta columns. Two numeric settings, drMillis and
 * mdLevels, each share a row with their own enable checkbox, and a refresh action disables each
 * spinner while its checkbox is clear. The remaining rows bind alignment, fill and text colour
 * keys directly.
 */
package app.dom;

import com.melsanex.platform.common.themes.Colors;
import com.melsanex.platform.databean.DOMSettings;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Spinner;

/**
 * Tab that configures the bid and ask delta table entries
 */
class BidAskDeltaTab extends cv.SettingsTab {
	final DomPreferencesDialog host;

	public BidAskDeltaTab(DomPreferencesDialog host, cv.TabHost lab) {
		super(lab, "TAB_BID_ASK_DELTA"); //$NON-NLS-1$
		this.host = host;
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void createContent() {
		DOMSettings settings = host.context.getSettings();
		// The spinners and checkboxes are locals declared before addRefreshAction so the lambda
		// can capture them; the same instances are placed into rows further down.
		Spinner drMillis = createSpinner(settings, "drMillis", 0, 999999, 50);
		CheckBox drEnabled = createCheckBox(settings, "drEnabled", "LBL_ENABLED");
		Spinner mdLevels = createSpinner(settings, "mdLevels", 1, 9999, 1);
		CheckBox mdEnabled = createCheckBox(settings, "mdEnabled", "LBL_ENABLED");

		addRefreshAction(() -> {
			drMillis.setDisable(!drEnabled.isSelected());
			mdLevels.setDisable(!mdEnabled.isSelected());
		});
		addRow("LBL_DOM_RESET_INTERVAL", createRow(new Node[] { drMillis, drEnabled }));
		addRow("LBL_DOM_MAX_LEVELS", createRow(new Node[] { mdLevels, mdEnabled }));
		addRow("LBL_DOM_BID_DELTA_ALIGN", createAlignComboBox(settings, "bidDeltaAlign"));
		addRow("LBL_DOM_ASK_DELTA_ALIGN", createAlignComboBox(settings, "askDeltaAlign"));
		addRow("LBL_DOM_BID_DELTA_FILL", createColorOption(settings, "bidDeltaFill"));
		addRow("LBL_DOM_ASK_DELTA_FILL", createColorOption(settings, "askDeltaFill"));
		// The stack and pull text colours default to the buy colour on the bid side and the sell
		// colour on the ask side.
		addRow("LBL_DOM_BID_STACK_TEXT", createColorEditor(settings, "bidDeltaText", Colors.getBuy()));
		addRow("LBL_DOM_BID_PULL_TEXT", createColorEditor(settings, "bidPullText", Colors.getBuy()));
		addRow("LBL_DOM_ASK_STACK_TEXT", createColorEditor(settings, "askDeltaText", Colors.getSell()));
		addRow("LBL_DOM_ASK_PULL_TEXT", createColorEditor(settings, "askPullText", Colors.getSell()));
	}
}
