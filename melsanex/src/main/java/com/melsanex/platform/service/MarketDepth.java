/*
 * Keeps one instrument's book as bid and ask lists of DepthRow, held best first (asks by ascending
 * tick, bids by descending tick), with a tick-keyed map per side that is updated alongside each
 * list. Delta updates come through setBidSize and setAskSize, which insert new levels in sorted
 * position. Whole sides can be swapped in with setRows. updateTopOfBook drops rows crossed by the
 * opposite top price and trims each side to the configured depth. Book methods lock on the
 * instance, while the order-id map and the snapshot history use their own monitors. recordSnapshot
 * periodically copies the book into BookSnapshot price and size arrays bounded by AppConfig
 * limits.
 */
package com.melsanex.platform.service;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.sdk.common.DOM;
import com.melsanex.platform.sdk.common.DOMOrder;
import com.melsanex.platform.sdk.common.DOMRow;
import com.melsanex.platform.sdk.common.DOMSnapshot;
import com.melsanex.platform.sdk.common.Instrument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

/**
 * Keeps track of the market depth for all prices using the delta updates.
 */
public class MarketDepth implements DOM
{
  /**
   * Object with best bid/ask ticker data
   */
  private LiveTicker ticker;

  /**
   * Number of ticks of depth to keep on each side, 0 or less keeps all levels.
   */
  private int ticks;
  /**
   * The price span kept on each side, equal to min tick times ticks; trimming is skipped when
   * ticks is 0 or less.
   */
  private float tickSize;

  /**
   * A value of -1 keeps every level.
   */
  public MarketDepth(LiveTicker ticker)
  {
    this(ticker, -1);
  }

  public MarketDepth(LiveTicker ticker, int ticks)
  {
    this.ticker = ticker;
    // ticks starts at 0, so passing 0 returns early and leaves tickSize at 0, which is harmless
    // because trimming skips ticks of 0 or less.
    setTicks(ticks);
  }

  public LiveTicker getTicker() { return ticker; }

  /** Used for DOM interface */
  public Instrument getInstrument() { return ticker; }

  /**
   * Checks to see if the top of book in the Ticker matches the depth.
   */
  public boolean isInSync()
  {
    // Uses exact float equality. An empty side reports 0, so it matches only if the ticker also
    // reports 0 price and size, and best size includes any override.
    return (ticker.getBidPrice() == getBestBidPrice() && ticker.getBidSizeAsFloat() == getBestBidSize() &&
        ticker.getAskPrice() == getBestAskPrice() && ticker.getAskSizeAsFloat() == getBestAskSize());
  }

  public int getTicks() { return ticks; }
  public void setTicks(int ticks)
  {
    if (ticks == this.ticks) return;
    this.ticks = ticks;
    // Example: min tick 0.25 and ticks 10 gives a tickSize of 2.5.
    tickSize = ticker.getMinTickFloat() * this.ticks;
  }

