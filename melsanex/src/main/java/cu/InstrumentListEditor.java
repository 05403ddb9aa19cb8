/*
 * Lets the user build an ordered list of MWInstrument values. A combo box picks from all known
 * instruments, Add appends the pick, and the lower buttons remove or reorder the selected entry.
 * The ListView's item list is the only state. setInstruments replaces it and getInstruments hands
 * out a copy, so callers load a list, let the user edit it, then read it back.
 */
package cu;

import com.melsanex.platform.common.LogMessages;
import com.melsanex.platform.databean.MWInstrument;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * An ordered list of instruments to edit: an instrument chosen from the known instruments is added
 * at the end, and the selected one can be removed or moved up and down.
 */
public class InstrumentListEditor extends VBox {
  private final ListView<MWInstrument> list = new ListView<>();
  private final ComboBox<MWInstrument> chooser = new ComboBox<>();

  public InstrumentListEditor() {
    super(5);
    // Refilled from MWInstrument.getAll each time the popup opens, so instruments registered later
    // still appear.
    chooser.setOnShowing(e -> chooser.getItems().setAll(MWInstrument.getAll()));
    chooser.setMaxWidth(Double.MAX_VALUE);
    HBox.setHgrow(chooser, Priority.ALWAYS);
    Button add = new Button(LogMessages.get("BTN_ADD"));
    add.setOnAction(e -> {
      MWInstrument instr = chooser.getValue();
      // Null picks and instruments already listed are ignored, so the list never holds duplicates.
      if (instr != null && !list.getItems().contains(instr)) list.getItems().add(instr);
    });
    Button remove = new Button(LogMessages.get("BTN_REMOVE"));
    // The selection is copied first because removing items changes the live selected-items list
    // while removeAll runs.
    remove.setOnAction(e -> list.getItems().removeAll(new ArrayList<>(list.getSelectionModel().getSelectedItems())));
    Button up = new Button(LogMessages.get("BTN_MOVE_UP"));
    up.setOnAction(e -> move(-1));
    Button down = new Button(LogMessages.get("BTN_MOVE_DOWN"));
    down.setOnAction(e -> move(1));
    // Remove, up and down are all disabled while nothing is selected.
    remove.disableProperty().bind(list.getSelectionModel().selectedItemProperty().isNull());
    up.disableProperty().bind(remove.disableProperty());
    down.disableProperty().bind(remove.disableProperty());
    VBox.setVgrow(list, Priority.ALWAYS);
    getChildren().addAll(new HBox(5, chooser, add), list, new HBox(5, remove, up, down));
  }

  /** Moves the selected instrument by the offset, within the list. */
  private void move(int offset) {
    int i = list.getSelectionModel().getSelectedIndex();
    int j = i + offset;
    // Example: the top item (i 0) moved by -1 gives j -1, so nothing happens; i below 0 means no
    // selection.
    if (i < 0 || j < 0 || j >= list.getItems().size()) return;
    MWInstrument instr = list.getItems().remove(i);
    list.getItems().add(j, instr);
    // Reselects the moved item so repeated clicks keep moving the same entry.
    list.getSelectionModel().clearAndSelect(j);
  }

  public List<MWInstrument> getInstruments() {
    return new ArrayList<>(list.getItems());
  }

  public void setInstruments(List<MWInstrument> instruments) {
    // Null gives an empty list; the elements are copied into a new observable list, so later edits
    // leave the caller's list alone.
    list.setItems(FXCollections.observableArrayList(instruments == null ? List.of() : instruments));
  }
}
