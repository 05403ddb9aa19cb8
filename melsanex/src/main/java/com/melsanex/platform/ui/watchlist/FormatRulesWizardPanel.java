/*
 * Wraps a FormatRulesEditor that has no column as the last wizard page. The other pages feed it
 * the study and the cell type through setStudy and setCellType, and the wizard's finish reads the
 * rules out with saveToColumn.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.platform.databean.CustomColumn;

import widgets.ColumnStudy;
import wizards.WizardPanel;

import javafx.scene.layout.Pane;

/**
 * The last page of the custom column wizard: the format rules of the new column, built from the
 * study chosen on the first page.
 */
public class FormatRulesWizardPanel extends WizardPanel
{
  private final FormatRulesEditor rulesEditor = new FormatRulesEditor(null);

  public FormatRulesWizardPanel()
  {
    // This page follows DISPLAY and has no page after it; setFinishPage makes it the page that
    // finishes.
    super(CustomColumnWizard.Panel.FORMAT_RULES, CustomColumnWizard.Panel.DISPLAY, null);
    setFinishPage(true);
  }

  @Override
  protected Pane createContent()
  {
    return createPane(createMessage("MSG_CUSTOM_COLUMN_FORMAT_RULES", 500), rulesEditor);
  }

  public void setStudy(ColumnStudy study)
  {
    rulesEditor.setStudy(study);
  }

  public void setCellType(Object cellType)
  {
    rulesEditor.setCellType(cellType);
  }

  public void saveToColumn(CustomColumn column)
  {
    rulesEditor.saveToColumn(column);
  }

  @Override
  public boolean isValid()
  {
    // The rules are optional, so the page never blocks Finish.
    return true;
  }

  @Override
  public String getString(String key)
  {
    return WatchListStrings.get(key);
  }
}
