/*
 * Identifies a depth-of-book order by its order ID and sorts orders by arrival sequence. equals
 * and hashCode use only orderId, so two keys with the same ID match whatever their sequence or
 * quantity. compareTo casts its argument to OrderSortKey and passes it to compareOrders.
 */
package com.melsanex.platform.service;

import com.melsanex.platform.sdk.common.DOMOrder;

public class OrderSortKey implements DOMOrder, Comparable
{
  long orderId;
  long sequence;
  float quantity;
  DepthRow book;
  
  public OrderSortKey(long orderId) { 
    this.orderId = orderId;
  }
  
  public OrderSortKey(long orderId, long sequence, float quantity) { 
    this.orderId = orderId;
    this.sequence = sequence;
    this.quantity = quantity;
  }
  
  public int compareOrders(OrderSortKey order) 
  {
    // A null argument sorts before this key.
    if (order == null) return 1;
    // The same order ID compares equal before the sequence is checked. Different IDs with equal
    // sequences also return 0, for example sequence 5 against sequence 5.
    if (orderId == order.orderId) return 0;
    return Long.compare(sequence, order.sequence);
  }

  @Override
  public boolean equals(Object arg0)
  {
    if (arg0 == this)  return true;
    if (arg0 == null) return false;
    try {
      return orderId == ((OrderSortKey)arg0).orderId;
    }
    catch (Exception ex) {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    // Folds the 64-bit ID into an int, as Long.hashCode does, so the hash stays consistent with
    // equals.
    return (int)(orderId ^ (orderId >>> 32));
  }

  @Override
  public String toString() 
  {
    return sequence + ":" + orderId + ":" + quantity;
  }

  @Override
  public String getExchangeOrderId()
  {
    return orderId + "";
  }
  public long getSequence() { return sequence; }
  @Override
  public float getQuantity()
  {
    return quantity;
  }
  public long getOrderId() { return orderId; }
  
  public DepthRow getBook() { return book; }
  @Override
  public int compareTo(Object arg0)
  {
    return compareOrders((OrderSortKey)arg0);
  }
}
