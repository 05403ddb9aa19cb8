/*
 * A cancel flag, volatile so that a cancel on one thread is seen by the thread serving the
 * request.
 */
package com.melsanex.platform.service.srvc;

/**
 * A data request the service keeps open until it is cancelled.
 */
public class Subscription
{
  private volatile boolean cancelled = false;

  public void cancel() { cancelled = true; }
  public boolean isCancelled() { return cancelled; }
}
