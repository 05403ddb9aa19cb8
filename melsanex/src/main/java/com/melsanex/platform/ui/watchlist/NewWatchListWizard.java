/*
 * Runs a three-page wizard (intro, columns, instruments) that builds a new watch list. On finish,
 * a new WatchList of type "W" is filled by each page in page order and then registered with
 * WatchListDirectory. getWatchList returns that list afterwards.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.common.Enums;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.WatchList;
import com.melsanex.platform.databean.WatchListDirectory;

import wizards.WizardDialog;

import javafx.geometry.Insets;

public class NewWatchListWizard extends WizardDialog
{
  /** The wizard's pages, in the order they are shown. */
  public enum Panel { INTRO, CHOOSE_COLUMNS, CHOOSE_INSTRUMENTS }

  WatchList watchList;

  public NewWatchListWizard()
  {
    super(UIUtil.getMainWindow(), true);
    setTitle(getString("TITLE_NEW_WATCH_LIST_WIZARD", new Object[0]));
    setIcon(Enums.Icon.WATCH_LIST);
    setContentPadding(new Insets(0, 8, 0, 8));

    addPanel(new WizardIntroPanel());
    addPanel(new ChooseColumnsWizardPanel());
    addPanel(new ChooseInstrumentsWizardPanel());

    // The wizard always opens on the intro page.
    showPanel(NewWatchListWizard.Panel.INTRO);
  }

  public WatchList getWatchList()
  {
    // Stays null until finish has run.
    return watchList;
  }

  @Override
  public boolean finish()
  {
    try
    {
      // If any step throws, the exception is printed and watchList keeps the partly filled list
      // without it being registered; the method still returns true.
      watchList = new WatchList();
      watchList.setType("W");
      ((WizardIntroPanel)getPanel(NewWatchListWizard.Panel.INTRO)).applyToWatchList(watchList);
      ((ChooseColumnsWizardPanel)getPanel(NewWatchListWizard.Panel.CHOOSE_COLUMNS)).applyToWatchList(watchList);
      ((ChooseInstrumentsWizardPanel)getPanel(NewWatchListWizard.Panel.CHOOSE_INSTRUMENTS)).applyToWatchList(watchList);

      WatchListDirectory.register(watchList);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return true;
  }

}
