/*
 * A read-only view of one bar: prices and span come from getters and the bar size from getBarSize.
 * Ordering comes from the raw Comparable, so each implementation defines the ordering.
 */
package com.melsanex.platform.sdk.common;

/**
 * A price bar: its time span and its open, high, low and close prices. Bars are ordered by their
 * start time.
 */
public interface Bar extends Comparable {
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
