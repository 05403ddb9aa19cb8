/*
 * Records a price level with mismatched sizes as an immutable value: its key, instrument and
 * price, and when it was first seen.
 */
package com.melsanex.platform.service.rithmic;

import com.melsanex.platform.databean.MWInstrument;

/**
 * A price level whose quoted size disagrees with the size of its orders, noted at the time it was
 * first seen so that it can be rebuilt if it stays that way.
 */
class QuoteSpoof
{
  final String key;
  final MWInstrument instrument;
  final float price;
  /**
   * The first sighting, against which the time the mismatch has lasted is measured.
   */
  final long time;

  QuoteSpoof(String key, MWInstrument instrument, float price, long time)
  {
    this.key = key;
    this.instrument = instrument;
    this.price = price;
    this.time = time;
  }
}
