/*
 * Takes one order out of a ticker's depth book by its id.
 */
package com.melsanex.platform.service.srvc.market_data;

import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.service.DepthRow;
import com.melsanex.platform.service.MarketDepth;
import com.melsanex.platform.service.OrderSortKey;

public class DepthRemoveUpdate extends MarketUpdate
{
  private long orderId;

  public DepthRemoveUpdate(String symbol, long orderId)
  {
    super(symbol);
    this.orderId = orderId;
  }

  @Override
  public void applyTo(LiveTicker ticker)
  {
    MarketDepth book = ticker.getDepthBook();
    OrderSortKey order = book.getOrder(orderId);
    // An id the book does not know is ignored, and no listener is told.
    if (order == null) return;

    DepthRow row = order.getBook();
    // The order leaves its row first and then the book's index, so neither still holds it.
    if (row != null) row.removeOrder(orderId);
    book.removeOrder(order);
    ticker.notifyBookUpdate(book);
  }
}
