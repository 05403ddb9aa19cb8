package app.dom;

import com.melsanex.platform.databean.DOMSettings;

/**
 * Tab that configures the table dividers
 */
class DividersTab extends cv.SettingsTab {
	final DomPreferencesDialog host;

	public DividersTab(DomPreferencesDialog host, cv.TabHost lab) {
		super(lab, "TAB_DIVIDERS"); //$NON-NLS-1$
		this.host = host;
	}

	/**
	 * This tab holds one divider editor per key. It needs no updater because no control depends on
	 * another.
	 */
	@Override
	protected void populate() {
		DOMSettings settings = host.context.getSettings();
		addField("LBL_DOM_CENTER_DIVIDER", dividerEditor(settings, "centerDivider"));
		addField("LBL_DOM_BID_DIVIDER", dividerEditor(settings, "bidDivider"));
		addField("LBL_DOM_OFFSET_DIVIDER", dividerEditor(settings, "offsetDivider"));
		addField("LBL_DOM_HIGH_DIVIDER", dividerEditor(settings, "highDivider"));
		addField("LBL_DOM_LOW_DIVIDER", dividerEditor(settings, "lowDivider"));
	}
}
