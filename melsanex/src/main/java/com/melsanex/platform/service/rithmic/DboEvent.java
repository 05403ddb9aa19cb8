/*
 * Keeps every argument of one onDbo call unchanged, so that DboState.replayPending can hand it
 * back later exactly as it first arrived.
 */
package com.melsanex.platform.service.rithmic;

/**
 * An order-level depth event held back while its book or price level is being rebuilt, with the
 * arguments onDbo received.
 */
class DboEvent
{
  final int updateType, symbolId, exchangeId, qty, side, impliedSize, flags, orderCount, priority;
  final double price, prevPrice;
  final long orderKey1, orderKey2;

  /**
   * The parameters follow onDbo's own order, which replayPending matches field by field when it
   * calls onDbo again. A reordering here must be made there too, or values of the same type would
   * swap silently.
   */
  DboEvent(int updateType, int symbolId, int exchangeId, double price, double prevPrice, int qty, int side, int impliedSize, int flags, int orderCount, int priority, long orderKey1, long orderKey2)
  {
    this.updateType = updateType;
    this.symbolId = symbolId;
    this.exchangeId = exchangeId;
    this.price = price;
    this.prevPrice = prevPrice;
    this.qty = qty;
    this.side = side;
    this.impliedSize = impliedSize;
    this.flags = flags;
    this.orderCount = orderCount;
    this.priority = priority;
    this.orderKey1 = orderKey1;
    this.orderKey2 = orderKey2;
  }
}
