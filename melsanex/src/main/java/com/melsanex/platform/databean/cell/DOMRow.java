/*
 * Holds the data for one price level of a depth-of-market ladder: resting bid and ask sizes and
 * counts, traded volume, at-bid and at-ask totals, P&L, the user's working orders and several
 * highlight flags. Views read it by string key through getProperty for raw values and format for
 * display text. Most setters only store a value and raise a pending flag, and nothing is sent
 * until fireUpdates fires one property change per raised flag and clears it, so callers can batch
 * many setters and then flush once. Order-list changes, notes, highlights and notifyPriceNow fire
 * at once instead. Book data comes in through setBidAskInfo or setBidAsk, which compare the new
 * values with the stored ones to decide which flags to raise.
 */
package com.melsanex.platform.databean.cell;

import app.bean.ObservableBean;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.databean.DOMHighlight;
import com.melsanex.platform.databean.DOMNote;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.service.DepthRow;

import app.dom.DOMPanel;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DOMRow extends ObservableBean
{
  /**
   * The ticker must be non-null because its instrument is used right away: it gives the integer
   * form of the price and whether volumes may be fractional, which formatVol reads from the cached
   * flag.
   */
  public DOMRow(DOMPanel dom, Ticker ticker, float price)
  {
    this.price = price;
    priceInt = ticker.getInstrument().priceToInt(price);
    this.ticker = ticker;
    this.dom = dom;
    
    this.fractionalVolume = ticker.getInstrument().supportsFractionalVolume();
  }

  @Override
  public void destroy()
  {
    // Detaches the shared listener from every order before the lists are dropped, so order changes
    // no longer reach notifyOrders on this row.
    if (leftOrders != null) for(MWOrder order : (List<MWOrder>)leftOrders)  order.removePropertyChangeListener(orderListener);
    if (rightOrders != null) for(MWOrder order : (List<MWOrder>)rightOrders)  order.removePropertyChangeListener(orderListener);
    
    rightOrders = null;
    leftOrders = null;
    ticker = null;
    dom = null;
    
    price = 0;
    priceInt = 0;
    
    volume = 0;
    askSize2 = askSize = bidSize2 = bidSize = 0;
    askCount2 = askCount = bidCount2 = bidCount = 0;
    pl = 0; plPrice = 0;
    // Reset to an empty string rather than null, matching the initial value and the empty-name
    // checks in the book setters.
    mmName = "";
    super.destroy();
  }
  
  @Override
  public Object getProperty(String key)
  {
    // Once the inherited destroyed flag is set, every key yields null, including the keys handled
    // by the superclass.
    if (destroyed) return null;
    
    switch (key)
    {
     case "pl": return pl;
     case "plPrice": return plPrice;
     case "price": return price;
     case "volume": return volume;
     case "askSize": return askSize;
     case "bidSize": return bidSize;
     // This key prefers the bid side: it returns bidSize when positive, otherwise askSize, which
     // may itself be 0. The other combined keys below use the same bid-first rule.
     case "bidAskSize": return bidSize>0?bidSize:askSize;
     case "bidCount": return bidCount;
     case "askCount": return askCount;
     case "bidAskSize2": return bidSize2>0?bidSize2:askSize2;
     case "bidAskCount2": return bidCount2>0?bidCount2:askCount2;
     case "bidAskCount": return bidCount>0?bidCount:askCount;
     case "atAsk": return atAsk;
     case "atBid": return atBid;
     case "lastTradedQuantity": return lastTradedQuantity;
     case "maxVolume": return maxVolume;
     // The left and right keys return the stored lists themselves. The order key returns a new
     // merged list from getOrders.
     case "leftOrder": return leftOrders;
     case "rightOrder": return rightOrders;
     case "order": return getOrders();
     case "ticker": return ticker;
     case "notes": return note;
     case "highlight": return highlight;
     case "mmName": return mmName;
     default: return super.getProperty(key);
    }
  }
  
  /**
   * Builds the text for one order as its type, its quantity, then an optional displayed quantity
   * and queue position. For example, quantity 10 with a max show of 4 enabled, active at queue
   * position 3, gives "<type> 10(4) (3)". With no exact position but an estimate of 5 the tail is
   * " (~5)". Exit-strategy orders get a leading "*".
   */
  private String formatOrder(MWOrder order)
  {
    String text = ""+order.getType()+" "+order.format("quantity");
    // The shown quantity is appended only when it is enabled, positive and smaller than the full
    // quantity. A max show of 10 on a 10-lot adds nothing.
    if (order.isMaxShowQtyEnabled() && order.getMaxShowQty() > 0 && order.getMaxShowQty() < order.getQuantity())
    {
      text += "("+order.format("maxShowQty")+")";
    }
    if (order.isActive())
    {
      // Queue position is shown only for active orders, and an exact position takes precedence
      // over the estimate. A negative value means that position is not available.
      if (order.getPositionInQueue() >= 0)
        text += " ("+order.format("positionInQueue")+")";
      else if (order.getEstPositionInQueue() >= 0)
        text += " (~"+order.format("estPositionInQueue")+")";
    }
    return order.isExitStrategy() ? "*"+text : text;
  }
  
  @Override
  public String format(String key)
  {
    // A destroyed row renders every key as an empty string.
    if (destroyed) return "";
    
    switch (key)
    {
      case "rightOrder":
      case "leftOrder":
      case "order":
      {
        // For leftOrder and rightOrder this is the row's own stored list, so the pruning below
        // removes inactive orders from that list itself. For order it is a fresh copy from
        // getOrders.
        List<MWOrder> orders = (List<MWOrder>) getProperty(key);
        if (CommonUtil.isEmpty(orders)) return "";
        // Captured before pruning. The type label and the mixed-type fallback text come from the
        // first order in the original list, even if that order is pruned below.
        MWOrder order = orders.get(0);
        
        // Get rid of any orders that are inactive and there are multiple
        if (orders.size() > 1)
        {
          // Iterates over a copy so removal does not disturb the loop. The size check keeps at
          // least one order. For example, [inactive A, inactive B, active C] leaves [C], while
          // [inactive A, inactive B] leaves [B].
          for(MWOrder o : new ArrayList<>(orders))
          {
            if (!o.isActive() && orders.size() > 1)
              orders.remove(o);
          }
        }
        // A single remaining order gets the detailed text without brackets. Square brackets are
        // used only when several orders share the row.
        if (orders.size() == 1)
          return formatOrder(orders.get(0));
        
        // Are all orders of the same type?
        boolean sameType = true, limit = true, stop = true, mit = true, exit = true;
        for(MWOrder o : orders)
        {
          if (!o.isExitStrategy()) exit = false;
          if (!o.isLimit()) limit = false;
          if (!o.isStop())  stop = false;
          if (!o.isMIT())   mit = false;
        }
        // Only limit, stop and MIT count toward sameType. The exit-strategy flag is tracked
        // separately and only affects the leading "*". Mixed types show just the first order's
        // text in brackets.
        sameType = limit || stop || mit;
        if (!sameType) return "["+formatOrder(order)+"]";
        
        float qty = 0;
        float pos = -1, estPos = -1;
        for(MWOrder o : orders)
        {
          // Sums the remaining quantity, or the full quantity when nothing is reported as
          // remaining, and keeps the smallest non-negative queue position, with -1 meaning none
          // yet. Example: remaining 3 plus an order with remaining 0 and quantity 5 gives 8.
          // Positions 7 and 2 give 2, so the text is "[<type> 8 (2)]".
          qty += o.getRemaining() > 0 ? o.getRemaining() : o.getQuantity();
          float p = o.getPositionInQueue();
          if (p >= 0 && (p < pos || pos == -1))
            pos = p;
          float ep = o.getEstPositionInQueue();
          if (ep >= 0 && (ep < estPos || estPos == -1))
            estPos = ep;
        }
        String text = ""+order.getType()+" "+TimeFormatter.formatQuantity(Math.abs(qty), order.getAcctInstrument());
        if (pos >= 0) text += " ("+TimeFormatter.formatNumber(pos)+")";
        else if (estPos >= 0) text += " (~"+TimeFormatter.formatNumber(estPos)+")";
        // The star is added only when every order in the row is an exit strategy.
        if (exit) text = "*"+text;
        return "["+text+"]";
      }
    case "price":
      return ticker.format(price);
    case "bidAskSize":
      // Unlike getProperty, the combined display keys show the ask side first and fall back to the
      // bid side. They give an empty string when both sides are zero or negative.
      return askSize > 0 ? formatVol(askSize) : (bidSize > 0 ? formatVol(bidSize) : "");
    case "bidAskSize2":
      return askSize2 > 0 ? formatVol(askSize2) : (bidSize2 > 0 ? formatVol(bidSize2) : "");
    case "askSize":
        return askSize <= 0 ? "" : formatVol(askSize);
    case "askCount":
        return askCount <= 0 ? "" : formatVol(askCount);
    case "bidSize":
      return bidSize <= 0 ? "" : formatVol(bidSize);
    case "bidCount":
      return bidCount <= 0 ? "" : formatVol(bidCount);
    case "bidAskCount2":
      return askCount2 > 0 ? formatVol(askCount2) : (bidCount2 > 0 ? formatVol(bidCount2) : "");
    case "bidAskCount":
      return askCount > 0 ? formatVol(askCount) : (bidCount > 0 ? formatVol(bidCount) : "");
    case "pl":
      // A P&L of exactly zero is shown blank, not as a formatted zero. The same holds for plPrice
      // below.
      return pl == 0 ? "" : TimeFormatter.formatAmount(pl);
    case "plPrice":
      return plPrice == 0 ? "" : ticker.formatPrice(plPrice);
    case "volume": return formatVol(volume);
    case "atAsk": return formatVol(atAsk);
    case "atBid": return formatVol(atBid);
    
    case "lastTradedQuantity": return formatVol(lastTradedQuantity);
    case "notes": return note == null ? "" : note.getText();
    case "mmName": return mmName == null ? "" : mmName;
    default:
      return "";
    }
  }
  
  public DOMPanel getDOM() { return dom; }
  
  /**
   * Whole-lot instruments are rounded to an int, and anything above 10000 goes through the
   * large-number formatter. For example, 9999.6 rounds to 10000 and prints as "10000", while 10001
   * is passed to formatLargeNumber. Fractional instruments skip rounding and use the instrument's
   * quantity format. Zero, negative or destroyed input gives an empty string.
   */
  public String formatVol(float volume)
  {
    if (destroyed || volume <= 0) return "";
    
    if (fractionalVolume)
      return TimeFormatter.formatQuantity(volume, ticker.getInstrument());
    
    int vol = Math.round(volume);
    if (vol > 10000)
      return TimeFormatter.formatLargeNumber(vol);
    
    return ""+vol;
  }
  
  /**
   * Position of this row in its ladder. It stays -1 until setIndex is called.
   */
  private int index = -1;
  private boolean center = false;
  private double pl;
  private float price;
  private float avgEntry;
  private float theoAvg;
  private float qty;
  private float plPrice;

  private float askSize;
  /**
   * The second size and count fields are filled from RowInfo.size2/count2 or from DepthRow's
   * override size and rank. They drive the bidAskSize2 and bidAskCount2 keys.
   */
  private float askSize2;
  private float bidSize;
  private float bidSize2;

  private float askDelta;
  private float bidDelta;
  
  private float atAsk;
  private float atBid;

  /**
   * Integer form of price from the instrument, fixed at construction.
   */
  private int priceInt;
  private int askCount;
  private int askCount2;
  private int bidCount;
  private int bidCount2;
  
  private int maxAskCount;
  private int maxBidCount;
  
  /**
   * Order lists that come with the book data. They are only compared by size to detect changes and
   * are kept apart from leftOrders and rightOrders, which are the ones listened to.
   */
  private List bidOrders;
  private List askOrders;
  
  private DOMNote note;
  private DOMHighlight highlight;
  
  /**
   * Working orders shown in the left and right order columns. Changing the left list flags the bid
   * size cells, and changing the right list flags the ask size cells.
   */
  private List leftOrders;
  private List rightOrders;
  private OrderHighlight orderHighlight;
  
  private float volume, bidVolume, askVolume, deltaVolume;
  private float highlightQty;
  private float maxVolume, maxBidVolume, maxAskVolume, maxBid, maxAsk;
  private float maxDelta;
  /**
   * Digit widths passed in with the book data. A change in either raises the matching size flags
   * so the size cells are redrawn.
   */
  private int maxAskDigits, maxBidDigits;
  private boolean fractionalVolume;
  private boolean valueArea = false, poc = false;
  private boolean rangeTop = false, rangeBottom = false;
  private boolean atAskHighlight = false, atBidHighlight = false;
  private boolean offsetTop = false, offsetBottom = false;
  private boolean highlightLast = false, highlightBid = false, highlightAsk = false, aboveAsk = false;
  private boolean openRange = false;
  
  private float lastTradedQuantity = 0;
  private String mmName = "";
  
  private Ticker ticker;
  private DOMPanel dom;
  
  public enum OrderHighlight { BUY, SELL }

  /**
   * Plain input holder for setBidAskInfo. Its fields play the same roles as DepthRow's size,
   * override size, order count, rank, orders and id list in setBidAsk.
   */
  public static class RowInfo
  {
    public float price;
    public float size;
    public float size2;
    public List orders;
    public int priceInt;
    public int count;
    public int count2;
    public String mmName;

    public RowInfo(float price, int priceInt)
    {
      this.price = price;
      this.priceInt = priceInt;
    }
  }

  /**
   * One shared listener instance, so the same reference can be passed to
   * removePropertyChangeListener. It fires on quantity and queue-position changes of any listened
   * order and re-announces the row's orders.
   */
  private PropertyChangeListener orderListener = e -> {
    notifyOrders();
  };

  public List getLeftOrders()
  {
    return leftOrders;
  }

  public void setLeftOrders(List orders)
  {
    List old = leftOrders;
    // An unchanged list is ignored with no events and no flags.
    if (CommonUtil.isSameList(orders, old)) return;
    if (!CommonUtil.isEmpty(old))
    {
      // Only orders absent from the new list are detached. Orders kept in both lists are passed to
      // listen again below.
      for(MWOrder o : (List<MWOrder>)old)
        if (orders == null || !orders.contains(o))
          o.removePropertyChangeListener(orderListener);
    }
    if (orders != null)
      for(MWOrder o : (List<MWOrder>)orders)
        listen(o);
    
    this.leftOrders = orders;
    // Order changes are fired immediately rather than deferred to fireUpdates. The size flags set
    // afterwards make the bid-side size cells refresh on the next flush.
    firePropertyChange("leftOrder", old, leftOrders);
    firePropertyChange("order", old, getOrders());
    
    bidSizeUpdate = true;
    bidAskSizeUpdate = true;
  }

  public List getRightOrders()
  {
    return rightOrders;
  }

  public void setRightOrders(List orders)
  {
    List old = rightOrders;
    if (CommonUtil.isSameList(orders, old)) return;
    if (!CommonUtil.isEmpty(old))
    {
      for(MWOrder o : (List<MWOrder>)old)
        if (orders == null || !orders.contains(o))
          o.removePropertyChangeListener(orderListener);
    }
    if (orders != null)
      for(MWOrder o : (List<MWOrder>)orders)
        listen(o);
    
    this.rightOrders = orders;
    firePropertyChange("rightOrder", old, rightOrders);
    // Mirrors setLeftOrders, except that it flags the ask-side size cells.
    firePropertyChange("order", old, getOrders());

    askSizeUpdate = true;
    bidAskSizeUpdate = true;
  }

  public void setOrderHighlight(OrderHighlight oh, float qty)
  {
    // The early return compares only the highlight kind, so a call with the same kind and a
    // different quantity is ignored. Passing null clears the highlight.
    if (oh == orderHighlight) return;
    OrderHighlight old = orderHighlight;
    orderHighlight = oh;
    highlightQty = qty;
    // All three order keys are fired with the enum values as old and new, so listeners of these
    // keys receive the highlight, not order lists.
    firePropertyChange("order", old, oh);
    firePropertyChange("rightOrder", old, oh);
    firePropertyChange("leftOrder", old, oh);
    
  }

  public OrderHighlight getOrderHighlight()
  {
    return orderHighlight;
  }

  public float getHighlightQty()
  {
    return highlightQty;
  }
  
  private void listen(MWOrder order)
  {
    if (order == null) return;
    // Only quantity and queue-position changes are observed. Other order property changes do not
    // reach this row.
    order.addPropertyChangeListener("quantity", orderListener);
    order.addPropertyChangeListener("positionInQueue", orderListener);
    order.addPropertyChangeListener("estPositionInQueue", orderListener);
  }
  
  public List<MWOrder> getOrders()
  {
    // Returns a shared immutable empty list when there are no orders, so callers must not add to
    // the result in that case. Otherwise it is a new list with left orders before right ones.
    if (CommonUtil.isEmpty(leftOrders) && CommonUtil.isEmpty(rightOrders)) return Collections.emptyList();
    ArrayList list = new ArrayList();
    if (!CommonUtil.isEmpty(leftOrders))
      list.addAll(leftOrders);
    if (!CommonUtil.isEmpty(rightOrders))
      list.addAll(rightOrders);
    return list;
  }
  
  public float getPrice()
  {
    return price;
  }
  
  public int getPriceInt()
  {
    return priceInt;
  }

  public void notifyPriceNow()
  {
    if (destroyed) return;
    // Fires right away, unlike notifyPrice, which only raises the flag for the next fireUpdates.
    firePropertyChange("price", 0f, price);
  }
  
  public void notifyPrice()
  {
    priceUpdate = true;
  }

  private void notifyOrders()
  {
    if (destroyed) return;
    // Nothing is fired when the row has no orders.
    if (CommonUtil.isEmpty(leftOrders) && CommonUtil.isEmpty(rightOrders)) return;
    List orders = getOrders();
    // Null old values are used because the lists are compared by identity elsewhere and may be the
    // same instances. Right and left are fired only when non-empty.
    firePropertyChange("order", null, orders);
    if (!CommonUtil.isEmpty(rightOrders))
      firePropertyChange("rightOrder", null, rightOrders);
    if (!CommonUtil.isEmpty(leftOrders))
      firePropertyChange("leftOrder", null, leftOrders);
    
    for(MWOrder order : (List<MWOrder>)orders)
    {
      // Flags the size cells by order side: buy orders flag the bid side and everything else the
      // ask side. The combined cell is always flagged.
      if (order.isBuy()) bidSizeUpdate = true;
      else askSizeUpdate = true;
    }
    bidAskSizeUpdate = true;
  }
  
  public boolean isBuy()
  {
    // Compares against the ticker's mid or last price. A row exactly at that price counts as both
    // buy and sell, and a destroyed row counts as neither.
    return destroyed ? false : price <= ticker.getMidOrLast();
  }

  public boolean isSell()
  {
    return destroyed ? false : price >= ticker.getMidOrLast();
  }

  public float getAskSize()
  {
    return askSize;
  }

  public int getAskCount()
  {
    return askCount;
  }

  public float getAskSize2()
  {
    return askSize2;
  }

  public int getAskCount2()
  {
    return askCount2;
  }

  public float getBidSize()
  {
    return bidSize;
  }

  public int getBidCount()
  {
    return bidCount;
  }
  
  public float getBidSize2()
  {
    return bidSize2;
  }

  public int getBidCount2()
  {
    return bidCount2;
  }

  public List getBidOrders()
  {
    return bidOrders;
  }
  
  public List getAskOrders()
  {
    return askOrders;
  }
  
  public void setPl(double pl)
  {
    // Exact comparison: any difference, however small, raises the flag for the next fireUpdates.
    if (pl == this.pl) return;
    this.pl = pl;
    plUpdate = true;
  }
  
  public double getPl()
  {
    return pl;
  }

  public void setPlPrice(float pl)
  {
    if (pl == this.plPrice) return;
    this.plPrice = pl;
    plPriceUpdate = true;
  }
  
  public float getPlPrice()
  {
    return plPrice;
  }

  public void setAvgEntry(float avg)
  {
    // Rounded through the ticker when one is attached. After destroy the ticker is null, so the
    // raw value is stored. No change event is raised.
    avgEntry = ticker == null ? avg : ticker.round(avg);
  }

  public float getAvgEntry()
  {
    return avgEntry;
  }

  public void setTheoAvg(float avg)
  {
    theoAvg = ticker == null ? avg : ticker.round(avg);
  }

  public float getTheoAvg()
  {
    return theoAvg;
  }

  public void setQty(float qty)
  {
    this.qty = qty;
  }

  public float getQty()
  {
    return qty;
  }

  // Pending property change notifications, sent by fireUpdates()
  private boolean askSizeUpdate = false;
  private boolean bidSizeUpdate = false;
  private boolean bidAskSizeUpdate = false;
  private boolean bidAskSize2Update = false;
  private boolean bidCountUpdate = false;
  private boolean askCountUpdate = false;
  private boolean bidAskCountUpdate = false;
  private boolean bidAskCount2Update = false;
  private boolean atAskUpdate = false;
  private boolean atBidUpdate = false;
  private boolean bidDeltaUpdate = false;
  private boolean askDeltaUpdate = false;
  private boolean priceUpdate = false;
  private boolean volumeUpdate = false;
  private boolean askVolumeUpdate = false;
  private boolean bidVolumeUpdate = false;
  private boolean deltaVolumeUpdate = false;
  private boolean plUpdate = false;
  private boolean plPriceUpdate = false;
  private boolean ltqUpdate = false;
  private boolean mmNameUpdate = false;
  
  /**
   * Sends one change per pending flag and clears it. The old values are fixed sentinels (-1, -1E9
   * or null) because previous values are not kept. Like format, the combined keys put ask before
   * bid. Notes and order keys are not handled here because they fire when set.
   */
  public void fireUpdates()
  {
    if (askSizeUpdate) { firePropertyChange("askSize", -1f, askSize); askSizeUpdate = false; }
    if (bidSizeUpdate) { firePropertyChange("bidSize", -1f, bidSize); bidSizeUpdate = false; }
    if (bidAskSizeUpdate) {firePropertyChange("bidAskSize", -1f, askSize>0?askSize:bidSize); bidAskSizeUpdate = false; }
    if (bidAskSize2Update) {firePropertyChange("bidAskSize2", -1f, askSize2>0?askSize2:bidSize2); bidAskSize2Update = false; }
    if (askCountUpdate) { firePropertyChange("askCount", -1, askCount); askCountUpdate = false; }
    if (bidCountUpdate) { firePropertyChange("bidCount", -1, bidCount); bidCountUpdate = false; }
    if (bidAskCountUpdate) {firePropertyChange("bidAskCount", -1, askCount>0?askCount:bidCount); bidAskCountUpdate = false; }
    if (bidAskCount2Update) {firePropertyChange("bidAskCount2", -1, askCount2>0?askCount2:bidCount2); bidAskCount2Update = false; }

    if (atAskUpdate) { firePropertyChange("atAsk", -1f, atAsk); atAskUpdate = false; }
    if (atBidUpdate) { firePropertyChange("atBid", -1f, atBid); atBidUpdate = false; }
    if (askDeltaUpdate) {firePropertyChange("askDelta", -1f, askDelta); askDeltaUpdate = false; }
    if (bidDeltaUpdate) {firePropertyChange("bidDelta", -1f, bidDelta); bidDeltaUpdate = false; }
    if (volumeUpdate) { firePropertyChange("volume", -1f, volume); volumeUpdate = false; }
    if (askVolumeUpdate) { firePropertyChange("askVolume", -1f, askVolume); askVolumeUpdate = false; }
    if (bidVolumeUpdate) { firePropertyChange("bidVolume", -1f, bidVolume); bidVolumeUpdate = false; }
    if (deltaVolumeUpdate) { firePropertyChange("deltaVolume", -1f, deltaVolume); deltaVolumeUpdate = false; }
    if (priceUpdate) { firePropertyChange("price", -1f, price); priceUpdate = false; }
    if (plUpdate) { firePropertyChange("pl", -1E9, pl); plUpdate = false; }
    if (plPriceUpdate) { firePropertyChange("plPrice", -1E9f, plPrice); plPriceUpdate = false; }
    if (ltqUpdate ) { firePropertyChange("lastTradedQuantity", -1f, lastTradedQuantity); ltqUpdate = false; }
    if (mmNameUpdate) { firePropertyChange("mmName", null, mmName); mmNameUpdate = false; }
}
  
  /**
   * Fires every property whatever the flags say and clears them all. This is for refreshing a view
   * from scratch.
   */
  public void fireAllUpdates()
  {
    firePropertyChange("askSize", -1f, askSize); askSizeUpdate = false;
    firePropertyChange("bidSize", -1f, bidSize); bidSizeUpdate = false;
    firePropertyChange("bidAskSize", -1f, askSize>0?askSize:bidSize); bidAskSizeUpdate = false;
    firePropertyChange("bidAskSize2", -1f, askSize2>0?askSize2:bidSize2); bidAskSize2Update = false;
    firePropertyChange("askCount", -1, askCount); askCountUpdate = false;
    firePropertyChange("bidCount", -1, bidCount); bidCountUpdate = false;
    firePropertyChange("bidAskCount", -1, askCount>0?askCount:bidCount); bidAskCountUpdate = false;
    firePropertyChange("bidAskCount2", -1, askCount2>0?askCount2:bidCount2); bidAskCount2Update = false;
    
    firePropertyChange("atAsk", -1f, atAsk); atAskUpdate = false;
    firePropertyChange("atBid", -1f, atBid); atBidUpdate = false;

    firePropertyChange("askDelta", -1f, askDelta); askDeltaUpdate = false;
    firePropertyChange("bidDelta", -1f, bidDelta); bidDeltaUpdate = false;

    firePropertyChange("volume", -1f, volume); volumeUpdate = false;
    firePropertyChange("askVolume", -1f, askVolume); askVolumeUpdate = false;
    firePropertyChange("bidVolume", -1f, bidVolume); bidVolumeUpdate = false;
    firePropertyChange("deltaVolume", -1f, deltaVolume); deltaVolumeUpdate = false;

    firePropertyChange("price", -1f, price); priceUpdate = false;

    firePropertyChange("pl", -1E9, pl); plUpdate = false;
    firePropertyChange("plPrice", -1E9f, plPrice); plPriceUpdate = false;
    
    firePropertyChange("lastTradedQuantity", -1f, lastTradedQuantity); ltqUpdate = false;
    firePropertyChange("mmName", null, mmName); mmNameUpdate = false;
    
    // These events carry the key name rather than the data, so a listener has to read the current
    // value through getProperty.
    firePropertyChange("notes", null, "notes");
    firePropertyChange("order", null, "order");
    firePropertyChange("leftOrder", null, "leftOrder");
    firePropertyChange("rightOrder", null, "rightOrder");
    
  }
  
  public float getMaxVolume()
  {
    return maxVolume;
  }

  public void setMaxBid(float max, int maxDigits)
  {
    // Returns when the maximum is unchanged, so a digit-width change with the same maximum is not
    // recorded. A new maximum with the same digits is stored without raising flags.
    if (max == this.maxBid) return;
    this.maxBid = max;
    if (maxDigits != this.maxBidDigits)
    {
      this.bidSizeUpdate = true;
      this.bidAskSizeUpdate = true;
      this.maxBidDigits = maxDigits;
    }
  }

  public float getMaxBid()
  {
    return maxBid;
  }

  public void setMaxAsk(float max, int maxDigits)
  {
    if (max == this.maxAsk) return;
    this.maxAsk = max;
    if (maxDigits != this.maxAskDigits)
    {
      this.askSizeUpdate = true;
      this.bidAskSizeUpdate = true;
      this.maxAskDigits = maxDigits;
    }
  }

  public float getMaxAsk()
  {
    return maxAsk;
  }
  
  public void setBidAskInfo(RowInfo bid, float maxBid, int maxBidDigits, int maxBidCount, RowInfo ask, 
      float maxAsk, int maxAskDigits, int maxAskCount)
  {
    // A digit-width change alone is enough to repaint that side's size cells, even if no sizes
    // change.
    if (maxAskDigits != this.maxAskDigits)
    {
      this.maxAskDigits = maxAskDigits;
      this.askSizeUpdate = true;
      this.bidAskSizeUpdate = true;
    }
    if (maxBidDigits != this.maxBidDigits)
    {
      this.maxBidDigits = maxBidDigits;
      this.bidSizeUpdate = true;
      this.bidAskSizeUpdate = true;
    }
    
    // A change in the order lists counts as a size change
    boolean askChg = false, bidChg = false;
    boolean bidChg2 = false, askChg2 = false, bidCountChg = false, askCountChg = false;
    boolean bidChg3 = false, askChg3 = false;
    // Bid-side changes are detected against the stored fields, which are updated in place. maxBid
    // is compared with the stored this.maxBid, which is only overwritten at the end, so that
    // assignment must stay after these comparisons.
    if (bid != null)
    {
      // When both order lists exist, only their sizes are compared. Otherwise a change is any
      // difference in reference, for example a list appearing where there was null. Two nulls
      // count as unchanged.
      if (bidOrders != null && bid.orders != null)
      {
        if (bid.orders.size() != bidOrders.size())
          bidChg = true;
      }
      else
        bidChg = bidOrders != bid.orders;
      this.bidOrders = bid.orders;
      
      if (bid.size != bidSize || maxBid != this.maxBid)
      {
        bidChg = true;
        bidSize = bid.size;
      }
      // The stored maximum count is updated only when the count or that maximum differs. It is not
      // tracked separately.
      if (bid.count != bidCount || maxBidCount != this.maxBidCount)
      {
        bidCountChg = true;
        bidCount = bid.count;
        this.maxBidCount = maxBidCount;
      }
      if (bid.size2 != bidSize2)
      {
        bidChg2 = true;
        bidSize2 = bid.size2;
      }
      if (bid.count2 != bidCount2)
      {
        bidChg3 = true;
        bidCount2 = bid.count2;
      }
      // mmName is shared by both sides. When both bid and ask are present, the ask side runs
      // second and its name is the one kept. For example, a bid name "A" and an ask name "B" leave
      // "B", with the flag raised.
      if (!CommonUtil.isEqual(bid.mmName, mmName))
      {
        this.mmNameUpdate = true;
        this.mmName = bid.mmName;
      }
    }
    else
    {
      // An absent bid zeroes each field only if it was non-zero, so a side that is already empty
      // raises no flags. bidOrders is cleared only when bidSize was non-zero.
      if (bidSize != 0)
      {
        bidChg = true;
        bidSize = 0;
        bidOrders = null;
      }
      if (bidSize2 != 0)
      {
        bidChg2 = true;
        bidSize2 = 0;
      }
      if (bidCount != 0)
      {
        bidCountChg = true;
        bidCount = 0;
      }
      if (bidCount2 != 0)
      {
        bidChg3 = true;
        bidCount2 = 0;
      }
    }
    
    if (ask != null)
    {
      if (askOrders != null && ask.orders != null)
      {
        if (ask.orders.size() != askOrders.size())
          askChg = true;
      }
      else
        askChg = askOrders != ask.orders;
      
      this.askOrders = ask.orders;
      if (ask.size != askSize || maxAsk != this.maxAsk)
      {
        askChg = true;
        askSize = ask.size;
      }
      if (ask.size2 != askSize2)
      {
        askChg2 = true;
        askSize2 = ask.size2;
      }
      if (ask.count != askCount || maxAskCount != this.maxAskCount)
      {
        askCountChg = true;
        askCount = ask.count;
        this.maxAskCount = maxAskCount;
      }
      if (ask.count2 != askCount2)
      {
        askChg3 = true;
        askCount2 = ask.count2;
      }
      if (!CommonUtil.isEqual(ask.mmName, mmName))
      {
        this.mmNameUpdate = true;
        this.mmName = ask.mmName;
      }
    }
    else
    {
      if (askSize != 0)
      {
        askChg = true;
        askSize = 0;
        askOrders = null;
      }
      if (askSize2 != 0)
      {
        askChg2 = true;
        askSize2 = 0;
      }
      if (askCount != 0)
      {
        askCountChg = true;
        askCount = 0;
      }
      if (askCount2 != 0)
      {
        askChg3 = true;
        askCount2 = 0;
      }
    }
    
    
    // Folds the per-side change markers into the pending flags. A change on either side also
    // refreshes the matching combined cell.
    if (askChg) askSizeUpdate = true;
    if (bidChg) bidSizeUpdate = true;
    if (bidChg || askChg) bidAskSizeUpdate = true;
    if (askCountChg) askCountUpdate = true;
    if (bidCountChg) bidCountUpdate = true;
    if (askCountChg || bidCountChg) bidAskCountUpdate = true;
    if (bidChg2 || askChg2) bidAskSize2Update = true;
    if (askChg3 || bidChg3) bidAskCount2Update = true;
    // The name is cleared only when both sides are absent. With one side present it keeps that
    // side's name, or the previous one.
    if (bid == null && ask == null && !CommonUtil.isEmpty(mmName))
    {
      this.mmNameUpdate = true;
      this.mmName = "";
    }
    this.maxAsk = maxAsk;
    this.maxBid = maxBid;
  }
  /**
   * Same change detection and flag logic as setBidAskInfo, reading from DepthRow: getOverrideSize
   * feeds the second size, getRank the second count and getIdList the name.
   */
  public void setBidAsk(DepthRow bid, float maxBid, int maxBidDigits, int maxBidCount, DepthRow ask, float maxAsk,
      int maxAskDigits, int maxAskCount)
  {
    if (maxAskDigits != this.maxAskDigits)
    {
      this.maxAskDigits = maxAskDigits;
      this.askSizeUpdate = true;
      this.bidAskSizeUpdate = true;
    }
    if (maxBidDigits != this.maxBidDigits)
    {
      this.maxBidDigits = maxBidDigits;
      this.bidSizeUpdate = true;
      this.bidAskSizeUpdate = true;
    }
    
    // A change in the order lists counts as a size change
    boolean askChg = false, bidChg = false;
    boolean bidChg2 = false, askChg2 = false, bidCountChg = false, askCountChg = false;
    boolean bidChg3 = false, askChg3 = false;
    if (bid != null)
    {
      List orders = bid.getOrders();
      // Differs from setBidAskInfo here: with no previous list, the side counts as changed only if
      // the new list is non-empty.
      if (bidOrders == null)
        bidChg = orders.size() > 0;
      else if (orders.size() != bidOrders.size())
          bidChg = true;
      this.bidOrders = orders;
      
      if (bid.getSize() != bidSize || maxBid != this.maxBid)
      {
        bidChg = true;
        bidSize = bid.getSize();
      }
      if (bid.getOrderCount() != bidCount || maxBidCount != this.maxBidCount)
      {
        bidCountChg = true;
        bidCount = bid.getOrderCount();
        this.maxBidCount = maxBidCount;
      }
      if (bid.getOverrideSize() != bidSize2)
      {
        bidChg2 = true;
        bidSize2 = bid.getOverrideSize();
      }
      if (bid.getRank() != bidCount2)
      {
        bidChg3 = true;
        bidCount2 = bid.getRank();
      }
      if (!CommonUtil.isEqual(bid.getIdList(), mmName))
      {
        this.mmNameUpdate = true;
        this.mmName = bid.getIdList();
      }
    }
    else
    {
      if (bidSize != 0)
      {
        bidChg = true;
        bidSize = 0;
        bidOrders = null;
      }
      if (bidSize2 != 0)
      {
        bidChg2 = true;
        bidSize2 = 0;
      }
      if (bidCount != 0)
      {
        bidCountChg = true;
        bidCount = 0;
      }
      if (bidCount2 != 0)
      {
        bidChg3 = true;
        bidCount2 = 0;
      }
    }
    
    if (ask != null)
    {
      List orders = ask.getOrders();
      if (askOrders == null)
        askChg = orders.size() > 0;
      else if (orders.size() != askOrders.size())
          askChg = true;
      
      this.askOrders = orders;

      if (ask.getSize() != askSize || maxAsk != this.maxAsk)
      {
        askChg = true;
        askSize = ask.getSize();
      }
      if (ask.getOverrideSize() != askSize2)
      {
        askChg2 = true;
        askSize2 = ask.getOverrideSize();
      }
      if (ask.getOrderCount() != askCount || maxAskCount != this.maxAskCount)
      {
        askCountChg = true;
        askCount = ask.getOrderCount();
        this.maxAskCount = maxAskCount;
      }
      if (ask.getRank() != askCount2)
      {
        askChg3 = true;
        askCount2 = ask.getRank();
      }
      if (!CommonUtil.isEqual(ask.getIdList(), mmName))
      {
        this.mmNameUpdate = true;
        this.mmName = ask.getIdList();
      }
    }
    else
    {
      if (askSize != 0)
      {
        askChg = true;
        askSize = 0;
        askOrders = null;
      }
      if (askSize2 != 0)
      {
        askChg2 = true;
        askSize2 = 0;
      }
      if (askCount != 0)
      {
        askCountChg = true;
        askCount = 0;
      }
      if (askCount2 != 0)
      {
        askChg3 = true;
        askCount2 = 0;
      }
    }

    if (askChg) askSizeUpdate = true;
    if (bidChg) bidSizeUpdate = true;
    if (bidChg || askChg) bidAskSizeUpdate = true;
    if (askCountChg) askCountUpdate = true;
    if (bidCountChg) bidCountUpdate = true;
    if (askCountChg || bidCountChg) bidAskCountUpdate = true;
    if (bidChg2 || askChg2) bidAskSize2Update = true;
    if (askChg3 || bidChg3) bidAskCount2Update = true;
    if (bid == null && ask == null && !CommonUtil.isEmpty(mmName))
    {
      this.mmNameUpdate = true;
      this.mmName = "";
    }
    this.maxAsk = maxAsk;
    this.maxBid = maxBid;
  }
  public int getMaxBidCount()
  {
    return maxBidCount;
  }

  public int getMaxAskCount()
  {
    return maxAskCount;
  }

  public boolean isCenter()
  {
    return center;
  }

  /**
   * Layout flags such as center and the offset edges are stored without any change event.
   */
  public void setCenter(boolean center)
  {
    this.center = center;
  }

  public boolean isPOC()
  {
    return poc;
  }

  public boolean isValueArea()
  {
    return valueArea;
  }
  
  public boolean isOffsetTop()
  {
    return offsetTop;
  }

  public void setOffsetTop(boolean offsetTop)
  {
    this.offsetTop = offsetTop;
  }

  public boolean isOffsetBottom()
  {
    return offsetBottom;
  }

  public void setOffsetBottom(boolean offsetBottom)
  {
    this.offsetBottom = offsetBottom;
  }
  
  public boolean isRangeTop()
  {
    return rangeTop;
  }

  public void setRangeTop(boolean rangeTop)
  {
    // Range edges affect how the price cell is drawn, so a change raises the price flag for the
    // next fireUpdates.
    if (rangeTop == this.rangeTop) return;
    this.rangeTop = rangeTop;
    notifyPrice();
  }

  public boolean isRangeBottom()
  {
    return rangeBottom;
  }

  public void setRangeBottom(boolean rangeBottom)
  {
    if (rangeBottom == this.rangeBottom) return;
    this.rangeBottom = rangeBottom;
    notifyPrice();
  }

  public float getVolume()
  {
    return volume;
  }

  public float getBidVolume()
  {
    return bidVolume;
  }

  public float getMaxBidVolume()
  {
    return maxBidVolume;
  }

  public float getAskVolume()
  {
    return askVolume;
  }

  public float getMaxAskVolume()
  {
    return maxAskVolume;
  }

  public float getDeltaVolume()
  {
    return deltaVolume;
  }

  public float getMaxDelta()
  {
    return maxDelta;
  }

  public void setVolume(float volume, float bidVolume, float askVolume, float deltaVolume, float maxVolume, 
      float maxBidVolume, float maxAskVolume, float maxDelta, boolean poc, boolean valueArea)
  {
    // Nothing is stored or flagged when the compared values all match the current ones.
    if (volume == this.volume && askVolume == this.askVolume && bidVolume == this.bidVolume && 
        deltaVolume == this.deltaVolume && this.maxDelta == maxDelta &&  
        maxVolume == this.maxVolume && this.poc == poc && this.valueArea == valueArea) return;
    
    this.volume = volume;
    this.askVolume = askVolume;
    this.bidVolume = bidVolume;
    this.deltaVolume = deltaVolume;
    this.maxVolume = maxVolume;
    this.maxBidVolume = maxBidVolume;
    this.maxAskVolume = maxAskVolume;
    this.maxDelta = maxDelta;
    // poc and valueArea have no flag of their own. They are picked up when views redraw for the
    // volume changes raised together below.
    this.poc = poc;
    this.valueArea = valueArea;
    
    volumeUpdate = true;
    bidVolumeUpdate = true;
    askVolumeUpdate = true;
    deltaVolumeUpdate = true;
  }
  
  public float getAtAsk()
  {
    return atAsk;
  }

  public void setAtAsk(float ask)
  {
    if (ask == this.atAsk) return;
    this.atAsk = ask;
    atAskUpdate = true;
  }
  
  public void notifyAtAsk()
  {
    atAskUpdate = true;
  }
  
  public float getLastTradedQuantity()
  {
    return lastTradedQuantity;
  }

  public void setLastTradedQuantity(float last)
  {
    if (last == this.lastTradedQuantity) return;
    this.lastTradedQuantity = last;
    ltqUpdate = true;
  }

  public String getMMName()
  {
    return mmName;
  }
  
  public float getAtBid()
  {
    return atBid;
  }

  public void setAtBid(float bid)
  {
    if (bid == this.atBid) return;
    this.atBid = bid;
    atBidUpdate = true;
  }
  
  public void notifyAtBid()
  {
    atBidUpdate = true;
  }

  /**
   * Flags both cells even if they were already zero, so the views redraw on the next flush.
   */
  public void resetAtBidAsk()
  {
    atBid = 0;
    atAsk = 0;
    notifyAtAsk();
    notifyAtBid();
  }
  
  public void resetBidAskDelta()
  {
    askDelta = 0;
    bidDelta = 0;
    askDeltaUpdate = true;
    bidDeltaUpdate = true;
  }
  
  public float getBidDelta()
  {
    return bidDelta;
  }

  public void setBidDelta(float delta)
  {
    if (delta == this.bidDelta) return;
    this.bidDelta = delta;
    bidDeltaUpdate = true;
  }

  public float getAskDelta()
  {
    return askDelta;
  }

  public void setAskDelta(float delta)
  {
    if (delta == this.askDelta) return;
    this.askDelta = delta;
    askDeltaUpdate = true;
  }

  public boolean isOpenRange()
  {
    return openRange;
  }

  public void setOpenRange(boolean openRange)
  {
    if (openRange == this.openRange) return;
    this.openRange = openRange;
    priceUpdate = true;
  }
  
  public DOMNote getNotes()
  {
    return note;
  }

  public void setNotes(DOMNote note)
  {
    // Compared by reference, so a different note object with the same text still fires.
    if (this.note == note) return;
    this.note = note;
    notifyNotes();
  }
  
  public void notifyNotes()
  {
    // Fires immediately with a new empty DOMNote as the old value.
    firePropertyChange("notes", new DOMNote(), note);
  }
  
  public DOMHighlight getHighlight()
  {
    return highlight;
  }
  
  public void setHighlight(DOMHighlight highlight)
  {
    if (this.highlight == highlight) return;
    this.highlight = highlight;
    // A highlight change repaints through an immediate price event. The highlight itself is read
    // through getProperty("highlight").
    notifyPriceNow();
  }
  
  /**
   * The buy highlight is drawn in the at-ask cell, so it raises the at-ask flag. The sell
   * highlight below uses the at-bid flag.
   */
  public void setBuyHighlight(boolean buy)
  {
    if (buy == atAskHighlight) return;
    this.atAskHighlight = buy;
    atAskUpdate = true;
  }

  public boolean isBuyHighlight()
  {
    return atAskHighlight;
  }

  public void setSellHighlight(boolean sell)
  {
    if (sell == atBidHighlight) return;
    this.atBidHighlight = sell;
    atBidUpdate = true;
  }

  public boolean isSellHighlight()
  {
    return atBidHighlight;
  }
  
  public void clearHighlight()
  {
    if (!atAskHighlight && !atBidHighlight) return;
    // Remembers which highlights were on, so only those cells are flagged after both are cleared.
    boolean askChg = atAskHighlight, bidChg = atBidHighlight;
    atAskHighlight = false;
    atBidHighlight = false;
    if (askChg) notifyAtAsk();
    if (bidChg) notifyAtBid();
  }

  public boolean isHighlightLast()
  {
    return highlightLast;
  }

  /**
   * The last, bid, ask and above-ask highlight flags are stored without any change event. A view
   * sees them on its next read.
   */
  public void setHighlightLast(boolean highlightLast)
  {
    this.highlightLast = highlightLast;
  }

  public boolean isHighlightAsk()
  {
    return highlightAsk;
  }

  public void setHighlightAsk(boolean highlightAsk)
  {
    this.highlightAsk = highlightAsk;
  }

  public boolean isHighlightBid()
  {
    return highlightBid;
  }

  public void setHighlightBid(boolean highlightBid)
  {
    this.highlightBid = highlightBid;
  }
  
  public boolean isAboveAsk()
  {
    return aboveAsk;
  }

  public void setAboveAsk(boolean aboveAsk)
  {
    this.aboveAsk = aboveAsk;
  }

  public int getIndex()
  {
    return index;
  }
  
  public void setIndex(int row)
  {
    this.index = row;
  }
}
