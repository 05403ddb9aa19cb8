package com.melsanex.platform.sdk.common;

/**
 * A price bar: its time span and its open, high, low and close prices.
 */
public interface Bar {
  /** Epoch milliseconds at which the bar starts. */
  long getStartTime();

  /** Epoch milliseconds at which the bar ends. */
  long getEndTime();

  float getOpen();

  float getHigh();

  float getLow();

  float getClose();

  BarSize getBarSize();
}
