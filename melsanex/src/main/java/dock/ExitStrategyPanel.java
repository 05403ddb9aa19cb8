/*
 * Two listeners tie the combo to the state's property, each setting the other only on a change. A
 * third reloads the list on the FX thread whenever the saved strategies change. loadStrategies
 * builds the items with a leading null that stands for none. destroy must be called to take the
 * listeners off the state and ExitStrategy, which otherwise keep the panel reachable.
 */
package dock;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.util.Destroyable;
import com.melsanex.platform.common.LogMessages;
import com.melsanex.platform.databean.ExitStrategy;
import com.melsanex.platform.databean.UpdateListener;

import app.dom.DomPanelState;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * Chooses the exit strategy that the state's orders attach: none, or one of the saved strategies.
 * The choice is the state's exit strategy property, both ways, and the list follows the saved
 * strategies as they are edited.
 */
public class ExitStrategyPanel extends HBox implements Destroyable {
  private final DomPanelState state;
  private final ComboBox<ExitStrategy> combo = new ComboBox<>();
  /**
   * Wrapped in runOnFxThread so that the combo's items are only changed on the FX thread.
   */
  private final UpdateListener strategiesListener = () -> UIUtil.runOnFxThread(() -> loadStrategies());
  private final ChangeListener stateListener = (p, o, n) -> combo.setValue((ExitStrategy)n);

  public ExitStrategyPanel(DomPanelState state) {
    super(5);
    this.state = state;
    setAlignment(Pos.CENTER_LEFT);
    combo.setMaxWidth(Double.MAX_VALUE);
    HBox.setHgrow(combo, Priority.ALWAYS);
    // The empty choice is shown as "None".
    combo.setButtonCell(cell(false));
    combo.setCellFactory(list -> cell(true));
    loadStrategies();
    combo.valueProperty().addListener((p, o, n) -> {
      // The identity check stops the property from being set again to what it already holds when
      // stateListener caused the change.
      if (state.exitStrategyProperty().get() != n) state.exitStrategyProperty().set(n);
    });
    state.exitStrategyProperty().addListener(stateListener);
    ExitStrategy.addListener(strategiesListener);
    getChildren().addAll(new Label(LogMessages.get("LBL_EXIT_STRATEGY")), combo);
  }

  /** A cell naming the strategy, or "None"; in the list, rows past the items stay blank. */
  private static ListCell<ExitStrategy> cell(boolean inList) {
    return new ListCell<ExitStrategy>() {
      @Override
      protected void updateItem(ExitStrategy s, boolean empty) {
        super.updateItem(s, empty);
        // The button cell is built with inList false, so an empty selection there still reads
        // None; in the list of None plus three strategies, any fifth visible row stays blank.
        setText(empty && inList ? null : s == null ? LogMessages.get("LBL_NONE") : s.getName());
      }
    };
  }

  /** Lists none and the saved strategies, keeping the state's choice while it is still saved. */
  private void loadStrategies() {
    ExitStrategy current = (ExitStrategy)state.exitStrategyProperty().get();
    // setAll with a single null makes None the first item, ahead of the saved strategies.
    combo.getItems().setAll((ExitStrategy)null);
    combo.getItems().addAll(ExitStrategy.getAll());
    // A strategy that is no longer saved falls back to None, and the value listener then clears
    // the state's property as well.
    combo.setValue(current != null && combo.getItems().contains(current) ? current : null);
  }

  @Override
  public void destroy() {
    ExitStrategy.removeListener(strategiesListener);
    state.exitStrategyProperty().removeListener(stateListener);
  }
}
