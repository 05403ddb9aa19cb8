/*
 * A plain mutable holder whose public fields a feed fills before the update is applied. Only the
 * ticker is fixed at construction, and every number starts at zero, the not-sent value.
 */
package com.melsanex.platform.service;

import com.melsanex.platform.databean.LiveTicker;

/**
 * One feed event for a ticker: the quote and session figures it carries, and the trade when
 * trade is set. A price or size of 0 was not sent and leaves the ticker's value as it is.
 * askTick gives the trade's side when the feed reported it, null otherwise.
 */
public class TickUpdate
{
  public final LiveTicker ticker;
  public float bidPrice, askPrice, lastPrice, openPrice, highPrice, lowPrice, closePrice, vwap;
  public long bidSize, askSize, lastSize, tradeSize, volume, totalVolume, sequence;
  public int openInterest;
  /** The time of the trade in epoch milliseconds; 0 when the feed gave none. */
  public long time;
  public boolean trade;
  /**
   * Boxed so that null can mean the side is unknown.
   */
  public Boolean askTick;

  public TickUpdate(LiveTicker ticker)
  {
    this.ticker = ticker;
  }
}