  /**
   * Returns an immutable list of the current bids.
   */
  public synchronized List getBidRows()
  {
    // The list is copied before wrapping, so later book updates do not show through; the rows
    // themselves are shared.
    return (bids == null) ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList(bids));
  }

  /**
   * Returns an immutable list of the current asks.
   */
  public synchronized List getAskRows()
  {
    return (asks == null) ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList(asks));
  }

  /** Returns a shallow copy of the rows - this is thread safe and so can be iterated */
  public synchronized List copyBidRows()
  {
    return (bids == null) ? Collections.emptyList() : new ArrayList(bids);
  }

  /** Returns a shallow copy of the rows - this is thread safe and so can be iterated */
  public synchronized List copyAskRows()
  {
    return (asks == null) ? Collections.emptyList() : new ArrayList(asks);
  }

  /**
   * Lookups go by integer tick, so float prices are converted through the ticker before the map is
   * searched.
   */
  public synchronized DepthRow getAskAt(float price)
  {
    return getAskAtTick(ticker.priceToInt(price));
  }

  public synchronized DepthRow getAskAtTick(int tick)
  {
    return (DepthRow)askByPrice.get(tick);
  }

  public synchronized DepthRow getBidAt(float price)
  {
    return getBidAtTick(ticker.priceToInt(price));
  }

  public synchronized DepthRow getBidAtTick(int tick)
  {
    return (DepthRow)bidByPrice.get(tick);
  }

  public synchronized DepthRow getRow(int tick, boolean ask)
  {
    return (ask) ? getAskAtTick(tick) : getBidAtTick(tick);
  }

  /**
   * Appends without sorting, so the caller must add rows best first or use insertSorted.
   */
  public synchronized void addBidRow(DepthRow row)
  {
    bids.add(row);
    bidByPrice.put(row.getPriceInt(), row);
  }

  private synchronized void insertBidRow(int pos, DepthRow row)
  {
    bids.add(pos, row);
    bidByPrice.put(row.getPriceInt(), row);
  }

  public synchronized void addAskRow(DepthRow row)
  {
    asks.add(row);
    askByPrice.put(row.getPriceInt(), row);
  }

  private synchronized void insertAskRow(int pos, DepthRow row)
  {
    asks.add(pos, row);
    askByPrice.put(row.getPriceInt(), row);
  }

  public synchronized void addBidLevel(float price, float size)
  {
    addBidRow(new DepthRow(price, ticker.priceToInt(price), size, false));
  }

  public synchronized void addAskLevel(float price, float size)
  {
    addAskRow(new DepthRow(price, ticker.priceToInt(price), size, true));
  }

  protected List bids = new ArrayList();
  protected List asks = new ArrayList();
  protected Map askByPrice = new HashMap();
  protected Map bidByPrice = new HashMap();

  /** Orders by order id */
  protected Map ordersById = new HashMap();

  /**
   * Adopts the caller's lists by reference. A list that CommonUtil reports empty leaves that side
   * unchanged, so use clearBids or clearAsks to empty a side. Rows must already be in best-first
   * order.
   */
  public synchronized void setRows(List newBids, List newAsks)
  {
    if (!CommonUtil.isEmpty(newBids))
    {
      bids = newBids;
      if (bidByPrice != null)
      {
        bidByPrice.clear();
        for(Iterator it = newBids.iterator(); it.hasNext();)
        {
          DepthRow row = (DepthRow)it.next();
          bidByPrice.put(row.getPriceInt(), row);
        }
      }
    }
    if (!CommonUtil.isEmpty(newAsks))
    {
      asks = newAsks;
      if (askByPrice != null)
      {
        askByPrice.clear();
        for(Iterator it = newAsks.iterator(); it.hasNext();)
        {
          DepthRow row = (DepthRow)it.next();
          askByPrice.put(row.getPriceInt(), row);
        }
      }
    }
  }

  public synchronized void clearAsks()
  {
    if (asks != null) asks.clear();
    if (askByPrice != null) askByPrice.clear();
  }

  public synchronized void clearBids()
  {
    if (bids != null) bids.clear();
    if (bidByPrice != null) bidByPrice.clear();
  }

  /**
   * Index 0 is the best level because the lists are kept best first; an empty side gives 0.
   */
  public synchronized float getBestBidPrice() { return (bids.size() == 0) ? 0 : ((DepthRow)bids.get(0)).getPrice(); }
  public synchronized float getBestBidSize() { return (bids.size() == 0) ? 0 : ((DepthRow)bids.get(0)).getSize(); }
  public synchronized float getBestAskPrice() { return (asks.size() == 0) ? 0 : ((DepthRow)asks.get(0)).getPrice(); }
  public synchronized float getBestAskSize() { return (asks.size() == 0) ? 0 : ((DepthRow)asks.get(0)).getSize(); }

  /**
   * Both prices are rounded by the instrument. A valid bid drops asks priced below it, then trims
   * the asks. Example: asks 100.5, 101 and 101.5 with a bid of 101 lose 100.5. A valid ask treats
   * the bids the same way.
   */
  public synchronized void updateTopOfBook(float bid, float ask)
  {
    MWInstrument instrument = ticker.getInstrument();
    bid = instrument.round(bid);
    ask = instrument.round(ask);

    /** Check ask side */
    if (instrument.isValueValid(bid) && asks != null)
    {
      if (asks.size() > 0)
      {
        if (((DepthRow)asks.get(0)).getPrice() < bid)
        {
          // The loop runs over a copy so rows can be removed from asks, and it stops at the first
          // uncrossed row because asks ascend.
          for (DepthRow row : new ArrayList<DepthRow>(asks))
          {
            if (row.getPrice() < bid)
            {
              asks.remove(row);
              askByPrice.remove(row.getPriceInt());
            }
            else break;
          }
        }
        // Trimming runs whenever asks exist, whether or not any row crossed.
        trimAsks();
      }
      /** No asks yet, so seed the book from the ticker's top of book */
      else if (asks.size() == 0 && ticker.getAskSizeAsFloat() > 0)
      {
        // The seed row uses the ticker's ask, not the ask argument.
        addAskRow(new DepthRow(ticker.getAskPrice(), ticker.priceToInt(ticker.getAskPrice()), ticker.getAskSizeAsFloat(), true));
      }
    }
    /** Check bid side */
    if (instrument.isValueValid(ask) && bids != null)
    {
      if (bids.size() > 0)
      {
        if (((DepthRow)bids.get(0)).getPrice() > ask)
        {
          for (DepthRow row : new ArrayList<DepthRow>(bids))
          {
            if (row.getPrice() > ask)
            {
              bids.remove(row);
              bidByPrice.remove(row.getPriceInt());
            }
            else break;
          }
        }
        trimBids();
      }
      /** No bids yet, so seed the book from the ticker's top of book */
      else if (bids.size() == 0 && ticker.getBidSizeAsFloat() > 0)
      {
        addBidRow(new DepthRow(ticker.getBidPrice(), ticker.priceToInt(ticker.getBidPrice()), ticker.getBidSizeAsFloat(), false));
      }
    }
  }

  /**
   * Removes the row from its list by price and side and from its map by tick. It then drops each
   * of the row's orders from the book-wide order map.
   */
  public synchronized void removeRow(DepthRow row)
  {
    if (row == null) return;

    if (row.isAsk())
    {
      asks.remove(row);
      askByPrice.remove(row.getPriceInt());
    }
    else
    {
      bids.remove(row);
      bidByPrice.remove(row.getPriceInt());
    }

    SortedSet set = row.getOrderSet();
    if (set == null) return;

    for (Iterator it = set.iterator(); it.hasNext();)
    {
      OrderSortKey o = (OrderSortKey)it.next();
      // Only the book-wide map changes here, so the row's own set is not modified while it is
      // being iterated.
      removeOrder(o);
    }
  }

  /**
   * Scans linearly. Example: asks at ticks 400, 402 and 405 receive 403 at index 2. A row whose
   * tick already exists goes after the existing one, and the map then points to the new row.
   */
  public synchronized void insertSorted(DepthRow row)
  {
    if (row.isAsk())
    {
      if (asks.size() == 0) { addAskRow(row); return; }

      int head = ((DepthRow)asks.get(0)).getPriceInt();
      if (row.getPriceInt() < head)
      {
        insertAskRow(0, row);
        return;
      }
      for(int i = 0; i < asks.size(); i++)
      {
        DepthRow r = (DepthRow)asks.get(i);
        if (row.getPriceInt() < r.getPriceInt())
        {
          insertAskRow(i, row);
          return;
        }
      }
      addAskRow(row);
    }
    else
    {
      if (bids.size() == 0) { addBidRow(row); return; }

      int head = ((DepthRow)bids.get(0)).getPriceInt();
      if (row.getPriceInt() > head)
      {
        insertBidRow(0, row);
        return;
      }
      for(int i = 0; i < bids.size(); i++)
      {
        DepthRow r = (DepthRow)bids.get(i);
        if (row.getPriceInt() > r.getPriceInt())
        {
          insertBidRow(i, row);
          return;
        }
      }
      addBidRow(row);
    }
  }

  /**
   * Updates the ask size at the given price and returns the previous size along with the affected row.
   */
  public synchronized SizeChange setAskSize(float price, float size)
  {
    // An existing level with size 0 or less is removed and (0, null) returned; otherwise only its
    // base size changes and the previous size is returned. A missing level with a positive size is
    // inserted in ascending order. Example: ticks 400 and 404 receive 402 at index 1, giving (0,
    // row). Unlike removeRow, a removed level's orders stay in the book-wide order map.
    int tick = ticker.priceToInt(price);
    DepthRow row = (DepthRow)askByPrice.get(tick);
    if (row != null)
    {
      // Any non-positive size removes an existing ask level, as it does a bid level.
      if (size <= 0)
      {
        asks.remove(row);
        askByPrice.remove(tick);
        return new SizeChange(0, null);
      }

      float prev = row.getBaseSize();
      // Only the base size changes, so a positive override still wins in getSize.
      row.setBaseSize(size);
      return new SizeChange(prev, row);
    }

    if (size <= 0) return new SizeChange(0, null);

    if (asks.size() == 0)
    {
      addAskRow(new DepthRow(price, tick, size, true));
      return new SizeChange(0, (DepthRow)asks.get(0));
    }
    int head = ((DepthRow)asks.get(0)).getPriceInt();
    if (tick < head)
    {
      insertAskRow(0, new DepthRow(price, tick, size, true));
      return new SizeChange(0, (DepthRow)asks.get(0));
    }

    for(int i = 0; i < asks.size(); i++)
    {
      if (tick < ((DepthRow)asks.get(i)).getPriceInt())
      {
        DepthRow r = new DepthRow(price, tick, size, true);
        insertAskRow(i, r);
        return new SizeChange(0, r);
      }
    }
    DepthRow r = new DepthRow(price, tick, size, true);
    addAskRow(r);
    return new SizeChange(0, r);
  }

  /**
   * Removes every row without orders and zeroes the base size of rows that have them; a positive
   * override keeps their displayed size.
   */
  public synchronized void pruneRows()
  {
    if (bids != null)
    {
      for (DepthRow row : new ArrayList<DepthRow>(bids))
      {
        if (CommonUtil.isEmpty(row.getOrders()))
        {
          bids.remove(row);
          bidByPrice.remove(row.getPriceInt());
        }
        else row.setBaseSize(0);
      }
    }
    if (asks != null)
    {
      for (DepthRow row : new ArrayList<DepthRow>(asks))
      {
        if (CommonUtil.isEmpty(row.getOrders()))
        {
          asks.remove(row);
          askByPrice.remove(row.getPriceInt());
        }
        else row.setBaseSize(0);
      }
    }
  }

  /**
   * Copies the base size into the override and the order count into the rank. Example: base 5
   * becomes override 5; a later setBaseSize(8) still shows 5 until the next sync.
   */
  public synchronized void syncBidRows()
  {
    for (DepthRow bid : (List<DepthRow>)bids)
    {
      bid.setOverrideSize(bid.getBaseSize());
      bid.setRank(bid.getOrderCount());
    }
  }

  public synchronized void syncAskRows()
  {
    for (DepthRow ask : (List<DepthRow>)asks)
    {
      ask.setOverrideSize(ask.getBaseSize());
      ask.setRank(ask.getOrderCount());
    }
  }

  /**
   * This method updates the bids map and returns the previous size along with the affected row.
   */
  public synchronized SizeChange setBidSize(float price, float size)
  {
    // Mirrors setAskSize in descending order. Example: bids at ticks 410 and 406 receive 408 at
    // index 1.
    int tick = ticker.priceToInt(price);
    DepthRow row = (DepthRow)bidByPrice.get(tick);
    if (row != null)
    {
      if (size <= 0)
      {
        bids.remove(row);
        bidByPrice.remove(tick);
        return new SizeChange(0, null);
      }
      float prev = row.getBaseSize();
      row.setBaseSize(size);
      return new SizeChange(prev, row);
    }

    if (size <= 0) return new SizeChange(0, null);

    if (bids.size() == 0)
    {
      addBidRow(new DepthRow(price, tick, size, false));
      return new SizeChange(0, (DepthRow)bids.get(0));
    }
    if (tick > ((DepthRow)bids.get(0)).getPriceInt())
    {
      DepthRow r = new DepthRow(price, tick, size, false);
      insertBidRow(0, r);
      return new SizeChange(0, r);
    }

    for(int i = 0; i < bids.size(); i++)
    {
      if (tick > ((DepthRow)bids.get(i)).getPriceInt())
      {
        DepthRow r = new DepthRow(price, tick, size, false);
        insertBidRow(i, r);
        return new SizeChange(0, r);
      }
    }
    DepthRow r = new DepthRow(price, tick, size, false);
    addBidRow(r);
    return new SizeChange(0, r);
  }

  /**
   * Keeps asks within tickSize of the best ask by removing rows from the far end. Example: best
   * 100.00, min tick 0.25 and ticks 4 give a cutoff at 101.00, keeping 100.00 to 100.75. It takes
   * no lock, so callers must hold the book monitor.
   */
  private void trimAsks()
  {
    /** If no ticks just return */
    if (ticks <= 0) return;

    if (asks.size() <= 1) return;
    int maxTick = ticker.priceToInt(ticker.round(((DepthRow)asks.get(0)).getPrice() + tickSize));
    while(asks.size() > 0 && ((DepthRow)asks.get(asks.size() - 1)).getPriceInt() >= maxTick)
    {
      DepthRow row = (DepthRow)asks.remove(asks.size() - 1);
      askByPrice.remove(row.getPriceInt());
    }
  }

  private void trimBids()
  {
    /** If no ticks just return */
    if (ticks <= 0) return;

    if (bids.size() <= 1) return;
    // The cutoff is the tick of the best bid minus tickSize, and rows at or below it are removed
    // from the far end.
    int minTick = ticker.priceToInt(ticker.round(((DepthRow)bids.get(0)).getPrice() - tickSize));
    while(bids.size() > 0 && ((DepthRow)bids.get(bids.size() - 1)).getPriceInt() <= minTick)
    {
      DepthRow row = (DepthRow)bids.remove(bids.size() - 1);
      bidByPrice.remove(row.getPriceInt());
    }
  }

  /**
   * Prints copies of both lists to standard output without taking the book lock.
   */
  public void printBook()
  {
    System.out.print("Ask:");
    for (DepthRow row : new ArrayList<DepthRow>(asks))
    {
      System.out.println(" " + row.getPrice() + ":" + row.getSize());
    }
    System.out.println();
    System.out.print("Bid:");
    for (DepthRow row : new ArrayList<DepthRow>(bids))
    {
      System.out.println(" " + row.getPrice() + ":" + row.getSize());
    }
    System.out.println();
  }

  /**
   * Snapshot history, oldest first, guarded by this list's own monitor rather than the book's.
   */
  private List snapshots = new ArrayList();
  public List getSnapshots()
  {
    synchronized(snapshots)
    {
      return new ArrayList(snapshots);
    }
  }

  public DOMSnapshot getLastSnapshot()
  {
    synchronized(snapshots)
    {
      if (snapshots.isEmpty()) return null;
      return (DOMSnapshot)snapshots.get(snapshots.size() - 1);
    }
  }

  /**
   * The book-wide order map is separate from each row's id map and is guarded by its own monitor.
   */
  public OrderSortKey getOrder(long orderId)
  {
    synchronized(ordersById)
    {
      return (OrderSortKey)ordersById.get(orderId);
    }
  }

  public void putOrder(OrderSortKey o)
  {
    if (o == null) return;
    synchronized(ordersById)
    {
      ordersById.put(o.getOrderId(), o);
    }
  }

  public void removeOrder(OrderSortKey o)
  {
    if (o == null) return;
    synchronized(ordersById)
    {
      ordersById.remove(o.getOrderId());
    }
  }

  /** Updates the queue position of the order */
  public void updateQueuePosition(MWOrder o)
  {
    if (o == null || !o.isLimit() || CommonUtil.isBlank(o.getExchOrderId())) return;
    DepthRow row = o.isBuy() ? getBidAt(o.getLimitPrice()) : getAskAt(o.getLimitPrice());
    if (row == null) return;
    /** Copy list so we can iterate */
    List<DOMOrder> orders = row.getOrders();
    if (CommonUtil.isEmpty(orders)) return;
    float qty = 0;
    boolean found = false;
    for(int i = 0; i < orders.size(); i++)
    {
      if (CommonUtil.isEqual(orders.get(i).getExchangeOrderId(), o.getExchOrderId()))
      {
        found = true;
        break;
      }
      qty += orders.get(i).getQuantity();
    }
    /** Sets the number of contracts ahead only if the order was found */
    if (found) o.setPositionInQueue(qty);
  }

  public void onChange() {}

  public void recordSnapshot()
  {
    // A new snapshot is skipped when one was taken less than AppConfig.getTradeHistorySize() ago.
    // History is cleared after a gap of more than 900000.
    long time = AppServices.currentTime();
    DOMSnapshot s = getLastSnapshot();
    if (s != null)
    {
      if (time - s.getTime() < AppConfig.getTradeHistorySize()) return;
      else if ((time - s.getTime()) > 900000 /* 15 min */)
      {
        /** Clear stale snapshots */
        synchronized(snapshots) { snapshots.clear(); }
      }
    }
    List asks = null, bids = null;
    /** Make a copy of the lists while holding the lock */
    synchronized(this)
    {
      asks = getAskRows();
      bids = getBidRows();
    }
    int sz = asks.size();
    if (sz > 10000) sz = 10000;
    float[] ap = new float[sz];
    float[] aq = new float[sz];
    float bbp = ticker.getAskPrice();
    int pos = 0;
    // Null rows, non-positive sizes and asks priced below the ticker's ask price are skipped, and
    // at most 10000 levels are kept.
    for(int i = 0; i < asks.size(); i++)
    {
      DOMRow r = (DOMRow)asks.get(i);
      if (r == null || r.getPrice() < bbp || r.getSize() <= 0) continue;
      ap[pos] = r.getPrice();
      aq[pos++] = r.getSize();
      if (pos >= sz) break;
    }
    /** Size could be smaller if we skipped prices */
    if (pos < sz)
    {
      float[] ap2 = new float[pos];
      float[] aq2 = new float[pos];
      System.arraycopy(ap, 0, ap2, 0, pos);
      ap = ap2;
      System.arraycopy(aq, 0, aq2, 0, pos);
      aq = aq2;
    }

    sz = bids.size();
    if (sz > 10000) sz = 10000;
    float[] bp = new float[sz];
    float[] bq = new float[sz];
    float bap = ticker.getBidPrice();
    pos = 0;
    // Bids priced above the ticker's bid price are skipped.
    for(int i = 0; i < bids.size(); i++)
    {
      DOMRow r = (DOMRow)bids.get(i);
      if (r == null || r.getPrice() > bap || r.getSize() <= 0) continue;
      bp[pos] = r.getPrice();
      bq[pos++] = r.getSize();
      if (pos >= sz) break;
    }
    /** Size could be smaller if we skipped prices */
    if (pos < sz)
    {
      float[] bp2 = new float[pos];
      float[] bq2 = new float[pos];
      System.arraycopy(bp, 0, bp2, 0, pos);
      bp = bp2;
      System.arraycopy(bq, 0, bq2, 0, pos);
      bq = bq2;
    }

    synchronized(snapshots)
    {
      snapshots.add(new BookSnapshot(time, bp, bq, ap, aq));
      int max = AppConfig.getMaxReplayBars();
      // Once the count reaches the maximum, the newest max/2 + 1 entries are kept. Example: with
      // max 1000, indices 499 to 999 remain, which is 501 snapshots.
      if (snapshots.size() < max ) return;
      List n = new ArrayList((max > 10000 ? 10000 : max) + 100);
      pos = max / 2;
      /** Remove the oldest */
      for(int i = snapshots.size() - pos - 1; i < snapshots.size(); i++) n.add(snapshots.get(i));
      snapshots.clear();
      snapshots.addAll(n);
    }
  }
}
