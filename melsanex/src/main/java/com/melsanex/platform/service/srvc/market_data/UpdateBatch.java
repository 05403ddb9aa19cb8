/*
 * Groups order-level depth changes for one symbol and applies them to a ticker in the order they
 * were added.
 */
package com.melsanex.platform.service.srvc.market_data;

import com.melsanex.platform.databean.LiveTicker;

import java.util.ArrayList;
import java.util.List;

public class UpdateBatch extends MarketUpdate
{
  /**
   * This value is given at construction and is kept separately from the number of updates added.
   */
  private int count;
  private List updates = new ArrayList();

  public UpdateBatch(String symbol, int count)
  {
    super(symbol);
    this.count = count;
  }

  public int getCount() { return count; }

  public void addUpdate(DBOUpdate update)
  {
    updates.add(update);
  }

  @Override
  public void applyTo(LiveTicker ticker)
  {
    for (DBOUpdate u : (List<DBOUpdate>) updates)
      u.applyTo(ticker);
  }
}
