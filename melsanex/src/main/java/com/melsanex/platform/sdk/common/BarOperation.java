/*
 * Implementations receive bars through onBar, one call per bar.
 */
package com.melsanex.platform.sdk.common;

/**
 * One step of a chain that processes bars as they are loaded; each step passes the bars on to the
 * next one.
 */
public interface BarOperation {
  void onBar(Bar bar);
}
