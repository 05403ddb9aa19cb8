/*
 * Shows one ticker as a row of its symbol, last price and change. refresh reads the ticker's
 * current values and sets the labels and the change colour. A property listener queues refresh on
 * the FX thread when lastPrice or change is reported; it is added in the constructor and removed
 * only by destroy.
 */
package com.melsanex.platform.ui.component;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.cell.BaseCell;

import java.beans.PropertyChangeListener;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;

/**
 * One ticker on the ticker tape: its symbol, last price and change, the change coloured by its
 * sign. It follows the ticker until destroyed.
 */
public class TickerItem extends HBox
{
  private final LiveTicker ticker;
  private final Label last = new Label();
  private final Label change = new Label();
  /**
   * Kept in a field so destroy can remove the same listener instance that was added.
   */
  private final PropertyChangeListener listener = evt -> {
    String p = evt.getPropertyName();
    // Other property changes are ignored; the listener may be called on any thread, so the refresh
    // is queued on the FX thread.
    if ("lastPrice".equals(p) || "change".equals(p)) UIUtil.runOnFxThread(this::refresh);
  };

  public TickerItem(TickerTape tape, LiveTicker ticker)
  {
    super(4);
    this.ticker = ticker;
    setAlignment(Pos.CENTER_LEFT);
    getStyleClass().add("ticker-item");
    Label symbol = new Label(ticker.getSymbolDisplay());
    symbol.setStyle("-fx-font-weight: bold;");
    getChildren().addAll(symbol, last, change);
    refresh();
    // The labels are filled before the listener is added, so they show values from the start.
    ticker.addPropertyChangeListener(listener);
  }

  private void refresh()
  {
    last.setText(ticker.format(ticker.getLastPrice()));
    float c = ticker.getChange();
    // Only a positive change gets a plus sign added, so 0.5 shows as "+" followed by the formatted
    // 0.5.
    change.setText((c > 0 ? "+" : "") + ticker.format(c));
    // The up and down colours depend on the current theme; a zero change is white on the dark
    // theme and black otherwise.
    if (c > 0) change.setTextFill(BaseCell.getPriceUpColor(UIUtil.darkTheme));
    else if (c < 0) change.setTextFill(BaseCell.getPriceDownColor(UIUtil.darkTheme));
    else change.setTextFill(UIUtil.darkTheme ? Color.WHITE : Color.BLACK);
  }

  public void destroy()
  {
    // Until this is called the ticker keeps a reference to the item and keeps refreshing it.
    ticker.removePropertyChangeListener(listener);
  }
}
