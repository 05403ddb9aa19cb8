/*
 * Wizard page where the user picks the columns for a new watch list; applyToWatchList later copies
 * that choice onto a WatchList. Each settings change on the selector re-runs isValid to enable or
 * disable the wizard's Next action, so the page can only advance once at least one column is
 * chosen. When custom columns are enabled, the page also shows a button that opens the custom
 * column dialog.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.databean.WatchList;

import components.ColumnSelector;
import wizards.WizardPanel;

import javafx.scene.layout.Pane;

public class ChooseColumnsWizardPanel extends WizardPanel
{
  private ColumnSelector columnSelector = new ColumnSelector();

  public ChooseColumnsWizardPanel()
  {
    // Places this page after the intro page and before the instruments page in the wizard's
    // navigation.
    super(NewWatchListWizard.Panel.CHOOSE_COLUMNS, NewWatchListWizard.Panel.INTRO, NewWatchListWizard.Panel.CHOOSE_INSTRUMENTS);
    columnSelector.addSettingsListener(selector -> wizard.setNextEnabled(isValid()));
  }

  @Override
  public void destroy() {
    columnSelector.destroy();
  }

  @Override
  protected Pane createContent() {
    if (DataFeatures.isCustomColumnsEnabled()) {
      return createPane(
          createMessage("MSG_WIZARD_CHOOSE_COLUMNS", 650),
          columnSelector,
          createButton("BTN_EDIT_CUSTOM_COLUMNS", event -> new CustomColumnsDialog().show()));
    }
    return createPane(createMessage("MSG_WIZARD_CHOOSE_COLUMNS", 650), columnSelector);
  }

  public void applyToWatchList(WatchList list)
  {
    columnSelector.applyColumns(list);
  }

  @Override
  public boolean isValid()
  {
    return columnSelector != null && !CommonUtil.isEmpty(columnSelector.getColumns());
  }
}
