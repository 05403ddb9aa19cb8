package app.market;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.sdk.common.DOMRow;
import com.melsanex.platform.service.DepthRow;
import com.melsanex.platform.service.MarketDepth;
import com.melsanex.platform.service.PriceLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Data structure used to track the current depth of book. The rows are stored
 * such that they can be generated and provided efficiently to consumers of the
 * depth data.
 */
public class DepthOfMarket extends MarketDepth {

  /** The rows built from each side's entries; null until built again after a change. */
  private List askRowsCache;
  private List bidRowsCache;

  public DepthOfMarket(LiveTicker ticker) {
    super(ticker);
  }

  /**
   * The rows are built once and reused until updateEntry clears this side's cache. A new row
   * starts whenever the next entry's value differs from the current row's, so only adjacent
   * matching entries merge.
   */
  private synchronized List buildAskRows() {
    if (askRowsCache != null) return askRowsCache;
    List rows = new ArrayList();
    DepthRow row = null;
    for (PriceLevel part : (List<PriceLevel>) askEntries) {
      if (row == null || row.getPriceInt() != part.getCount()) {
        row = new DepthRow(part.getVolume(), part.getCount(), 0, true);
        rows.add(row);
      }
      row.addSizePart(part);
    }
    askRowsCache = rows;
    return askRowsCache;
  }

  private synchronized List buildBidRows() {
    if (bidRowsCache != null) return bidRowsCache;
    List rows = new ArrayList();
    DepthRow row = null;
    for (PriceLevel part : (List<PriceLevel>) bidEntries) {
      if (row == null || row.getPriceInt() != part.getCount()) {
        row = new DepthRow(part.getVolume(), part.getCount(), 0, false);
        rows.add(row);
      }
      row.addSizePart(part);
    }
    bidRowsCache = rows;
    return bidRowsCache;
  }

  @Override
  public synchronized List getAskRows() {
    // Returns a copy, so callers cannot change the cached list.
    return new ArrayList(buildAskRows());
  }

  @Override
  public synchronized List getBidRows() {
    return new ArrayList(buildBidRows());
  }

  @Override
  public synchronized List copyAskRows() {
    return new ArrayList(buildAskRows());
  }

  @Override
  public synchronized List copyBidRows() {
    return new ArrayList(buildBidRows());
  }

  @Override
  public synchronized DepthRow getAskAt(float price) {
    return findRowByPrice(getAskRows(), price);
  }

  @Override
  public synchronized DepthRow getAskAtTick(int tickPrice) {
    return findRowById(getAskRows(), tickPrice);
  }

  @Override
  public synchronized DepthRow getBidAt(float price) {
    return findRowByPrice(getBidRows(), price);
  }

  @Override
  public synchronized DepthRow getBidAtTick(int tickPrice) {
    return findRowById(getBidRows(), tickPrice);
  }

  /**
   * Returns null when the list is empty or no row matches.
   */
  private DepthRow findRowByPrice(List rows, float price) {
    if (CommonUtil.isEmpty((Collection) rows)) return null;
    for (Iterator iter = rows.iterator(); iter.hasNext();) {
      DOMRow row = (DOMRow) iter.next();
      if (row.getPrice() == price) return (DepthRow) row;
    }
    return null;
  }

  private DepthRow findRowById(List rows, int tickPrice) {
    if (CommonUtil.isEmpty((Collection) rows)) return null;
    for (Iterator iter = rows.iterator(); iter.hasNext();) {
      DOMRow row = (DOMRow) iter.next();
      if (((DepthRow) row).getPriceInt() == tickPrice) return (DepthRow) row;
    }
    return null;
  }

  @Override
  public synchronized void pruneRows() {
    // The raw entries are cleared along with the base rows.
    super.pruneRows();
    askEntries.clear();
    bidEntries.clear();
    askRowsCache = bidRowsCache = null;
  }

  @Override
  public synchronized void clearAsks() {
    super.clearAsks();
    askEntries.clear();
    askRowsCache = null;
  }

  @Override
  public synchronized void clearBids() {
    super.clearBids();
    bidEntries.clear();
    bidRowsCache = null;
  }

  /**
   * @param position the index of the entry to be updated
   * @param operation 0 = insert, 1 = update, 2 = delete
   * @param side 0 = ask, otherwise bid
   * @param price the price level for this entry
   * @param size the volume at this price level
   * @param id the id for this entry
   */
  public synchronized void updateEntry(int position, String mm, int operation, int side, float price, int size, int id) {
    // Side 0 selects the ask book, and any other value selects bids.
    boolean ask = (side == 0);
    List entries = ask ? askEntries : bidEntries;
    // Deletes need no new entry, so only insert and update build one.
    // A level holds (name, price tick, price, size), as buildAskRows and buildBidRows read it.
    PriceLevel newEntry = (operation < 2) ? new PriceLevel(mm, getTicker().priceToInt(price), price, size) : null;
    switch (operation) {
      case 0:
        entries.add(position, newEntry);
        break;
      case 1:
        // An update at or past the end inserts instead of replacing.
        if (position >= entries.size()) {
          entries.add(newEntry);
        } else {
          entries.set(position, newEntry);
        }
        break;
      case 2:
        // A delete at a position that does not exist is ignored.
        if (position < entries.size()) {
          entries.remove(position);
        }
        break;
      default:
        break;
    }
    // This side's cache is dropped even for unknown operations, so the next read rebuilds rows
    // from the current entries.
    if (ask) {
      askRowsCache = null;
    } else {
      bidRowsCache = null;
    }
  }

  private List bidEntries = new ArrayList();
  private List askEntries = new ArrayList();
}
