/*
 * Enter in the text field runs search, which trims the text, looks it up with a null second
 * argument, and either opens the instrument search or hands the instrument to the window holding
 * the field.
 */
package com.melsanex.platform.ui.component;

import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.databean.MWInstrument;

import windows.AppWindow;

import javafx.geometry.Pos;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

/**
 * The status bar's symbol search: a symbol typed and entered goes to the window, whose active
 * chart switches to it. A symbol that no known instrument has opens the instrument search.
 */
public class ChartSearchPanel extends HBox
{
  private final TextField field = new TextField();

  public ChartSearchPanel()
  {
    setAlignment(Pos.CENTER_LEFT);
    field.setPromptText(MessagePane.text("LBL_SYMBOL"));
    field.setPrefColumnCount(8);
    field.setOnAction(e -> search());
    getChildren().add(field);
  }

  /** The focus goes to the symbol field. */
  @Override
  public void requestFocus()
  {
    field.requestFocus();
  }

  private void search()
  {
    // Null or blank input returns here and leaves the field as it was.
    String symbol = field.getText() == null ? "" : field.getText().trim();
    if (symbol.isEmpty()) return;
    MWInstrument instr = MWInstrument.get(symbol, (String)null);
    // An unknown symbol opens the search action; a known one does nothing when the panel is in no
    // scene or its window is not an AppWindow. The field is cleared in every case past the blank
    // check.
    if (instr == null) ActionDispatcher.perform(Action.SEARCH_INSTRUMENT);
    else if (getScene() != null && getScene().getWindow() instanceof AppWindow)
      ((AppWindow)getScene().getWindow()).setInstrument(instr);
    field.clear();
  }
}
