/*
 * Warns before closing that some strategy analyses have unsaved changes. It lists the modified
 * analyses and then the untitled ones, and lets the user close anyway or cancel.
 */
package com.melsanex.platform.ui.console;

import com.melsanex.platform.databean.StrategyAnalysis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;

/**
 * Lists the strategy analyses that are modified or were never saved, before the platform closes;
 * the user closes anyway (the changes are lost) or cancels.
 */
public class UnsavedChangesDialog extends Alert
{
  /**
   * Shared by every dialog, and compared by identity in isCancelled.
   */
  private static final ButtonType CLOSE_ANYWAY = new ButtonType("Close Anyway", ButtonData.OK_DONE);

  public UnsavedChangesDialog()
  {
    super(AlertType.WARNING, null, CLOSE_ANYWAY, ButtonType.CANCEL);
    setTitle("Unsaved Changes");
    setHeaderText("These strategy analyses have unsaved changes:");
    List<String> names = new ArrayList<>();
    // Modified analyses come first and untitled ones after them, each shown by its string form.
    for (Object o : (Collection<?>)StrategyAnalysis.getModified()) names.add(String.valueOf(o));
    for (Object o : (Collection<?>)StrategyAnalysis.getUntitled()) names.add(String.valueOf(o));
    // One name per line; the list is read once, when the dialog is built, and doesn't follow later
    // changes.
    setContentText(String.join("\n", names));
  }

  public boolean isCancelled()
  {
    // Cancel, or no answer at all, counts as cancelled; only Close Anyway lets the close go on.
    return getResult() != CLOSE_ANYWAY;
  }
}
