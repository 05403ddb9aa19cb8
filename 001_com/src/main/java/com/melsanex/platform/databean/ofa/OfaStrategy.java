package com.melsanex.platform.databean.ofa;

import java.util.concurrent.Future;

/**
 * An order flow strategy running in the background, shown as a row of the strategy table until it
 * is done. Cancelling stops its task; a strategy that has not started yet never runs.
 */
public class OfaStrategy
{
  private final String name;
  private volatile Future<?> task;
  private volatile boolean cancelled;

  public OfaStrategy(String name)
  {
    this.name = name;
  }

  /** Hands in the task that runs the strategy; a strategy cancelled before stops it at once. */
  public void setTask(Future<?> task)
  {
    this.task = task;
    if (cancelled) task.cancel(true);
  }

  public boolean isCancelled() { return cancelled; }

  /** Stops the strategy: its task is interrupted, or is never started. */
  public void cancel()
  {
    cancelled = true;
    Future<?> t = task;
    if (t != null) t.cancel(true);
  }

  @Override
  public String toString() { return name; }
}
