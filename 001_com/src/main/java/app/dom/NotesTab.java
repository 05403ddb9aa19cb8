package app.dom;

import com.melsanex.platform.databean.DOMSettings;

/**
 * Tab that sets the notes settings
 */
class NotesTab extends cv.SettingsTab {
	final DomPreferencesDialog host;

	public NotesTab(DomPreferencesDialog host, cv.TabHost lab) {
		super(lab, "TAB_NOTES"); //$NON-NLS-1$
		this.host = host;
	}

	@Override
	protected void populate() {
		DOMSettings settings = host.context.getSettings();

		// There is no updater here, so guide width, dash, font and alignment stay editable even
		// when the guide is hidden. Alignments use alignSelector rather than alignChoice.
		addField("LBL_DOM_NOTES_ALIGN", alignSelector(settings, "notesAlign"));
		addField("", checkBox(settings, "notesShowGuide", "LBL_DOM_SHOW_GUIDE"));
		addField("LBL_DOM_GUIDE_WIDTH", widthChoice(settings, "notesGuideWidth"));
		addField("LBL_DOM_GUIDE_DASH", dashChoice(settings, "notesGuideDash"));
		addField("", checkBox(settings, "notesGuideLbl", "LBL_DOM_SHOW_GUIDE_LABEL"));
		addField("LBL_DOM_GUIDE_FONT", fontChoice(settings, "notesGuideFont"));
		addField("LBL_DOM_GUIDE_ALIGN", alignSelector(settings, "notesGuideAlign"));
		addField("", checkBox(settings, "notesShowIndicator", "LBL_DOM_SHOW_GUIDE_INDICATOR"));
		addField("", checkBox(settings, "notesGuideUnderlay", "LBL_DOM_GUIDE_UNDERLAY"));
	}
}
