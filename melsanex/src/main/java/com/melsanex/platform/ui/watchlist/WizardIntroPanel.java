/*
 * Wizard page holding a name field and two radio buttons in one toggle group, with the plain watch
 * list chosen by default. Each change of the name re-checks isValid and sets Next to match, while
 * a change of type only changes the field's prompt. createContent shows the type buttons only when
 * quote sheets are supported. applyToWatchList writes the name and type into the list the wizard
 * builds.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.databean.WatchList;
import com.melsanex.platform.databean.WatchListDirectory;

import wizards.WizardPanel;

import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

/**
 * The first page of the new watch list wizard: the name of the new list and, where quote sheets
 * are supported, whether it is a plain watch list or a quote sheet. Next is enabled while the name
 * is not blank and no other list has it.
 */
public class WizardIntroPanel extends WizardPanel
{
  private final TextField nameField = new TextField();
  private final RadioButton watchListButton = new RadioButton(WatchListStrings.get("LBL_WATCH_LIST"));
  private final RadioButton quoteSheetButton = new RadioButton(WatchListStrings.get("LBL_QUOTE_SHEET"));

  public WizardIntroPanel()
  {
    super(NewWatchListWizard.Panel.INTRO, null, NewWatchListWizard.Panel.CHOOSE_COLUMNS);
    ToggleGroup typeGroup = new ToggleGroup();
    watchListButton.setToggleGroup(typeGroup);
    quoteSheetButton.setToggleGroup(typeGroup);
    watchListButton.setSelected(true);
    nameField.setPrefColumnCount(25);
    nameField.setPromptText(WatchListStrings.get("LBL_ENTER_WATCHLIST_NAME"));
    // The prompt follows the chosen type.
    typeGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) ->
        nameField.setPromptText(WatchListStrings.get(isQuoteSheetChosen() ? "LBL_ENTER_QUOTESHEET_NAME" : "LBL_ENTER_WATCHLIST_NAME")));
    nameField.textProperty().addListener((observable, oldValue, newValue) -> {
      // The listener can fire while wizard is still null; Next is then left as it stands.
      if (wizard != null) wizard.setNextEnabled(isValid());
    });
  }

  @Override
  protected Pane createContent()
  {
    HBox nameRow = new HBox(6, new Label(WatchListStrings.get("LBL_NAME")), nameField);
    // The type is offered only when quote sheets are supported; otherwise every list is a plain one.
    if (DataFeatures.isQuoteSheetSupported())
      return createPane(createMessage("MSG_WIZARD_INTRO", 650), nameRow, new VBox(6, watchListButton, quoteSheetButton));
    return createPane(createMessage("MSG_WIZARD_INTRO", 650), nameRow);
  }

  /** True when the user chose a quote sheet. */
  public boolean isQuoteSheetChosen()
  {
    return quoteSheetButton.isSelected();
  }

  /** Gives the list the name typed and the chosen type. */
  public void applyToWatchList(WatchList list)
  {
    list.setName(nameField.getText());
    // The quote sheet type is set only when quote sheets are also supported, so a list never gets
    // that type where the type buttons were not shown.
    list.setType(isQuoteSheetChosen() && DataFeatures.isQuoteSheetSupported() ? WatchList.TYPE_QUOTE_SHEET : WatchList.TYPE_WATCH_LIST);
  }

  @Override
  public boolean isValid()
  {
    String name = CommonUtil.trim(nameField.getText());
    if (CommonUtil.isBlank(name)) return false;
    // Both names are trimmed and compared ignoring case, so " Energy " is refused when a list
    // named energy exists.
    for (String other : WatchListDirectory.getNames()) if (name.equalsIgnoreCase(CommonUtil.trim(other))) return false;
    return true;
  }

  @Override
  public String getString(String key)
  {
    // The wizard's texts for this panel come from this package's strings first, then from the
    // dialogs' lookup.
    return WatchListStrings.get(key);
  }
}
