/*
 * Holds one value written by set and read by get; being volatile, each read sees the latest write
 * from any thread.
 */
package com.melsanex.common.util;

/**
 * Carries the result of a piece of work out of the lambda that computes it. get() gives null
 * while nothing was set, as when the work was skipped.
 */
public class ResultHolder {
  private volatile Object result;

  public void set(Object result) {
    this.result = result;
  }

  public Object get() {
    return result;
  }
}
