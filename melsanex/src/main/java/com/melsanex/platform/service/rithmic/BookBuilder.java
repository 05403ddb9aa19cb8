/*
 * Carries one full depth snapshot to ServiceBase.processBook as a plain holder with public fields,
 * which the caller fills after construction. Each side has parallel arrays of prices, sizes and
 * order counts, with a count field beside them.
 */
package com.melsanex.platform.service.rithmic;

import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.service.srvc.ServiceBase;

/**
 * A whole book snapshot for a ticker, best level first on each side, with the order count of each
 * level; ServiceBase.processBook makes it the ticker's quote book. updateBidAsk also sets the
 * ticker's best bid and ask from it.
 */
public class BookBuilder
{
  /**
   * Only service and ticker are fixed at construction; the arrays and counts stay null or zero
   * until they are assigned.
   */
  public final ServiceBase service;
  public final LiveTicker ticker;
  public int bidCount, askCount;
  public float[] bidPrices, bidSizes, askPrices, askSizes;
  public int[] bidOrders, askOrders;
  public boolean updateBidAsk;

  public BookBuilder(ServiceBase service, LiveTicker ticker)
  {
    this.service = service;
    this.ticker = ticker;
  }
}
