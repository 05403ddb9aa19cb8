/*
 * Sets the size and order count of one price level in a ticker's depth book, adding the level when
 * it is missing, then notifies the book's listeners.
 */
package com.melsanex.platform.service.srvc.market_data;

import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.service.DepthRow;
import com.melsanex.platform.service.MarketDepth;

public class DepthLevelUpdate extends MarketUpdate
{
  private boolean bid;
  private float price;
  private float size;
  private int count;

  public DepthLevelUpdate(String symbol, boolean bid, float price, float size, int count)
  { 
    super(symbol); 
    this.bid = bid;
    this.price = price;
    this.size = size;
    this.count = count;
  }

  @Override
  public void applyTo(LiveTicker ticker)
  {
    MarketDepth book = ticker.getDepthBook();
    int priceTick = ticker.getInstrument().priceToInt(price);
    DepthRow row = bid ? book.getBidAtTick(priceTick) : book.getAskAtTick(priceTick);
    // A new level gets only the size; the count is applied only when the level already exists.
    if (row == null)
      book.insertSorted(new DepthRow(price, priceTick, size, !bid));
    else
    {
      row.setOverrideSize(count);
      row.setBaseSize(size);
    }

    ticker.notifyBookUpdate(book);
  }
}
