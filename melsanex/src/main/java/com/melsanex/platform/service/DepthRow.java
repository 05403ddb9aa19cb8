/*
 * Represents one price level on one side of a book. The level size is either set directly, built
 * up from individual orders, or increased by named size parts. Orders live in a sorted set with an
 * id map beside it, and a cached list copy is dropped on every change. Adding, removing and
 * replacing orders keep totalQuantity, baseSize and orderCount in step under the lock of the order
 * set. An override size, when positive, takes precedence over the base size.
 */
package com.melsanex.platform.service;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.sdk.common.DOMOrder;
import com.melsanex.platform.sdk.common.DOMRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class DepthRow implements DOMRow
{
  /**
   * Integer tick index of the price; MarketDepth builds it with ticker.priceToInt and uses it as
   * the map key and sort value.
   */
  private int priceInt;
  /**
   * overrideSize stays 0 until set, and 0 or less means getSize falls back to baseSize.
   */
  private float price, baseSize, overrideSize;
  /**
   * Stored copy of the order count; it is refreshed from the set by the order methods, but
   * clearOrders leaves it unchanged.
   */
  private int orderCount;
  private int rank;
  private boolean ask;
  /** Set of orders at this price level */
  private SortedSet orders;
  /**
   * Maps order id to the same OrderSortKey objects held in orders; both are created lazily by
   * ensureOrderStructures.
   */
  private Map ordersById;
  /** Total quantity of the orders at this price level */
  private float totalQuantity;
  /** Cache of orders retrieved from the orders set */
  private List orderCache;
  /** Parts that make up the size at this price level */
  private List sizeParts;

  /**
   * No order structures exist yet, so countOrders returns 0 and getOrders returns an empty list
   * until an order is added.
   */
  public DepthRow(float price, int priceInt, float size, boolean ask)
  {
    this.price = price;
    this.priceInt = priceInt;
    this.baseSize = size;
    this.ask = ask;
  }

  public float getPrice() { return price; }
  public int getPriceInt() { return priceInt; }

  /**
   * Example: base 5 and override 0 gives 5; base 5 and override 3 gives 3.
   */
  public float getSize() { return overrideSize > 0 ? overrideSize : baseSize; }
  public void setBaseSize(float value) { this.baseSize = value; }
  public float getBaseSize() { return baseSize; }
  public float getOverrideSize() { return overrideSize; }
  public void setOverrideSize(float value) { this.overrideSize = value; }
  public int getRank() { return rank; }
  public void setRank(int rank) { this.rank = rank; }

  public boolean isAsk() { return ask; }

  /**
   * Returns the default Object identity string, bypassing the toString override below.
   */
  public String baseToString() { return super.toString(); }

  public String toString()
  {
    return "DepthRow() price: " + price + " priceInt: " + priceInt + " ask: " + ask + " Size: " + baseSize;
  }

  /**
   * Two rows are equal when price and side match; tick, size and orders are ignored. List.remove
   * in MarketDepth relies on this, so it removes the first row with the same price and side.
   */
  public boolean equals(Object obj)
  {
    if (obj == null) return false;
    if (obj == this) return true;
    try
    {
      DepthRow row = (DepthRow)obj;
      return (row.price == price && row.ask == ask);
    }
    catch(Exception exc) { return false; }
  }

  /**
   * When CommonUtil.isEmpty reports the set empty, this returns null without locking or changing
   * counts.
   */
  public OrderSortKey removeOrder(long orderId)
  {
    if (CommonUtil.isEmpty(orders)) return null;
    synchronized(orders)
    {
      // The removed order is detached from the row, and its quantity is subtracted before baseSize
      // is overwritten. Example: orders of 3 and 2 give 5; removing the 2 leaves a base size of 3,
      // and any size set directly is discarded.
      OrderSortKey r = (OrderSortKey)ordersById.remove(orderId);
      if (r != null)
      {
        r.book = null;
        totalQuantity -= r.getQuantity();
        orders.remove(r);
        orderCache = null;
        setBaseSize(totalQuantity);
      }
      // The order count is refreshed even when the id was not present.
      orderCount = orders.size();
      return r;
    }
  }

  /**
   * Adding an id that is already present counts its quantity again; replaceOrder is the path that
   * drops the old entry first.
   */
  public void addOrder(OrderSortKey order)
  {
    ensureOrderStructures();
    synchronized(orders)
    {
      order.book = this;
      orders.add(order);
      ordersById.put(order.orderId, order);
      totalQuantity += order.getQuantity();
      orderCache = null;
      setBaseSize(totalQuantity);
      orderCount = orders.size();
    }
  }

  /**
   * Replaces an order by id so the total reflects only its new quantity. Example: a row at 10
   * holding id 7 with quantity 4, replaced by quantity 6, ends at 10 - 4 + 6 = 12.
   */
  public void replaceOrder(OrderSortKey order)
  {
    ensureOrderStructures();
    synchronized(orders)
    {
      order.book = this;
      /** Remove the existing order */
      removeOrder(order.getOrderId());
      // removeOrder re-enters the monitor already held here, which Java permits, and has already
      // subtracted the old quantity.
      orders.add(order);
      ordersById.put(order.orderId, order);
      totalQuantity += order.getQuantity();
      orderCache = null;
      setBaseSize(totalQuantity);
      orderCount = orders.size();
    }
  }

  /**
   * Rebuilds the total by summing every order without locking. It needs the order set to exist, so
   * call it only after addOrder or replaceOrder.
   */
  public void recalcQuantity()
  {
    float qty = 0;
    for (Iterator it = orders.iterator(); it.hasNext();)
    {
      OrderSortKey r = (OrderSortKey)it.next();
      qty += r.getQuantity();
    }
    totalQuantity = qty;
    setBaseSize(totalQuantity);
    orderCount = orders.size();
  }

  /** Order count at this price level */
  public int getOrderCount() { return orderCount; }
  public void setOrderCount(int count) { orderCount = count; }

  /**
   * Counts the live set, unlike getOrderCount, which returns the last stored value.
   */
  public int countOrders() { return orders == null ? 0 : orders.size(); }

  /**
   * Locks the row itself, because orders may still be null, so two first-time adders cannot both
   * create structures.
   */
  synchronized private void ensureOrderStructures()
  {
    if (orders == null) orders = new TreeSet();
    if (ordersById == null) ordersById = new HashMap();
  }

  public float getTotalQuantity() { return totalQuantity; }

  /** Returns the comma separated names of the size parts that make up this row */
  private String idList = null;
  /**
   * Example: parts named A and B give "A,B". Empty parts return "" without caching.
   */
  public String getIdList()
  {
    if (idList != null) return idList;
    if (CommonUtil.isEmpty(sizeParts)) return "";

    StringBuffer sb = new StringBuffer(100);
    boolean first = true;
    for(Iterator it = sizeParts.iterator(); it.hasNext();)
    {
      PriceLevel part = (PriceLevel)it.next();
      if (first) first = false;
      else sb.append(",");
      sb.append(part.getName());
    }
    idList = sb.toString();
    return idList;
  }

  /**
   * Returns the same cached copy until the next order change, so callers can iterate it while the
   * set changes. The cache check itself runs outside the lock.
   */
  public List getOrders()
  {
    if (orderCache != null) return orderCache;
    if (orders == null) return Collections.emptyList();
    synchronized(orders)
    {
      orderCache = orders.size() == 0 ? Collections.emptyList() : new ArrayList(orders);
      return orderCache;
    }
  }

  /**
   * Exposes the live set rather than a copy; MarketDepth.removeRow iterates it.
   */
  SortedSet getOrderSet() { return orders; }

  /**
   * Sums the quantities of the orders sorted ahead of the matching exchange id. Example: 3, 5 and
   * 2 with the id on the third gives 8. With no match the sum covers every order, and a blank id
   * returns getSize.
   */
  public float getQuantityAhead(String id)
  {
    if (CommonUtil.isBlank(id)) return getSize();
    float qty = 0;
    boolean found = false;
    for(Iterator it = getOrders().iterator(); it.hasNext();)
    {
      DOMOrder order = (DOMOrder)it.next();
      if (CommonUtil.isEqual(order.getExchangeOrderId(), id))
      {
        found = true;
        break;
      }
      qty += order.getQuantity();
    }
    return qty;
  }

  /**
   * Shares rather than copies the other row's set and map, so later order changes on either row
   * affect both. orderCount and baseSize are not taken over.
   */
  public void copyFrom(DepthRow row)
  {
    orders = row.orders;
    ordersById = row.ordersById;
    totalQuantity = row.totalQuantity;
    orderCache = null;
  }

  /**
   * Empties the orders and total, but baseSize and orderCount keep their old values until an order
   * method or recalcQuantity runs.
   */
  public void clearOrders()
  {
    if (orders == null) return;
    synchronized(orders)
    {
      orders.clear();
      ordersById.clear();
      totalQuantity = 0;
      orderCache = null;
    }
  }

  /**
   * Adds the part's size to the base size. Example: base 2 plus a part of 3 gives 5.
   */
  public void addSizePart(PriceLevel part)
  {
    if (sizeParts == null) sizeParts = new ArrayList();
    synchronized(sizeParts)
    {
      sizeParts.add(part);
      baseSize += part.getSize();
      idList = null;
    }
  }


  /**
   * Replaces the part list, and a null list leaves it empty; baseSize is not recomputed.
   */
  public void setSizeParts(List parts)
  {
    if (sizeParts == null) sizeParts = new ArrayList();
    synchronized(sizeParts)
    {
      sizeParts.clear();
      if (parts != null)
      {
        sizeParts.addAll(parts);
      }
      idList = null;
    }
  }

  public List copySizeParts()
  {
    if (sizeParts == null) return Collections.emptyList();
    synchronized(sizeParts)
    {
      return new ArrayList(sizeParts);
    }
  }
}
