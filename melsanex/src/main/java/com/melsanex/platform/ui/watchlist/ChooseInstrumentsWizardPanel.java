/*
 * Last wizard page, which collects the instruments for a new watch list either as a plain ticker
 * selection or as quote sheet groups. The intro page's quote sheet option decides which, and only
 * if quote sheets are supported. onShow swaps the content box between the two editors each time
 * the page appears, and applyToWatchList reads from whichever editor usesQuoteSheet picks.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.databean.WatchList;

import controls.InstrumentSelector;
import wizards.WizardPanel;

import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class ChooseInstrumentsWizardPanel extends WizardPanel
{
  private InstrumentSelector instrumentSelector;
  private QuoteSheetInstrumentsPanel quoteSheetPanel;
  private VBox contentBox;
  private Pane instrumentsPane, quoteSheetPane;

  public ChooseInstrumentsWizardPanel()
  {
    // No next page, because this is the final step; its finish action is labelled as save.
    super(NewWatchListWizard.Panel.CHOOSE_INSTRUMENTS, NewWatchListWizard.Panel.CHOOSE_COLUMNS, null);
    setFinishPage(true);
    setFinishText(getString("BTN_SAVE"));

    instrumentSelector = new InstrumentSelector();
    quoteSheetPanel = new QuoteSheetInstrumentsPanel();
    instrumentsPane = createMessage("MSG_WIZARD_CHOOSE_INSTRUMENTS", 650);
    quoteSheetPane = createMessage("MSG_WIZARD_CHOOSE_QS_INSTRUMENTS", 650);
  }

  @Override
  protected Pane createContent() {
    contentBox = createPane(instrumentsPane, instrumentSelector);
    return contentBox;
  }

  public void applyToWatchList(WatchList list)
  {
    if (usesQuoteSheet())
      quoteSheetPanel.applyTo(list);
    else
      list.setTickers(instrumentSelector.getTickers());
  }

  @Override
  public boolean isValid() { return true;}

  boolean usesQuoteSheet()
  {
    // Reads the intro page's choice at call time, so going back and changing it switches the
    // editor the next time this page is shown.
    WizardIntroPanel introPanel = (WizardIntroPanel)wizard.getPage(NewWatchListWizard.Panel.INTRO);
    return introPanel.isQuoteSheetChosen() && DataFeatures.isQuoteSheetSupported();
  }

  @Override
  public void onShow() {
    if (usesQuoteSheet())
      contentBox.getChildren().setAll(quoteSheetPane, quoteSheetPanel);
    else {
      contentBox.getChildren().setAll(instrumentsPane, instrumentSelector);
      // The ticker selector is refreshed each time it is shown again.
      instrumentSelector.refresh();
    }
  }
}
