/*
 * Builds the wizard from its three pages in the order of Panel and opens on the first; finish
 * gathers the pages into one fresh CustomColumn and stores it with updateOrCreate.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.common.Enums;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.CustomColumn;

import wizards.WizardDialog;

/**
 * Creates a custom watch list column in three steps: the general settings (name, study and the
 * study value shown), the display settings, and the format rules. Finish registers the column.
 */
public class CustomColumnWizard extends WizardDialog
{
  /** The wizard's pages, in the order they are shown. */
  public enum Panel { SETTINGS, DISPLAY, FORMAT_RULES }

  public CustomColumnWizard()
  {
    // The wizard is owned by the window that is active when it opens.
    super(UIUtil.getActiveWindow(), true);
    setTitle(WatchListStrings.get("TITLE_NEW_CUSTOM_COLUMN"));
    setIcon(Enums.Icon.PENCIL);

    addPanel(new NewCustomColumnWizardPanel(this));
    addPanel(new ColumnDisplayWizardPanel());
    addPanel(new FormatRulesWizardPanel());
    // SETTINGS opens first, matching the order in which the pages were added.
    showPanel(Panel.SETTINGS);
  }

  @Override
  public boolean finish()
  {
    // Each page writes its part into the new column, which is registered only after all three.
    CustomColumn column = new CustomColumn(null);
    ((NewCustomColumnWizardPanel)getPanel(Panel.SETTINGS)).setColumn(column);
    ((ColumnDisplayWizardPanel)getPanel(Panel.DISPLAY)).saveToColumn(column);
    ((FormatRulesWizardPanel)getPanel(Panel.FORMAT_RULES)).saveToColumn(column);
    // The settings page writes the name, study and value before the display and rule pages add
    // theirs.
    column.updateOrCreate();
    return true;
  }
}
