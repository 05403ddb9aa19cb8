/*
 * Callback interface whose methods default to doing nothing, so a listener overrides only the
 * events it needs.
 */
package com.melsanex.platform.databean;

/** Told when the items of a directory change, or when a watch list in it changes. */
public interface DirectoryListener
{
  default void updated() {}

  default void watchListChanged(WatchList wl) {}
}
