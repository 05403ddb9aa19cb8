/*
 * Returns an order's exchange id and its quantity as a float.
 */
package com.melsanex.platform.sdk.common;

/**
 * One order queued at a price level of the depth of market (market by order).
 */
public interface DOMOrder {
  String getExchangeOrderId();

  float getQuantity();
}
