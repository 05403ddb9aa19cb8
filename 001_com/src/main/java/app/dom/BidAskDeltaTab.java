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
	protected void populate() {
		DOMSettings settings = host.context.getSettings();
		// Unlike the at bid/ask interval, this one allows zero. It is editable only while
		// drEnabled is selected.
		Spinner drMillis = spinner(settings, "drMillis", 0, 999999, 50);
		CheckBox drEnabled = checkBox(settings, "drEnabled", "LBL_ENABLED");
		// At least one level is required. It is editable only while mdEnabled is selected.
		Spinner mdLevels = spinner(settings, "mdLevels", 1, 9999, 1);
		CheckBox mdEnabled = checkBox(settings, "mdEnabled", "LBL_ENABLED");

		addUpdater(() -> {
			drMillis.setDisable(!drEnabled.isSelected());
			mdLevels.setDisable(!mdEnabled.isSelected());
		});
		addField("LBL_DOM_RESET_INTERVAL", combine(new Node[] { drMillis, drEnabled }));
		addField("LBL_DOM_MAX_LEVELS", combine(new Node[] { mdLevels, mdEnabled }));
		addField("LBL_DOM_BID_DELTA_ALIGN", alignChoice(settings, "bidDeltaAlign"));
		addField("LBL_DOM_ASK_DELTA_ALIGN", alignChoice(settings, "askDeltaAlign"));
		addField("LBL_DOM_BID_DELTA_FILL", fillEditor(settings, "bidDeltaFill"));
		addField("LBL_DOM_ASK_DELTA_FILL", fillEditor(settings, "askDeltaFill"));
		// Stack and pull text default to the buy colour on the bid side and the sell colour on the
		// ask side.
		addField("LBL_DOM_BID_STACK_TEXT", colorButton(settings, "bidDeltaText", Colors.getBuy()));
		addField("LBL_DOM_BID_PULL_TEXT", colorButton(settings, "bidPullText", Colors.getBuy()));
		addField("LBL_DOM_ASK_STACK_TEXT", colorButton(settings, "askDeltaText", Colors.getSell()));
		addField("LBL_DOM_ASK_PULL_TEXT", colorButton(settings, "askPullText", Colors.getSell()));
	}
}
