/*
 * Handles keys for one ticker card inside a WatchListPane. Delete removes the card's ticker from
 * the pane's watch list and publishes the list through WatchListDirectory. The arrow keys move the
 * selection to the neighbouring card by its index among the pane's children. Any other key is left
 * unconsumed for other handlers.
 */
package com.melsanex.platform.ui.component;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.WatchList;
import com.melsanex.platform.databean.WatchListDirectory;

import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.KeyEvent;

/**
 * Keys on a quote-board card: the arrow keys select the card before or after it in its pane, and
 * Delete removes its ticker from the watch list.
 */
class TickerKeyHandler implements EventHandler<KeyEvent>
{
  private final TickerRow row;
  private final WatchListPane container;
  private final LiveTicker ticker;

  TickerKeyHandler(TickerRow row, WatchListPane container, LiveTicker ticker)
  {
    this.row = row;
    this.container = container;
    this.ticker = ticker;
  }

  @Override
  public void handle(KeyEvent e)
  {
    // Delete is checked before the arrow keys and ends the handling once the ticker is removed.
    if (UIUtil.isDeleteKey(e)) {
      WatchList watchList = container.getWatchList();
      watchList.removeTicker(ticker);
      // The changed list is passed on after the removal, not before.
      WatchListDirectory.update(watchList);
      e.consume();
      return;
    }
    int step;
    switch (e.getCode()) {
      case LEFT: case UP: step = -1; break;
      case RIGHT: case DOWN: step = 1; break;
      // Other keys return without being consumed, so they reach other handlers.
      default: return;
    }
    List<Node> cards = container.getChildren();
    // LEFT or UP moves one card back and RIGHT or DOWN one forward: a card at index 2 goes to 1 or
    // 3.
    int i = cards.indexOf(row) + step;
    // Moving past the first or last card, or onto a child that isn't a TickerRow, changes nothing.
    if (i >= 0 && i < cards.size() && cards.get(i) instanceof TickerRow) {
      TickerRow next = (TickerRow)cards.get(i);
      // The pane selects the neighbour's ticker and then focus moves there, so the next key is
      // handled by that card.
      container.setTicker(next.ticker);
      next.requestFocus();
    }
    // Arrow keys are consumed even when nothing moves, so the pane doesn't also act on them.
    e.consume();
  }
}
