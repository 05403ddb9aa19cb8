/*
 * Serves both as a live group, whose ticker list views change in place, and as its saved form.
 * toJSON writes the name, link, colours and each ticker's instrument, and fromJSON rebuilds the
 * tickers through WatchList and restores the rest. toString gives the name, so the group shows by
 * name in lists.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums.ChartLink;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A named group of tickers on a quote sheet, with the chart link its tickers follow and the colours
 * its group row is drawn in (the table's colours when it has none).
 */
public class GroupInfo
{
  private String name;
  private List<LiveTicker> tickers;
  private ChartLink link;
  private Color background, foreground;

  public GroupInfo(String name, List<LiveTicker> tickers)
  {
    this.name = name;
    // A null list becomes an empty one so that toJSON and callers can loop without a check; a
    // given list is kept itself, not copied.
    this.tickers = tickers == null ? new ArrayList<>() : tickers;
  }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  /** The group's own list: callers reorder and replace its tickers in place. */
  public List<LiveTicker> getTickers() { return tickers; }
  /**
   * Unlike the constructor, this copies the list, so later changes to the caller's list do not
   * reach the group.
   */
  public void setTickers(List<LiveTicker> tickers) { this.tickers = tickers == null ? new ArrayList<>() : new ArrayList<>(tickers); }
  public ChartLink getLink() { return link; }
  public void setLink(ChartLink link) { this.link = link; }
  public Color getBackground() { return background; }
  public Color getForeground() { return foreground; }
  /** True when the group row takes the table's colours. */
  public boolean isDefaultColors() { return background == null || foreground == null; }

  JSONObject toJSON()
  {
    JSONObject obj = new JSONObject();
    obj.put("name", name);
    if (link != null) obj.put("link", link.name());
    // Colours are saved as ARGB ints, and fromJSON rebuilds them with hasAlpha true, so
    // transparency survives the round trip.
    if (background != null) obj.put("bg", background.getRGB());
    if (foreground != null) obj.put("fg", foreground.getRGB());
    JSONArray arr = new JSONArray();
    // Null entries are skipped; each ticker is saved only by its instrument.
    for (LiveTicker t : tickers) if (t != null) arr.put(WatchList.toJSON(t.getInstrument()));
    obj.put("tickers", arr);
    return obj;
  }

  static GroupInfo fromJSON(JSONObject obj)
  {
    // A missing name reads as an empty string.
    GroupInfo g = new GroupInfo(obj.optString("name"), WatchList.tickersFromJSON(obj.optJSONArray("tickers")));
    // An unknown link name makes valueOf throw IllegalArgumentException.
    if (obj.has("link")) g.link = ChartLink.valueOf(obj.getString("link"));
    if (obj.has("bg")) g.background = new Color(obj.getInt("bg"), true);
    if (obj.has("fg")) g.foreground = new Color(obj.getInt("fg"), true);
    return g;
  }

  @Override
  public String toString() { return name; }
}
