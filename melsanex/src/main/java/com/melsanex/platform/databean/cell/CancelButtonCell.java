/*
 * Shows a full-size cancel button in each non-empty table row; pressing it runs doCancel on the
 * row's item off the UI thread, and doCancel does nothing in this class.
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

public class CancelButtonCell extends TableCell implements ConfigListener {

  public CancelButtonCell() {
    super();
    button = new Button("C");
    button.setMaxWidth(Double.MAX_VALUE);
    button.setMaxHeight(Double.MAX_VALUE);
    button.setOnAction(event -> {
      Object data = getTableRow().getItem();
      if (data == null) return;
      // The button stays disabled while the cancel runs and is re-enabled on the UI thread in
      // finally, even if doCancel throws.
      button.setDisable(true);
      AsyncRunner.execute(() -> {
        try {
          doCancel(data);
        } finally {
          UIUtil.runLater(() -> { button.setDisable(false); });
        }
      });
    });

    pane.setCenter(button);
    BorderPane.setMargin(button, insets(0, 2, 0, 2));
  }

  protected void doCancel(Object data) {
  }

  @Override
  protected void updateItem(Object item, boolean empty) {
    super.updateItem(item, empty);

    if (!empty) {
      // Removing before adding keeps the style class from being listed twice when the cell is
      // reused.
      button.getStyleClass().remove("cancel-button-yellow");
      button.getStyleClass().add("cancel-button-yellow");
      button.setTextFill(Color.BLACK);
      setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
      setGraphic(pane);
    }
    else {
      setGraphic(null);
    }
  }

  private Button button;
  private BorderPane pane = new BorderPane();

}
