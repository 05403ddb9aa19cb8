/*
 * Hosts a SettingsPane over a StudyContext's settings and adds a ToolbarEditorTab to it. The extra
 * tab is added before buildTabs so that it is among the tabs that get built.
 */
package app.settings.ui;

import com.melsanex.common.Enums.Icon;

import controls.BaseDialog;

import studies.StudyContext;

/**
 * Settings dialog of a study: the form built from the study's settings descriptor, with the
 * toolbar editor as an extra tab. OK saves the toolbar editor's choices into the study; the form
 * writes its own changes as they are made.
 */
public class CursorDataDialog extends BaseDialog {
  private final StudyContext study;
  private final SettingsPane settingsPane;

  public CursorDataDialog(StudyContext study) {
    super(true);
    this.study = study;
    setTitle(getString("TITLE_STUDY_SETTINGS"));
    setIcon(Icon.PREFERENCES);
    settingsPane = new SettingsPane(study.getSettings());
    ToolbarEditorTab toolbarTab = new ToolbarEditorTab(this);
    settingsPane.addExtraTab(toolbarTab);
    settingsPane.buildTabs();
    setContent(settingsPane);
    setButtons(createOkButton(e -> {
      // Only a modified toolbar tab is saved, and the OK handler writes nothing else.
      if (toolbarTab.isModified()) toolbarTab.save();
      close(false);
    }), createCancelButton());
  }

  public StudyContext getStudy() { return study; }

  @Override
  public void destroy() {
    // Passes destroy on to the settings pane.
    settingsPane.destroy();
  }
}
