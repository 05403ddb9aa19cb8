// Stand-in for FXCM's API: the FIX subscription request types; not the real API.
package com.fxcm.fix;

/**
 * Values of the FIX field SubscriptionRequestType (263).
 */
public final class SubscriptionRequestTypeFactory {
  /** One snapshot, no updates. */
  public static final char SNAPSHOT = '0';

  private SubscriptionRequestTypeFactory() {
  }
}
