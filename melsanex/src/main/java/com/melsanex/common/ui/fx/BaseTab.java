/*
 * Shows the tab text in a label set as the graphic and wires the label's mouse-press and
 * context-menu handlers to two overridable methods. By default a primary press selects the tab and
 * a context-menu request does nothing. A subclass that overrides onMousePressed drops this
 * selection unless it calls super.
 */
package com.melsanex.common.ui.fx;

import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseEvent;

/**
 * A tab whose header passes mouse presses and context menu requests to methods that subclasses
 * override. The text is shown in a label graphic, since a tab itself receives no mouse events.
 */
public class BaseTab extends Tab
{
  private final Label label;

  public BaseTab(String text)
  {
    label = new Label(text);
    setGraphic(label);
    label.setOnMousePressed(this::onMousePressed);
    label.setOnContextMenuRequested(this::onContextMenu);
  }

  /** Selects this tab on a primary press. */
  protected void onMousePressed(MouseEvent e)
  {
    // A tab that is not yet in a tab pane ignores the press.
    if (e.isPrimaryButtonDown() && getTabPane() != null) getTabPane().getSelectionModel().select(this);
  }

  /** Called when the header's context menu is requested; subclasses show their menu. */
  protected void onContextMenu(ContextMenuEvent e)
  {
  }
}
