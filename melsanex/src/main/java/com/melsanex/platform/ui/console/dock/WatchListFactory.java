/*
 * Saves a watch list panel as its view's JSON and rebuilds it from that JSON. Restoring looks the
 * saved name up in the watch list directory, falls back to the name
 * WatchListPanel.nextWatchListName gives, and returns null if neither matches. The view is then
 * built with the saved table columns, view type, link flag and flag filter.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.platform.common.Enums.WatchListType;
import com.melsanex.platform.databean.Flag;
import com.melsanex.platform.databean.TableConfig;
import com.melsanex.platform.databean.WatchList;
import com.melsanex.platform.databean.WatchListDirectory;
import com.melsanex.platform.ui.watchlist.WatchListView;

import org.json.JSONObject;

/**
 * Saves a watch list panel as its view's settings (list name, link, view type, flag filter and
 * table) and builds it again on the list of that name. A list that no longer exists is replaced
 * by the next list of the directory in turn; with no lists there is no panel.
 */
class WatchListFactory implements TableDockFactory
{
  @Override
  public String toJson(DockItem item)
  {
    return ((WatchListView)item.getContent()).toJSON();
  }

  @Override
  public DockItem fromJson(JSONObject obj)
  {
    WatchList wl = find(obj.optString("name", null));
    if (wl == null) wl = find(WatchListPanel.nextWatchListName());
    if (wl == null) return null;

    // Read against the list's current columns; a null result passes null columns to the view.
    TableConfig table = readTableConfig(obj.optJSONObject("table"), wl.getColumns());
    WatchListType type = WatchListType.TABLE;
    // The saved type is matched by enum name; a missing or unknown name leaves TABLE.
    for (WatchListType t : WatchListType.values())
      if (t.name().equals(obj.optString("type"))) type = t;
    WatchListView view = new WatchListView(wl, table == null ? null : table.getColumns(), type);
    // The link flag defaults to true when it was not saved.
    view.setLinked(obj.optBoolean("link", true));
    // A missing or empty filter leaves the view's flag filter untouched.
    if (!CommonUtil.isEmpty(obj.optString("filter"))) view.setFlagFilter(Flag.get(obj.optString("filter")));
    return new WatchListPanel(view);
  }

  private static WatchList find(String name)
  {
    if (name == null) return null;
    for (WatchList wl : WatchListDirectory.getWatchLists())
      if (name.equals(wl.getName())) return wl;
    return null;
  }
}
