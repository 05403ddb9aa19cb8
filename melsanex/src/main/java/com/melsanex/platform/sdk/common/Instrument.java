package com.melsanex.platform.sdk.common;

/**
 * A tradable instrument as the SDK sees it.
 */
public interface Instrument {
  /** The unique key of the instrument. */
  String getKey();

  /** The price as text, with the precision of the instrument. */
  String format(float price);

  /** The price as text, with the precision of the instrument. */
  String formatPrice(float price);
}
