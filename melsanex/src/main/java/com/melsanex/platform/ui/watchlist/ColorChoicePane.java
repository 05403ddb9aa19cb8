/*
 * Builds a grid of flag buttons, one row per Flag.Type and one column per entry of COLORS, plus a
 * clear button. Each button calls setFlag, which changes the instrument's flag and reports the
 * change to the WatchListView as a "flagId" property event carrying the old and new ids.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.platform.common.LogMessages;
import com.melsanex.platform.databean.Flag;
import com.melsanex.platform.databean.MWInstrument;

import java.beans.PropertyChangeEvent;

import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

/**
 * The flag picker of a watch list row's context menu: every flag, one row per shape and one
 * column per color, and a button that clears the instrument's flag. Choosing marks the instrument
 * and tells the view, which shows or hides its flag column.
 */
class ColorChoicePane extends VBox
{
  private static final String[] COLORS = { "red", "orange", "yellow", "green", "blue", "purple" };

  ColorChoicePane(WatchListView view, MWInstrument instrument)
  {
    GridPane grid = new GridPane();
    int row = 0;
    for (Flag.Type type : Flag.Type.values()) {
      int col = 0;
      for (String color : COLORS) {
        // A flag id joins the lower-case type name and the colour, so a type named X with "blue"
        // gives "x-blue".
        Flag flag = Flag.get(type.name().toLowerCase() + "-" + color);
        // A missing flag is skipped without advancing col, so the remaining colours of that row
        // shift one place to the left.
        if (flag == null) continue;
        Button btn = new Button("", flag.getGraphic());
        btn.getStyleClass().add("flat-button");
        btn.setOnAction(event -> setFlag(view, instrument, flag));
        grid.add(btn, col++, row);
      }
      row++;
    }
    Button clearBtn = new Button(LogMessages.get("LBL_CLEAR_FLAG"));
    clearBtn.getStyleClass().add("flat-button");
    clearBtn.setMaxWidth(Double.MAX_VALUE);
    clearBtn.setOnAction(event -> setFlag(view, instrument, null));
    getChildren().setAll(grid, clearBtn);
  }

  private static void setFlag(WatchListView view, MWInstrument instrument, Flag flag)
  {
    // Nothing happens without an instrument, or when the same flag object is chosen again, so the
    // view hears only real changes.
    if (instrument == null) return;
    Flag old = instrument.getFlag();
    if (old == flag) return;
    instrument.setFlag(flag);
    // A missing flag on either side is sent as a null id.
    view.propertyChange(new PropertyChangeEvent(instrument, "flagId", old == null ? null : old.getId(), flag == null ? null : flag.getId()));
  }
}
