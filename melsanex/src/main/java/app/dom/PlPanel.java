/*
 * Shows the value of a DomPanelState's P/L property in one label and redraws it whenever that
 * property changes, until destroy removes the listener.
 */
package app.dom;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.TimeFormatter;

import javafx.beans.property.DoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * Shows the open P/L of the state's position, coloured by its sign.
 */
public class PlPanel extends HBox {
  private final DomPanelState state;
  private final Label plLabel = new Label();
  /**
   * The listener passes refresh to UIUtil.runLater instead of running it inside the change
   * notification.
   */
  private final ChangeListener plListener = (ob, oldVal, newVal) -> UIUtil.runLater(() -> refresh());

  public PlPanel(DomPanelState state) {
    this.state = state;
    setAlignment(Pos.CENTER);
    getChildren().setAll(plLabel);
    DoubleProperty pl = state.plProperty();
    if (pl != null) pl.addListener(plListener);
    refresh();
  }

  private void refresh() {
    DoubleProperty pl = state.plProperty();
    // A missing P/L property is treated as 0, which shows an empty label with no colour class.
    double value = pl == null ? 0 : pl.get();
    plLabel.setText(value == 0 ? "" : TimeFormatter.formatAmount(value));
    // Both classes are removed before one is added, so a value going from 5 to -3 ends with only
    // pl-down.
    plLabel.getStyleClass().removeAll("pl-up", "pl-down");
    if (value != 0) plLabel.getStyleClass().add(value > 0 ? "pl-up" : "pl-down");
  }

  public void destroy() {
    DoubleProperty pl = state.plProperty();
    if (pl != null) pl.removeListener(plListener);
  }
}
