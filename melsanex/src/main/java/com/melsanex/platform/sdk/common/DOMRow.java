package com.melsanex.platform.sdk.common;

/**
 * One price level of the depth of market.
 */
public interface DOMRow {
  float getPrice();

  /** The quantity offered at the price. */
  float getSize();
}
