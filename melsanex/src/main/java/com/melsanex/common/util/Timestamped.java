package com.melsanex.common.util;

/**
 * An object that starts at a point in time.
 */
public interface Timestamped {
  /** The start, in milliseconds since 1970. */
  long getStartTime();
}
