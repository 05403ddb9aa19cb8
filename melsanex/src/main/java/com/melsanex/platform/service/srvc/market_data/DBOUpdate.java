/*
 * Holds one order-level depth change for a ticker's book: its kind, side, price, size, order id
 * and time. UpdateBatch collects these changes and applies them one after another.
 */
package com.melsanex.platform.service.srvc.market_data;

import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.service.DepthRow;
import com.melsanex.platform.service.MarketDepth;

public class DBOUpdate
{
  enum UpdateType { ADD, UPDATE, DELETE }

  private UpdateType type;
  private boolean bid;
  private boolean clear;
  private float price;
  private float size;
  private float change;
  private long timestamp;
  private int orderId;

  public DBOUpdate(UpdateType type, boolean bid, boolean clear, float price, float size, float change, int orderId, long timestamp)
  {
    this.type = type;
    this.bid = bid;
    this.clear = clear;
    this.price = price;
    this.size = size;
    this.change = change;
    this.timestamp = timestamp;
    this.orderId = orderId;
  }

  /**
   * The shorter form sets no clear flag and a change of zero.
   */
  public DBOUpdate(UpdateType type, boolean bid, float price, float size, int orderId, long timestamp)
  {
    this(type, bid, false, price, size, 0, orderId, timestamp);
  }

  public boolean isValid() { return true; }

  /**
   * Converts the price to the instrument's integer tick, then looks up the row at that tick on
   * this update's side of the ticker's depth book.
   */
  public void applyTo(LiveTicker ticker)
  {
    MarketDepth book = ticker.getDepthBook();
    int priceTick = ticker.getInstrument().priceToInt(price);
    DepthRow row = bid ? book.getBidAtTick(priceTick) : book.getAskAtTick(priceTick);
  }
}
