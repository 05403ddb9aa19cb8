/*
 * Menu body for the flag filter: a grid of flag buttons and a clear button. Each button sets or
 * clears the filter on the owning button's watch list view.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.Flag;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

class FilterFlagMenuContent extends VBox
{
  final FilterFlagMenuButton filterButton;

  FilterFlagMenuContent(FilterFlagMenuButton filterButton, List<Flag> flags)
  {
    super();
    this.filterButton = filterButton;

    Button clearBtn = new Button(filterButton.getString("LBL_CLEAR_FILTER"));
    clearBtn.getStyleClass().add("flat-button");
    clearBtn.setMaxWidth(Double.MAX_VALUE);
    clearBtn.setOnAction(event -> filterButton.watchListItem.setFlagFilter((Flag)null));

    // With no flags, only the clear button is shown, without the heading or the grid.
    if (CommonUtil.isEmpty(flags)) {
      getChildren().setAll(clearBtn);
    }
    else {
      int row = 0, col = 0;
      GridPane grid = new GridPane();
      for(Flag flag : flags) {
        Button btn = new Button("", flag.getGraphic());
        btn.getStyleClass().add("flat-button");
        btn.setOnAction(event -> filterButton.watchListItem.setFlagFilter(flag));
        grid.add(btn, col++, row);
        // Wraps after four buttons; for example, six flags fill columns 0-3 of row 0 and columns
        // 0-1 of row 1.
        if (col >= 4) {
          col = 0;
          row++;
        }
      }

      getChildren().setAll(new Label(filterButton.getString("LBL_FILTER_BY_FLAG")), grid, clearBtn);
    }
  }
}
