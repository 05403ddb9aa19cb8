/*
 * Removes the row at one price on one side of a ticker's depth book and notifies the book's
 * listeners.
 */
package com.melsanex.platform.service.srvc.market_data;

import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.service.MarketDepth;

public class DepthToggleUpdate extends MarketUpdate
{
  private boolean bid;
  private float price;

  public DepthToggleUpdate(String symbol, boolean bid, float price) 
  { 
    super(symbol); 
    this.bid = bid;
    this.price = price;
  }

  @Override
  public void applyTo(LiveTicker ticker)
  {
    MarketDepth book = ticker.getDepthBook();
    // Rows are looked up by the integer tick of the price, not by the float price.
    int priceTick = ticker.getInstrument().priceToInt(price);
    book.removeRow(bid ? book.getBidAtTick(priceTick) : book.getAskAtTick(priceTick));
    ticker.notifyBookUpdate(book);
  }
}
