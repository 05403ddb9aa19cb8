/*
 * Callbacks for watch lists being added, having their symbols changed, or having their settings
 * changed.
 */
package listener;

import com.melsanex.platform.databean.WatchList;

/**
 * Hears the watch lists that WatchListDirectory keeps. Each event does nothing unless the listener
 * overrides it, so a listener takes only the events it follows.
 */
public interface WatchListListener
{
  /**
   * A new list comes only here; it does not also reach onWatchListUpdated or onWatchListChanged.
   */
  default void onWatchListAdded(WatchList watchList) {}

  /**
   * The list's symbols changed.
   */
  default void onWatchListUpdated(WatchList watchList) {}

  /**
   * The list's settings (name, columns) changed.
   */
  default void onWatchListChanged(WatchList watchList) {}
}
