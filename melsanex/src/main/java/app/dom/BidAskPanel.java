/*
 * Keeps two labels in step with a ticker. The state's ticker property swaps which ticker is
 * watched, and each property change of that ticker redraws both prices through UIUtil.runLater.
 * destroy removes both listeners, which the state and the ticker would otherwise keep holding.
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
 * Shows the bid and ask prices of the state's ticker, following the ticker as it changes.
 */
public class BidAskPanel extends HBox {
  private final DomPanelState state;
  private final Label bidLabel = new Label(), askLabel = new Label();
  private Ticker ticker;
  private final PropertyChangeListener quoteListener = e -> UIUtil.runLater(() -> refresh());
  private final ChangeListener tickerListener = (ob, oldVal, newVal) -> setTicker((Ticker) newVal);

  public BidAskPanel(DomPanelState state) {
    this.state = state;
    setAlignment(Pos.CENTER_LEFT);
    setSpacing(6);
    bidLabel.getStyleClass().add("bid-label");
    askLabel.getStyleClass().add("ask-label");
    getChildren().setAll(bidLabel, askLabel);
    state.tickerProperty().addListener(tickerListener);
    // Picks up the ticker that is already set, because the property listener only hears later
    // changes.
    setTicker(state.getTicker());
  }

  private void setTicker(Ticker t) {
    // The old ticker's listener is removed first, so its quotes stop reaching this panel.
    if (ticker != null) ticker.removePropertyChangeListener(quoteListener);
    ticker = t;
    if (ticker != null) ticker.addPropertyChangeListener(quoteListener);
    refresh();
  }

  private void refresh() {
    // A missing ticker, or a price of zero or less, shows an empty label instead of a number.
    bidLabel.setText(ticker == null || ticker.getBidPrice() <= 0 ? "" : ticker.format(ticker.getBidPrice()));
    askLabel.setText(ticker == null || ticker.getAskPrice() <= 0 ? "" : ticker.format(ticker.getAskPrice()));
  }

  public void destroy() {
    state.tickerProperty().removeListener(tickerListener);
    if (ticker != null) ticker.removePropertyChangeListener(quoteListener);
    ticker = null;
  }
}
