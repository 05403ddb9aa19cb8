package com.melsanex.platform.ui.component;

/**
 * Told how far a long task has come: the total amount of work, each step done with its message,
 * and the end. Tasks call it from their own thread.
 */
public interface ProgressReporter
{
  /** The amount of work the task has to do. */
  void setTotal(int total);

  /** A step of the given amount of work is done; the message says what the task is doing now. */
  void advance(String message, int amount);

  /** The task has finished. */
  void done();
}
