/*
 * First page of the custom column wizard, where general settings are entered in a
 * GeneralColumnPanel. Next is enabled only while that panel is valid. Moving on pushes the chosen
 * value descriptor to the display page and the chosen study to the format rules page, so both
 * pages must already be registered in the wizard.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.platform.databean.CustomColumn;
import com.melsanex.platform.sdk.common.desc.ValueDescriptor;

import wizards.WizardPanel;
import wizards.Wizard;

import javafx.scene.layout.Pane;

public class NewCustomColumnWizardPanel extends WizardPanel
{
  private GeneralColumnPanel columnPanel;

  public NewCustomColumnWizardPanel(Wizard wizard)
  {
    super(CustomColumnWizard.Panel.SETTINGS, null, CustomColumnWizard.Panel.DISPLAY);

    // Starts with no column; setColumn can later load one into the panel.
    columnPanel = new GeneralColumnPanel(null, wizard);
  }

  @Override
  protected Pane createContent() {
    return createPane(createMessage("MSG_NEW_CUSTOM_COLUMN_WELCOME", 500), columnPanel);
  }

  public void setColumn(CustomColumn column)
  {
    columnPanel.setColumn(column);
  }

  @Override
  public void updateNavigation() {
    if (wizard != null) wizard.setNextEnabled(isValid());
  }

  @Override
  public boolean isValid() {
    return columnPanel.isValid();
  }

  @Override
  public boolean onNext() {
    ((ColumnDisplayWizardPanel)getWizard().getPage(CustomColumnWizard.Panel.DISPLAY)).setDescriptor((ValueDescriptor)columnPanel.valueCombo().getValue());
    ((FormatRulesWizardPanel)getWizard().getPage(CustomColumnWizard.Panel.FORMAT_RULES)).setStudy(columnPanel.getStudy());
    return true;
  }
}
