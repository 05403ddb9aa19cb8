/*
 * Modal dialog that edits an existing custom column across three tabs and saves it when OK is
 * pressed. Listeners wired in the constructor keep later tabs in step with earlier ones. The value
 * chosen on the general tab feeds the display tab. The display cell type and the general study
 * feed the format rules tab. On OK, each panel writes its part into the same column object, and
 * then updateOrCreate is called on it.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.common.Enums;
import com.melsanex.platform.databean.CustomColumn;

import controls.BaseDialog;

import javafx.event.EventHandler;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

public class CustomColumnEditorDialog extends BaseDialog
{
  private GeneralColumnPanel generalPanel;
  private WatchListColumnPane displayPanel;
  private FormatRulesEditor formatRulesPanel;
  private CustomColumn column;

  public CustomColumnEditorDialog(CustomColumn column)
  {
    super(null, true);
    setTitle(getString("TITLE_EDIT_CUSTOM_COLUMN", column.getName()));
    setIcon(Enums.Icon.PENCIL);
    setMessage("MSG_MANAGE_CUSTOM_COLUMNS", 600);
    this.column = column;
    // The OK handler saves first and only then closes the dialog.
    setButtons(createOkButton((EventHandler)event -> {saveColumn(); close(false);}), createCancelButton());

    generalPanel = new GeneralColumnPanel(column, this);
    displayPanel = new WatchListColumnPane(column, this);
    formatRulesPanel = new FormatRulesEditor(column);
    formatRulesPanel.setPrefHeight(scale(350));

    generalPanel.valueCombo().valueProperty().addListener((observable, oldValue, newValue) -> displayPanel.setStudyValue(newValue));
    displayPanel.getCellTypeCombo().valueProperty().addListener((observable, oldValue, newValue) -> formatRulesPanel.setCellType(newValue));
    generalPanel.studyProperty().addListener((observable, oldValue, newValue) -> formatRulesPanel.setStudy(newValue));

    TabPane pane = new TabPane(
        new Tab(getString("LBL_GENERAL"), generalPanel),
        new Tab(getString("LBL_DISPLAY"), displayPanel),
        new Tab(getString("LBL_FORMAT_RULES"), formatRulesPanel)
    );
    // Tabs cannot be closed, so all three panels stay in the dialog and saveColumn can read from
    // each of them.
    pane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
    setContent(pane);
  }

  private void saveColumn()
  {
    // All three panels write into the shared column before updateOrCreate is called, so that call
    // sees every tab's edits.
    generalPanel.setColumn(column);
    displayPanel.saveToColumn(column);
    formatRulesPanel.saveToColumn(column);
    column.updateOrCreate();
  }
}
