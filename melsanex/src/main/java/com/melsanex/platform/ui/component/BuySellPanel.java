/*
 * Builds one Row per ticker of the watch list, once, at construction, so later changes to the list
 * are not picked up. Each row listens to its ticker's property changes and refreshes its button
 * texts on the FX thread when the bid or ask moves. The panel keeps the rows so destroy can remove
 * those listeners; until then the tickers keep references to the rows. Selection matches tickers
 * by identity and changes only the style.
 */
package com.melsanex.platform.ui.component;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.OrderUtil;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.WatchList;
import com.melsanex.platform.service.AppServices;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * The buy/sell view of a watch list: a row for each ticker with its symbol, a Sell button showing
 * the bid and a Buy button showing the ask, which open an order ticket on the ticker. The buttons
 * of instruments that can't be traded are disabled. The row of the selected ticker is highlighted;
 * a click on a row selects it.
 */
public class BuySellPanel extends VBox
{
  private final List<Row> rows = new ArrayList<>();

  public BuySellPanel(WatchList watchList)
  {
    super(2);
    getStyleClass().add("buy-sell-panel");
    for (LiveTicker t : watchList.getTickers()) rows.add(new Row(t));
    getChildren().setAll(rows);
  }

  /** Highlights the ticker's row; null selects none. */
  public void setTicker(LiveTicker ticker)
  {
    // Every row is cleared first, so only the matching row stays selected, or more than one if the
    // list holds the same ticker twice.
    for (Row r : rows) {
      r.getStyleClass().remove("selected");
      if (r.ticker == ticker) r.getStyleClass().add("selected");
    }
  }

  public void destroy()
  {
    // Afterwards the panel is empty and setTicker does nothing; a destroyed panel has no way to be
    // filled again.
    for (Row r : rows) r.ticker.removePropertyChangeListener(r.listener);
    rows.clear();
    getChildren().clear();
  }

  private class Row extends HBox
  {
    final LiveTicker ticker;
    final Button sell = new Button();
    final Button buy = new Button();
    /**
     * Runs on whatever thread changes the ticker, so the refresh is handed to the FX thread; other
     * properties, such as the last price, are ignored.
     */
    final PropertyChangeListener listener = evt -> {
      String p = evt.getPropertyName();
      if ("bidPrice".equals(p) || "askPrice".equals(p)) UIUtil.runOnFxThread(this::refresh);
    };

    Row(LiveTicker ticker)
    {
      super(6);
      this.ticker = ticker;
      setAlignment(Pos.CENTER_LEFT);
      Label symbol = new Label(ticker.getSymbolDisplay());
      Region filler = new Region();
      HBox.setHgrow(filler, Priority.ALWAYS);
      sell.getStyleClass().add("sell-button");
      buy.getStyleClass().add("buy-button");
      sell.setOnAction(e -> OrderUtil.showNewOrder(ticker, OrderAction.SELL, null));
      buy.setOnAction(e -> OrderUtil.showNewOrder(ticker, OrderAction.BUY, null));
      // Tradability is read once when the row is built, so the buttons don't follow later changes.
      boolean tradable = AppServices.canTrade(ticker.getInstrument());
      sell.setDisable(!tradable);
      buy.setDisable(!tradable);
      getChildren().addAll(symbol, filler, sell, buy);
      // Selection goes through setTicker, so selecting this row also clears the others.
      setOnMouseClicked(e -> setTicker(ticker));
      // Texts are set before the listener is added, so the current bid and ask show at once and
      // the listener keeps them current from then on.
      refresh();
      ticker.addPropertyChangeListener(listener);
    }

    void refresh()
    {
      // Prices are formatted by the ticker, so each row follows its own instrument's formatting.
      sell.setText(MessagePane.text("BTN_SELL") + " " + ticker.format(ticker.getBidPrice()));
      buy.setText(MessagePane.text("BTN_BUY") + " " + ticker.format(ticker.getAskPrice()));
    }
  }
}
