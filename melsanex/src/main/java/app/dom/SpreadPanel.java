/*
 * Shows a live spread for the ticker held by a DomPanelState. It follows the state's ticker
 * property and moves its quote listener from the old ticker to the new one on each change. The
 * spread is worked out again on every quote change, and destroy detaches both listeners.
 */
package app.dom;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.Ticker;

import java.beans.PropertyChangeListener;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * Shows the spread of the state's ticker in ticks (ask less bid over the tick size).
 */
public class SpreadPanel extends HBox {
  private final DomPanelState state;
  private final Label spreadLabel = new Label();
  private Ticker ticker;
  /**
   * Any property change of the ticker redraws the label, through UIUtil.runLater.
   */
  private final PropertyChangeListener quoteListener = e -> UIUtil.runLater(() -> refresh());
  private final ChangeListener tickerListener = (ob, oldVal, newVal) -> setTicker((Ticker) newVal);

  public SpreadPanel(DomPanelState state) {
    this.state = state;
    setAlignment(Pos.CENTER);
    getChildren().setAll(spreadLabel);
    state.tickerProperty().addListener(tickerListener);
    setTicker(state.getTicker());
  }

  private void setTicker(Ticker t) {
    // The listener is taken off the old ticker first, so a replaced ticker no longer triggers
    // refresh.
    if (ticker != null) ticker.removePropertyChangeListener(quoteListener);
    ticker = t;
    if (ticker != null) ticker.addPropertyChangeListener(quoteListener);
    refresh();
  }

  private void refresh() {
    // Example: bid 99.75, ask 100.25 and tick 0.25 show "2".
    if (ticker == null || ticker.getBidPrice() <= 0 || ticker.getAskPrice() <= 0 || ticker.getTickSize() <= 0) {
      // A missing ticker, a missing quote on either side or a tick size of 0 or below leaves the
      // label empty. This also avoids a division by zero.
      spreadLabel.setText("");
      return;
    }
    // Rounding absorbs floating-point error in the division: 0.3 over 0.1 gives about
    // 2.9999999999999996, which rounds to 3.
    long ticks = Math.round((ticker.getAskPrice() - ticker.getBidPrice()) / ticker.getTickSize());
    spreadLabel.setText(String.valueOf(ticks));
  }

  public void destroy() {
    state.tickerProperty().removeListener(tickerListener);
    if (ticker != null) ticker.removePropertyChangeListener(quoteListener);
    ticker = null;
  }
}
