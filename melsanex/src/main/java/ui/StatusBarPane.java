/*
 * An HBox with the status-bar style class, its children centred vertically at the left, and at
 * least 22 pixels tall.
 */
package ui;

import javafx.geometry.Pos;
import javafx.scene.layout.HBox;

/**
 * The status bar along the bottom of a window; the window fills it with its service status, link
 * buttons and clock, and opens its context menu.
 */
public class StatusBarPane extends HBox {
  public StatusBarPane() {
    getStyleClass().add("status-bar");
    setAlignment(Pos.CENTER_LEFT);
    setMinHeight(22);
  }
}
