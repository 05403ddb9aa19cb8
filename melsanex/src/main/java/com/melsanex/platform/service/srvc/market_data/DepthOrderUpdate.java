/*
 * Places one order, by its id, in the ticker's depth book at the update's price, keeping the
 * book's order index and the rows' order lists in step. The index lookup decides whether the order
 * moves from another row or is new. Each path ends with exactly one book notification.
 */
package com.melsanex.platform.service.srvc.market_data;

import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.service.DepthRow;
import com.melsanex.platform.service.MarketDepth;
import com.melsanex.platform.service.OrderSortKey;

public class DepthOrderUpdate extends MarketUpdate
{
  private boolean bid;
  private float price;
  private float size;
  private long orderId;
  private long timestamp;
  
  public DepthOrderUpdate(String symbol, boolean bid, float price, float size, long timestamp, long orderId)
  {
    super(symbol);
    this.bid = bid;
    this.price = price;
    this.size = size;
    this.orderId = orderId;
    this.timestamp = timestamp;
  }

  @Override
  public void applyTo(LiveTicker ticker)
  {
    MarketDepth book = ticker.getDepthBook();
    int priceTick = ticker.getInstrument().priceToInt(price);
    DepthRow row = bid ? book.getBidAtTick(priceTick) : book.getAskAtTick(priceTick);

    // No row at this price: move the order into a new row
    if (row == null)
    {
      // The order may still sit in a row at another price; it is taken out of that row before the
      // new row receives it.
      OrderSortKey oldOrder = book.getOrder(orderId);
      if (oldOrder != null)
      {
        DepthRow rowOld = oldOrder.getBook();
        if (rowOld != null) rowOld.removeOrder(orderId);
      }

      OrderSortKey order = new OrderSortKey(orderId, timestamp, size);
      // The new row starts with a base size of zero; its only content is the order added next.
      row = new DepthRow(price, priceTick, 0, !bid);
      row.addOrder(order);
      book.insertSorted(row);
      book.putOrder(order);
      ticker.notifyBookUpdate(book);
      return;
    }

    // Add or replace the order in the existing row
    OrderSortKey order = book.getOrder(orderId);
    if (order == null)
    {
      order = new OrderSortKey(orderId, timestamp, size);
      row.addOrder(order);
      book.putOrder(order);
    }
    else
    {
      // A known order leaves the row it was in, which may be this row, and comes back as a fresh
      // key carrying the update's time and size.
      if (order.getBook() != null) order.getBook().removeOrder(orderId);
      order = new OrderSortKey(orderId, timestamp, size);
      row.replaceOrder(order);
      book.putOrder(order);
    }

    ticker.notifyBookUpdate(book);
  }
}
