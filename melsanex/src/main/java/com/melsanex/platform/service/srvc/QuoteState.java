/*
 * Plain holder of one instrument's latest quote, with public fields that start at zero and are
 * read and written without locking.
 */
package com.melsanex.platform.service.srvc;

/**
 * The last bid and ask a service saw for an instrument, kept apart from the ticker so that trades
 * can be compared with the quote in force when they happened.
 */
public class QuoteState
{
  public float bidPrice;
  public float askPrice;
  public long bidSize;
  public long askSize;
}
