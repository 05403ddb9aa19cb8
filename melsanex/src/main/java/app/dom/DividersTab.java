/*
 * Builds the dividers tab as five rows, each a border editor bound to one divider key (center,
 * bid, offset, high and low), with no rules linking the controls.
 */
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

	@Override
	protected void createContent() {
		// All five editors bind to this single settings object taken from the host's context.
		DOMSettings settings = host.context.getSettings();
		addRow("LBL_DOM_CENTER_DIVIDER", createBorderEditor(settings, "centerDivider"));
		addRow("LBL_DOM_BID_DIVIDER", createBorderEditor(settings, "bidDivider"));
		addRow("LBL_DOM_OFFSET_DIVIDER", createBorderEditor(settings, "offsetDivider"));
		addRow("LBL_DOM_HIGH_DIVIDER", createBorderEditor(settings, "highDivider"));
		addRow("LBL_DOM_LOW_DIVIDER", createBorderEditor(settings, "lowDivider"));
	}
}
