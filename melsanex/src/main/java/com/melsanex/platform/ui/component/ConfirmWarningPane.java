/*
 * Wraps the message pane's existing centre node and the check box in a VBox with a margin of 8
 * above and below, and sets that box as the new centre.
 */
package com.melsanex.platform.ui.component;

import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

/**
 * A warning the user confirms, with a check box to not show it again; the caller keeps that
 * choice (isDontShowAgain) once the pane has been closed.
 */
public class ConfirmWarningPane extends MessagePane
{
  private final CheckBox dontShowAgain = new CheckBox(text("LBL_DONT_SHOW_AGAIN"));

  public ConfirmWarningPane(Type type, String title, String message)
  {
    super(type, title, message, 450);
    VBox box = new VBox(8, getCenter(), dontShowAgain);
    BorderPane.setMargin(box, new Insets(8, 0, 8, 0));
    setCenter(box);
  }

  public boolean isDontShowAgain()
  {
    // Reads the check box each call, so the answer is whatever is ticked at that moment, not a
    // stored choice.
    return dontShowAgain.isSelected();
  }
}
