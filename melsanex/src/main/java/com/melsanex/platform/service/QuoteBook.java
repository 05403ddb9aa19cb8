/*
 * Extends the depth book so that every level added through addAsk or addBid is a BookRow. Prices
 * are turned into integer ticks by the ticker's priceToInt and looked up through the inherited row
 * methods. All public methods share the book's lock, so two threads never find and replace the
 * same row at once.
 */
package com.melsanex.platform.service;

import com.melsanex.platform.databean.LiveTicker;

/**
 * The depth book a service builds from its quotes, with rows that also keep the quoted size.
 */
public class QuoteBook extends MarketDepth
{
  public QuoteBook(LiveTicker ticker, int ticks)
  {
    super(ticker, ticks);
  }

  public synchronized BookRow getAsk(float price) { return getAskAt(getTicker().priceToInt(price)); }
  public synchronized BookRow getBid(float price) { return getBidAt(getTicker().priceToInt(price)); }

  /** The ask row at the integer price; null when there is none, or the row is not a BookRow. */
  public synchronized BookRow getAskAt(int tick) { return asBookRow(getAskAtTick(tick)); }
  public synchronized BookRow getBidAt(int tick) { return asBookRow(getBidAtTick(tick)); }

  public synchronized AddRowResult addAsk(float price, float qty) { return addRow(price, qty, true); }
  public synchronized AddRowResult addBid(float price, float qty) { return addRow(price, qty, false); }

  private static BookRow asBookRow(DepthRow row) { return row instanceof BookRow ? (BookRow)row : null; }

  /**
   * Sets the size of the level, adding it in price order when it is missing. A plain row left at
   * the price by the depth methods is replaced.
   */
  private AddRowResult addRow(float price, float qty, boolean ask)
  {
    int tick = getTicker().priceToInt(price);
    DepthRow old = getRow(tick, ask);
    if (old instanceof BookRow)
    {
      // Only the built size changes; the quote size and order count set earlier on the row remain.
      old.setBaseSize(qty);
      return new AddRowResult((BookRow)old);
    }
    // The plain row is taken out before the BookRow goes in, so one price never holds two rows on
    // the same side.
    removeRow(old);
    BookRow row = new BookRow(price, tick, qty, ask);
    insertSorted(row);
    return new AddRowResult(row);
  }
}
