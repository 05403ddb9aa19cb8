/*
 * Shows a button in table rows whose item has a chart panel; pressing it selects that panel in its
 * window, restores the window if it is iconified and brings it to the front. getGraph supplies the
 * panel and returns null in this class, so no button appears unless a subclass overrides it.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.ui.draw.ChartPanel;

import windows.AppWindow;
import cu.ConfigListener;

import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.layout.BorderPane;

public class ChartButtonCell extends TableCell implements ConfigListener {

  public ChartButtonCell() {
    super();
    button = new Button(getString("LBL_CHART"));
    button.setMaxWidth(Double.MAX_VALUE);
    button.setMaxHeight(Double.MAX_VALUE);
    button.setOnAction(event -> {
      Object data = getTableRow().getItem();
      // Rows without an item ignore the click; a missing or destroyed panel, or a panel without a
      // window, only logs a warning.
      if (data == null) return;
      ChartPanel graph = getGraph(data);
      if (graph != null && !graph.isDestroyed()) {
        AppWindow frame = graph.getPage().getWorkspace().getWindow();
        if (frame == null) {
          CommonUtil.logger.warning("ChartButtonCell() frame is null!");
          return;
        }
        frame.selectChartPanel(graph);
        if (frame.isIconified()) {
          frame.setIconified(false);
        }
        frame.toFront();
      }
      else {
        CommonUtil.logger.warning("ChartButtonCell() graph is null!");
      }
    });

    pane.setCenter(button);
    BorderPane.setMargin(button, insets(0, 2, 0, 2));
  }

  protected ChartPanel getGraph(Object data) {
    return null;
  }

  @Override
  protected void updateItem(Object item, boolean empty) {
    super.updateItem(item, empty);

    // The button is shown only when the row has an item with a panel; otherwise the graphic is
    // cleared.
    if (!empty && this.getTableRow().getItem() != null && getGraph(getTableRow().getItem()) != null) {
      button.getStyleClass().remove("close-button-blue");
      button.getStyleClass().add("close-button-blue");
      button.setStyle("-fx-text-fill: white;");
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
