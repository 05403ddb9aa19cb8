/*
 * Adapts an MWInstrument to the SDK's Instrument interface by forwarding the key and price
 * formatting to it, with format and formatPrice giving the same text.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.sdk.common.Instrument;

/**
 * The instrument a depth of market is shown for, as the SDK sees it: its key and its prices
 * formatted to its tick.
 */
public class CrossTicker implements Instrument
{
  /**
   * The wrapped instrument is also handed back by getInstrument for callers that need more than
   * the SDK view.
   */
  private final MWInstrument instrument;

  public CrossTicker(MWInstrument instrument)
  {
    this.instrument = instrument;
  }

  public MWInstrument getInstrument() { return instrument; }

  @Override
  public String getKey() { return instrument.getKey(); }

  @Override
  public String format(float price) { return instrument.formatPrice(price); }

  @Override
  public String formatPrice(float price) { return instrument.formatPrice(price); }
}
