/*
 * Shows the steps of an exit strategy as a grid, one ExitStepRow per line. The public rows list is
 * the shared state: the dialog reads it, and the add and remove buttons change it. Every change
 * rebuilds the whole grid from that list through layoutRows, so the grid and the list stay in
 * step.
 */
package app.dom;

import com.melsanex.platform.common.LogMessages;
import com.melsanex.platform.databean.ExitStep;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * The steps of an exit strategy, one ExitStepRow a line under a header (quantity %, stop and target),
 * with buttons that add a step and remove the last one. The dialog reads rows when OK is pressed.
 */
class ExitStepTable extends VBox {
  final List<ExitStepRow> rows = new ArrayList<>();
  private final GridPane grid = new GridPane();
  private final Button removeButton = new Button(LogMessages.get("BTN_REMOVE_STEP"));

  ExitStepTable(ExitStrategyDialog owner, List<ExitStep> steps) {
    grid.setHgap(6);
    grid.setVgap(4);
    // If steps is empty the table starts with no rows. Remove is then disabled, but Add still
    // works.
    for (ExitStep step : steps) rows.add(new ExitStepRow(owner, step));
    Button addButton = new Button(LogMessages.get("BTN_ADD_STEP"));
    addButton.setOnAction(e -> {
      // A new step starts from a default-constructed ExitStep.
      rows.add(new ExitStepRow(owner, new ExitStep()));
      layoutRows();
    });
    // The last step is removed; at least one step always stays.
    removeButton.setOnAction(e -> {
      if (rows.size() > 1) rows.remove(rows.size() - 1);
      layoutRows();
    });
    HBox buttons = new HBox(6, addButton, removeButton);
    buttons.setPadding(new Insets(5, 0, 0, 0));
    getChildren().setAll(grid, buttons);
    layoutRows();
  }

  private void layoutRows() {
    // The grid is rebuilt from scratch: row 0 is the header and step i goes in grid row i. With
    // three steps, for example, the grid has rows 0 to 3 with the labels 1, 2 and 3.
    grid.getChildren().clear();
    grid.addRow(0, header("LBL_STEP"), header("LBL_QTY_PERCENT"), header("LBL_STOP"), header(""), header(""),
        header("LBL_TARGET"), header(""), header(""));
    int i = 1;
    for (ExitStepRow row : rows) {
      grid.addRow(i, new Label(String.valueOf(i)), row.qtySpinner, row.stopOffsetSpinner, row.stopTypeBox, row.stopEnabledBox,
          row.targetOffsetSpinner, row.targetTypeBox, row.targetEnabledBox);
      i++;
    }
    // Remove is disabled when the list holds zero or one rows, which matches the guard in its
    // handler.
    removeButton.setDisable(rows.size() <= 1);
  }

  private Label header(String key) {
    // An empty key gives a blank header for the columns that hold the type and enabled boxes.
    return new Label(key.isEmpty() ? "" : LogMessages.get(key));
  }
}
