/*
 * A rate limiter whose check is synchronized, so a sleeping caller holds the lock and the other
 * callers wait behind it.
 */
package com.melsanex.platform.service.srvc;

/**
 * Limits calls to a number per time window: each check() counts one call, and once batch calls
 * were made within the window of limit milliseconds the caller sleeps until the window ends.
 */
public class Throttle
{
  private final long limit;
  private final int batch;
  private long windowStart = 0;
  private int count = 0;

  public Throttle(int limit, int batch)
  {
    this.limit = limit;
    this.batch = Math.max(1, batch);
  }

  public synchronized void check()
  {
    long now = System.currentTimeMillis();
    if (now - windowStart >= limit) { windowStart = now; count = 0; }
    if (count >= batch)
    {
      // With limit 1000 and batch 5, a sixth call 400 ms into the window sleeps 600 ms, then opens
      // a new window that counts itself.
      long wait = windowStart + limit - now;
      try { if (wait > 0) Thread.sleep(wait); }
      catch (InterruptedException e) { Thread.currentThread().interrupt(); }
      windowStart = System.currentTimeMillis();
      count = 0;
    }
    count++;
  }
}
