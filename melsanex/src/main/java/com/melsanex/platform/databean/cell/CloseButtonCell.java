/*
 * A table cell that shows a full-width close button for the position in its row, styled red when
 * the row's quantity is positive and blue otherwise. A click reads the row item, disables the
 * button, and hands the close request to a background runner: a Position closes directly, and a
 * PositionSummary closes by its account and instrument. When that work ends, the button is
 * re-enabled on the FX thread. A click within 1500 ms of the last counted one is dropped, and
 * updateItem shows the shared pane as the graphic only for non-empty cells.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.AsyncRunner;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.databean.PositionSummary;
import com.melsanex.platform.service.AppServices;

import cu.ConfigListener;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableRow;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;

public class CloseButtonCell extends TableCell implements ConfigListener
{
  Button button;

  public CloseButtonCell()
  {
    button = new Button(getString("BTN_CLOSE"));
    button.setOnAction(new EventHandler<ActionEvent>()
    {
      // Kept in the handler instance, so the double-click window is tracked per button.
      long lastClick = 0;

      @Override
      public void handle(ActionEvent ev)
      {
        ev.consume();
        // For example, a click at 10000 ms after one at 9000 ms gives 1000 < 1500 and is ignored,
        // while one at 10600 ms passes.
        if(System.currentTimeMillis()-lastClick < 1500)
        {
          CommonUtil.logger.warning("CloseButtonCell::setOnAction() ignoring double click: "+ev);
          return;
        }

        TableRow<Object> row = getTableRow();
        if (row==null) return;
        Object item = row.getItem();
        if (item==null) return;

        // Clicks that return early for a missing row or item never reach this try, so they do not
        // restart the window; every click that does reach it restarts the window, even when the
        // item is of neither type.
        try
        {
          if (item instanceof Position)
          {
            // Disabled before dispatch so the button cannot be pressed while the close runs; the
            // task's finally re-enables it even if the close throws.
            button.setDisable(true);
            AsyncRunner.execute(() -> { try { AppServices.closePosition((Position)item, CloseButtonCell.this); } finally { UIUtil.runOnFxThread(() -> button.setDisable(false)); } });
          }
          else if (item instanceof PositionSummary)
          {
            button.setDisable(true);
            AsyncRunner.execute(() -> { try { PositionSummary ps = (PositionSummary)item; AppServices.closeAccountPosition(ps.getAccount(), ps.getInstrument(), true, CloseButtonCell.this); } finally { UIUtil.runOnFxThread(() -> button.setDisable(false)); } });
          }
        }
        finally {lastClick = System.currentTimeMillis();}
      }
    });
    button.setMaxWidth(Double.MAX_VALUE);
    button.setMaxHeight(Double.MAX_VALUE);
    button.setTextFill(Color.WHITE);
    pane.setCenter(button);
    BorderPane.setMargin(button, UIUtil.createInsets(0,4,0,4));
  }

  @Override
  protected void updateItem(Object value, boolean empty)
  {
    super.updateItem(value, empty);

    if (!empty)
    {
      TableRow<Object> row = getTableRow();
      if (row==null) return;

      Object item = row.getItem();
      boolean longPos = false;
      if (item instanceof Position) longPos = ((Position)item).getQuantity()>0;
      else if (item instanceof PositionSummary) longPos = ((PositionSummary)item).getQuantity()>0;

      // A quantity of zero or less, or a row item of another type, gives the blue style; the
      // opposite class is removed first so the two styles are not applied together.
      if (longPos)
      {
        button.getStyleClass().removeAll("close-button-blue");
        button.getStyleClass().add("close-button-red");
      }
      else
      {
        button.getStyleClass().removeAll("close-button-red");
        button.getStyleClass().add("close-button-blue");
      }
      button.setTextFill(Color.WHITE);

      // Only the graphic is shown, so any cell text is hidden behind the button pane.
      setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
      setGraphic(pane);
    }
    else
    {
      setGraphic(null);
    }
  }

  /**
   * Field initializers run before the constructor body, so pane already exists when the
   * constructor places the button in it.
   */
  private BorderPane pane = new BorderPane();
}
