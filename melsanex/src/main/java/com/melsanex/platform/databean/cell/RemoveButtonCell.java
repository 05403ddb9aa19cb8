/*
 * Puts an "X" button in every non-empty row. A click passes the row's item to doRemove on a
 * background thread, and the button stays disabled until that finishes. doRemove does nothing here
 * and is meant to be overridden.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.ui.UIUtil;

import cu.ConfigListener;

import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;

public class RemoveButtonCell extends TableCell implements ConfigListener
{
  public RemoveButtonCell()
  {
    button = new Button("X");
    button.setMaxWidth(Double.MAX_VALUE);
    button.setMaxHeight(Double.MAX_VALUE);
    button.setOnAction(e -> {
      final Object item = getTableRow().getItem();
      if (item == null) return;
      // Disabling before the async call stops repeat clicks from starting a second removal. The
      // finally block re-enables the button on the FX thread even if doRemove throws.
      button.setDisable(true);
      AsyncRunner.execute(() -> { try { doRemove(item); } finally { UIUtil.runOnFxThread(() -> button.setDisable(false)); } });
    });
    pane.setCenter(button);
    BorderPane.setMargin(button, insets(0,2,0,2));
  }

  protected void doRemove(Object item) {}

  @Override
  protected void updateItem(Object item, boolean empty)
  {
    super.updateItem(item, empty);
    if (!empty)
    {
      // Removing before adding keeps a single copy of the style class when the cell is reused.
      button.getStyleClass().remove("cancel-button-yellow");
      button.getStyleClass().add("cancel-button-yellow");
      button.setTextFill(Color.BLACK);
      setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
      setGraphic(pane);
    }
    else
      setGraphic(null);
  }

  private Button button;
  private BorderPane pane = new BorderPane();
}
