/*
 * Extends the tick event with more public fields; the parent's fields keep their meaning, and the
 * new fields stay zero until the reader of the message sets them.
 */
package com.melsanex.platform.service;

import com.melsanex.platform.databean.LiveTicker;

/**
 * A quote message of a feed that sends the whole quote at once: beside the tick fields it carries
 * the day's volume and the previous close, and the figures the feed computes itself.
 */
public class QuoteUpdate extends TickUpdate
{
  public float midPrice, prevClose;
  public long dayVolume, tradeVolume, volumeChange, priceChange;

  public QuoteUpdate(LiveTicker ticker)
  {
    super(ticker);
  }
}
