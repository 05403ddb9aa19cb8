/*
 * Holds a strategy's display name and a cancellation flag. The flag is volatile, so a cancel made
 * on one thread is seen by another thread reading isCancelled.
 */
package com.melsanex.platform.databean.ofa;

/**
 * An order flow strategy, shown as a row of the strategy table until it is done or cancelled.
 */
public class OfaStrategy
{
  private final String name;
  private volatile boolean cancelled;

  public OfaStrategy(String name)
  {
    this.name = name;
  }

  public boolean isCancelled() { return cancelled; }

  /** Marks the strategy cancelled; the window holding it no longer counts it as running. */
  public void cancel()
  {
    cancelled = true;
  }

  @Override
  public String toString() { return name; }
}
