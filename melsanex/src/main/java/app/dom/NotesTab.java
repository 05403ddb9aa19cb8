/*
 * Builds the notes tab, binding the notes alignment, guide line width, dash pattern, guide font,
 * guide alignment and several guide checkboxes to DOMSettings keys. Each control is added straight
 * to its own row in display order. No refresh action is registered, so no control here enables or
 * disables another; the guide width, dash and font rows stay editable whatever the checkboxes
 * hold.
 */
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
	protected void createContent() {
		DOMSettings settings = host.context.getSettings();

		addRow("LBL_DOM_NOTES_ALIGN", createAlignComboBox(settings, "notesAlign"));
		addRow("", createCheckBox(settings, "notesShowGuide", "LBL_DOM_SHOW_GUIDE"));
		addRow("LBL_DOM_GUIDE_WIDTH", createLineWidthEditor(settings, "notesGuideWidth"));
		addRow("LBL_DOM_GUIDE_DASH", createDashField(settings, "notesGuideDash"));
		addRow("", createCheckBox(settings, "notesGuideLbl", "LBL_DOM_SHOW_GUIDE_LABEL"));
		addRow("LBL_DOM_GUIDE_FONT", createFontChooser(settings, "notesGuideFont"));
		addRow("LBL_DOM_GUIDE_ALIGN", createAlignComboBox(settings, "notesGuideAlign"));
		addRow("", createCheckBox(settings, "notesShowIndicator", "LBL_DOM_SHOW_GUIDE_INDICATOR"));
		addRow("", createCheckBox(settings, "notesGuideUnderlay", "LBL_DOM_GUIDE_UNDERLAY"));
	}
}
