/*
 * Asks the user to confirm saving or synchronizing the workspace, with a message that depends on
 * whether the platform is closing.
 */
package com.melsanex.platform.ui.console;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

/**
 * Asks before the workspace is saved to the cloud, when the platform closes or when the user
 * synchronizes it; anything but OK cancels.
 */
public class SaveConfirmDialog extends Alert
{
  public SaveConfirmDialog(boolean closing)
  {
    super(AlertType.CONFIRMATION);
    setTitle("Save Workspace");
    setHeaderText(null);
    setContentText(closing ? "The workspace will be saved to the cloud before the platform closes."
        : "The workspace will be synchronized with the cloud.");
  }

  public boolean isCancelled()
  {
    // Anything other than OK counts as cancelled, including a dialog that was never answered.
    return getResult() != ButtonType.OK;
  }
}
