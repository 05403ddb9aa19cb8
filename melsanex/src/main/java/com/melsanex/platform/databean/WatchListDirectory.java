/*
 * Keeps one process-wide registry of watch lists, plus two listener sets, all in static
 * copy-on-write lists. A listener may add or remove itself during a notification, because each
 * loop walks a snapshot of the list. load() fills the registry from the watchlists file without
 * telling anyone, while register() adds a single list and tells the panels. update() goes to the
 * views first and then the panels; updateInline() skips the views. save() writes every registered
 * list back to the same file.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import listener.WatchListListener;

import org.json.JSONArray;

/**
 * The user's watch lists and quote sheets. Panels (WatchListListener) hear of lists added and
 * changed; views (DirectoryListener) hear when a list's content changed and rebuild. A change a
 * view made itself (updateInline) is not sent back to the views. The lists are kept in the
 * workspace's watchlists file (save, load), which the layout's watch list panels name them from.
 */
public class WatchListDirectory
{
  private static final List<WatchList> watchLists = new CopyOnWriteArrayList<>();
  private static final List<WatchListListener> listeners = new CopyOnWriteArrayList<>();
  private static final List<DirectoryListener> viewListeners = new CopyOnWriteArrayList<>();

  /**
   * Returns a copy, so callers that change the returned list never change the registry.
   */
  public static List<WatchList> getWatchLists() { return new ArrayList<>(watchLists); }

  /** The names of all lists, in order. */
  public static List<String> getNames()
  {
    List<String> names = new ArrayList<>();
    for (WatchList wl : watchLists) names.add(wl.getName());
    return names;
  }

  /** Adds the list, once, and tells the panels. */
  public static void register(WatchList wl)
  {
    // Duplicates are found by contains(), which uses equals; registering the same list again is
    // ignored, and no panel hears of it a second time.
    if (wl == null || watchLists.contains(wl)) return;
    watchLists.add(wl);
    for (WatchListListener l : listeners) l.onWatchListAdded(wl);
  }

  /** The list's tickers or groups changed: the views rebuild, the panels update. */
  public static void update(WatchList wl)
  {
    // Views rebuild first; each panel then gets onWatchListUpdated followed by onWatchListChanged,
    // in that order.
    for (DirectoryListener l : viewListeners) l.watchListChanged(wl);
    for (WatchListListener l : listeners)
    {
      l.onWatchListUpdated(wl);
      l.onWatchListChanged(wl);
    }
  }

  /** The list was changed in its view, which shows it already; only the panels are told. */
  public static void updateInline(WatchList wl)
  {
    for (WatchListListener l : listeners) l.onWatchListChanged(wl);
  }

  /** Writes every list to the workspace's watchlists file. */
  public static void save()
  {
    List<String> list = new ArrayList<>();
    for (WatchList wl : watchLists) list.add(wl.toJSON());
    // Each toJSON result is joined with commas inside brackets to form a JSON array, so load() can
    // read it back with getJSONObject. With no lists, the file holds an empty array.
    CommonUtil.writeFile(Workspace.findFile("watchlists"), "[" + String.join(",", list) + "]");
  }

  /** Replaces the lists by those the workspace's watchlists file holds, when there is one. */
  public static void load()
  {
    File f = Workspace.findFile("watchlists");
    if (!f.exists()) return;
    JSONArray arr = new JSONArray(CommonUtil.readFile(f));
    // The registry is cleared only after the JSONArray has been built, so text that fails to parse
    // throws and leaves the current lists in place. Loaded lists are not checked for duplicates,
    // and no listener is told of them.
    watchLists.clear();
    for (int i = 0; i < arr.length(); i++) watchLists.add(WatchList.fromJSON(arr.getJSONObject(i)));
  }

  /**
   * Null and already-added listeners are ignored, so each listener is called at most once per
   * event.
   */
  public static void addListener(WatchListListener l) { if (l != null && !listeners.contains(l)) listeners.add(l); }
  public static void removeListener(WatchListListener l) { listeners.remove(l); }
  public static void addListener(DirectoryListener l) { if (l != null && !viewListeners.contains(l)) viewListeners.add(l); }
  public static void removeListener(DirectoryListener l) { viewListeners.remove(l); }
}
