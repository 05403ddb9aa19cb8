/*
 * Wraps a WatchListColumnPane as the display page of the custom column wizard. setDescriptor
 * passes the chosen study value into the pane, saveToColumn copies the pane's settings into the
 * column, and onNext forwards the chosen cell type to the format rules page before the wizard
 * moves on.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.platform.databean.CustomColumn;
import com.melsanex.platform.sdk.common.desc.ValueDescriptor;

import wizards.WizardPanel;

import javafx.scene.layout.Pane;

/**
 * The second page of the custom column wizard: the width, alignment and cell type of the new
 * column. The cell types are offered for the study value chosen on the first page.
 */
public class ColumnDisplayWizardPanel extends WizardPanel
{
  private final WatchListColumnPane columnPane = new WatchListColumnPane(null, null);

  public ColumnDisplayWizardPanel()
  {
    // Names this page, then the page before it and the page after it, in the order of
    // CustomColumnWizard.Panel.
    super(CustomColumnWizard.Panel.DISPLAY, CustomColumnWizard.Panel.SETTINGS, CustomColumnWizard.Panel.FORMAT_RULES);
  }

  @Override
  protected Pane createContent()
  {
    return createPane(createMessage("MSG_CUSTOM_COLUMN_DISPLAY", 500), columnPane);
  }

  /** The study value the column shows; it decides which cell types are offered. */
  public void setDescriptor(ValueDescriptor descriptor)
  {
    columnPane.setStudyValue(descriptor);
  }

  public void saveToColumn(CustomColumn column)
  {
    columnPane.saveToColumn(column);
  }

  @Override
  public boolean isValid()
  {
    // The page never blocks Next or Finish.
    return true;
  }

  /** The format rules page offers the meter colour only for the meter cell types chosen here. */
  @Override
  public boolean onNext()
  {
    ((FormatRulesWizardPanel)getWizard().getPage(CustomColumnWizard.Panel.FORMAT_RULES)).setCellType(columnPane.getCellTypeCombo().getValue());
    return true;
  }

  @Override
  public String getString(String key)
  {
    return WatchListStrings.get(key);
  }
}
