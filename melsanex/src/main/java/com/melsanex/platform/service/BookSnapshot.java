/*
 * Freezes a book as four parallel arrays, where index 0 is the best level and bidPrices[i] goes
 * with bidSizes[i]; the arrays are held as passed, so callers must not change them afterwards.
 */
package com.melsanex.platform.service;

import com.melsanex.platform.sdk.common.DOMSnapshot;

/**
 * The prices and sizes of a book's levels at one moment, best level first, kept for replay.
 */
class BookSnapshot implements DOMSnapshot
{
  private final long time;
  final float[] bidPrices, bidSizes, askPrices, askSizes;

  BookSnapshot(long time, float[] bidPrices, float[] bidSizes, float[] askPrices, float[] askSizes)
  {
    this.time = time;
    this.bidPrices = bidPrices;
    this.bidSizes = bidSizes;
    this.askPrices = askPrices;
    this.askSizes = askSizes;
  }

  @Override
  public long getTime() { return time; }
}
