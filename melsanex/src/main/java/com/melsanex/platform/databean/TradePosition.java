package com.melsanex.platform.databean;

import java.util.ArrayList;
import java.util.List;

/** Stores a position built from trades. */
class TradePosition
{
  /**
   * Quantity comes from the first trade, which becomes the only entry in trades.
   */
  TradePosition(Trade trade)
  {
    quantity = trade.getQuantity();
    trades.add(trade);
  }
  
  float quantity;
  List trades = new ArrayList();
}
