/*
 * Runs over the ticker instrument's limit orders and asks the order directory for a queue estimate
 * for each one that has none yet.
 */
package com.melsanex.platform.databean;

import java.util.List;

/**
 * Estimates again where each working limit order of an instrument stands in the queue at its
 * price, from the ticker's depth book. Run a little after the book changes.
 */
public class QueuePositionTask implements Runnable
{
  private final LiveTicker ticker;

  public QueuePositionTask(LiveTicker ticker)
  {
    this.ticker = ticker;
  }

  @Override
  public void run()
  {
    // Only orders whose estimate is below zero are passed on; an order whose estimate is zero or
    // more keeps it.
    for (MWOrder order : (List<MWOrder>)OrderDirectory.findLimitOrders(ticker.getInstrument()))
      if (order.getEstPositionInQueue() < 0)
        OrderDirectory.setEstPositionInQueue(order);
  }
}
