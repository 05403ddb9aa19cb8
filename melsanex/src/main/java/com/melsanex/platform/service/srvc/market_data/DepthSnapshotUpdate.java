/*
 * Collects whole price levels for both sides through addBid and addAsk, then applies them to a
 * ticker's depth book in one pass. Each level sets the size at its price and passes the new and
 * previous size to OrderDirectory.updateEPIQ together with the instrument's limit orders. With
 * showTotals set, the resulting best levels also become the ticker's bid and ask quotes.
 */
package com.melsanex.platform.service.srvc.market_data;

import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.service.MarketDepth;
import com.melsanex.platform.service.SizeChange;
import com.melsanex.platform.service.TickType;

import java.util.ArrayList;
import java.util.List;

public class DepthSnapshotUpdate extends MarketUpdate
{
  private List bidLevels = new ArrayList();
  private List askLevels = new ArrayList();

  private OrderBook[] bidBooks;
  private OrderBook[] askBooks;
  private boolean clearBids = false;
  private boolean showTotals = false;

  public DepthSnapshotUpdate(String symbol)
  {
    super(symbol);
  }

  @Override
  public void applyTo(LiveTicker ticker)
  {
    MarketDepth book = ticker.getDepthBook();
    // This list is looked up once and shared by every level on both sides.
    List limitOrders = OrderDirectory.findLimitOrders(ticker.getInstrument());

    // A side with no queued levels is left untouched; the clear flag acts only on a side that has
    // levels.
    if (!bidLevels.isEmpty())
    {
      if (clearBids) book.clearBids();
      for (BookEntry be : (List<BookEntry>) bidLevels)
      {
        SizeChange change = book.setBidSize(be.price, be.size);
        // A nonzero count sets the row's override size; a count of zero leaves it as it was.
        if (be.count != 0) change.row.setOverrideSize(be.count);
        OrderDirectory.updateEPIQ(limitOrders, be.price, be.size, change.previousSize);
      }
    }

    if (!askLevels.isEmpty())
    {
      if (clearBids) book.clearAsks();
      for (BookEntry be : (List<BookEntry>) askLevels)
      {
        SizeChange change = book.setAskSize(be.price, be.size);
        if (be.count != 0) change.row.setOverrideSize(be.count);
        OrderDirectory.updateEPIQ(limitOrders, be.price, be.size, change.previousSize);
      }
    }

    if (showTotals)
    {
      // A best price of zero is taken to mean the side is empty, so no quote is sent for it.
      if (book.getBestBidPrice() != 0)
      {
        ticker.update(TickType.BID_PRICE, book.getBestBidPrice());
        ticker.update(TickType.BID_SIZE, book.getBestBidSize());
      }

      if (book.getBestAskPrice() != 0)
      {
        ticker.update(TickType.ASK_PRICE, book.getBestAskPrice());
        ticker.update(TickType.ASK_SIZE, book.getBestAskSize());
      }
    }
    // Listeners are notified even when no levels were queued.
    ticker.notifyBookUpdate(book);
  }

  public void addBid(float price, float size, int count) { bidLevels.add(new BookEntry(price, size, count)); }
  public void addAsk(float price, float size, int count) { askLevels.add(new BookEntry(price, size, count)); }

  public OrderBook[] getBidBooks() { return bidBooks; }
  public void setBidBooks(OrderBook[] bidBooks) { this.bidBooks = bidBooks; }

  public OrderBook[] getAskBooks() { return askBooks; }
  public void setAskBooks(OrderBook[] askBooks) { this.askBooks = askBooks; }

  public boolean isClearBids() { return clearBids; }
  public void setClearBids(boolean clearBids) { this.clearBids = clearBids; }

  public boolean isShowTotals() { return showTotals; }
  public void setShowTotals(boolean showTotals) { this.showTotals = showTotals; }
}
