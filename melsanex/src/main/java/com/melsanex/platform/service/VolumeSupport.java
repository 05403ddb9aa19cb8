/*
 * Answers whether a study can count on trade volume. When an instrument is given, its type
 * decides; when none is given, the set of connected services decides.
 */
package com.melsanex.platform.service;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.databean.MWInstrument;

/**
 * Tells whether trade volume is known for an instrument, which volume-weighted studies need.
 */
public class VolumeSupport
{
  /**
   * Forex pairs trade off exchange and carry no volume. For no instrument, the connected
   * services are asked: volume is known unless forex is all they offer.
   */
  public static boolean hasVolume(MWInstrument instr)
  {
    // Only CASH is treated as lacking volume, so every other type returns true, and so does an
    // instrument whose type is null.
    if (instr != null) return instr.getType() != InstrumentType.CASH;
    // Example: with forex connected and nothing else, this is false || false || false || false,
    // which is false; with no forex at all it is true.
    return !AppServices.hasForex() || AppServices.hasFutures() || AppServices.hasStocks() || AppServices.hasCrypto();
  }
}
