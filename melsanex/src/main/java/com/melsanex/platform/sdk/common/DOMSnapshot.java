package com.melsanex.platform.sdk.common;

/**
 * The depth of market as it stood at one time.
 */
public interface DOMSnapshot {
  /** Epoch milliseconds at which the snapshot was taken. */
  long getTime();
}
