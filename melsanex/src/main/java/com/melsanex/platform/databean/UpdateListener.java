/*
 * One callback with no arguments, to be told that items changed.
 */
package com.melsanex.platform.databean;

/** Told that a set of items (for example the exit strategies) has changed. */
public interface UpdateListener
{
  void updated();
}
