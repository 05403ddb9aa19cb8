/*
 * Keeps a list of tickers either directly or in named groups, chosen by the type field, along with
 * its view's columns and per-ticker row formats. The ticker methods branch on the type. A plain
 * list works on tickers and a quote sheet on groups. The other collection is left alone but is
 * still written and read. toJSON and fromJSON carry all of it: columns are rebuilt from the known
 * default and custom columns, and tickers from instrument fields.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.service.AppServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.scene.paint.Color;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A named list of tickers the user watches: a plain watch list (type "W") keeps one list of
 * tickers, a quote sheet (type "Q") keeps them in named groups. It also keeps the columns its view
 * shows and the row formats the user gave single tickers. A list is written to JSON and read back
 * (toJSON, fromJSON), for export and import.
 */
public class WatchList
{
  /** The type of a plain watch list. */
  public static final String TYPE_WATCH_LIST = "W";
  /** The type of a quote sheet. */
  public static final String TYPE_QUOTE_SHEET = "Q";

  /**
   * Starts as a plain list; any type other than "Q", null included, counts as a plain list.
   */
  private String name, type = TYPE_WATCH_LIST;
  private List<LiveTicker> tickers = new ArrayList<>();
  private final List<GroupInfo> groups = new ArrayList<>();
  private List<TableColumnInfo> columns = new ArrayList<>();
  /**
   * Keyed by formatKey of the ticker.
   */
  private final Map<String, RowFormat> formats = new ConcurrentHashMap<>();

  public String getName() { return name; }
  /**
   * Names that CommonUtil.isEmpty accepts are kept as given; others are trimmed.
   */
  public void setName(String name) { this.name = CommonUtil.isEmpty(name) ? name : name.trim(); }
  public void setType(String type) { this.type = type; }
  public boolean isQuoteSheet() { return TYPE_QUOTE_SHEET.equals(type); }
  public boolean isWatchList() { return !isQuoteSheet(); }

  /** The list's own tickers (of a plain list); the caller may change it and set it back. */
  public List<LiveTicker> getTickers() { return tickers; }
  /**
   * The raw List type takes any element type; null gives an empty list, anything else a new
   * ArrayList of the elements.
   */
  public void setTickers(List tickers) { this.tickers = tickers == null ? new ArrayList<>() : new ArrayList<>(tickers); }

  /** The quote sheet's groups, in order; callers add, remove and move groups in this list. */
  public List<GroupInfo> getGroups() { return groups; }
  public void addGroup(GroupInfo group) { if (group != null) groups.add(group); }

  /** The group with the name, or null. */
  public GroupInfo getGroup(String name)
  {
    for (GroupInfo g : groups) if (CommonUtil.isEqual(g.getName(), name)) return g;
    return null;
  }

  /** Every ticker the list shows: of a quote sheet those of all its groups, each once. */
  public List<LiveTicker> getActiveTickers()
  {
    // A plain list returns a new list, so callers who change it do not change the tickers.
    if (!isQuoteSheet()) return new ArrayList<>(tickers);
    List<LiveTicker> list = new ArrayList<>();
    // contains keeps only the first of equal tickers across groups; null entries are skipped.
    for (GroupInfo g : groups)
      for (LiveTicker t : g.getTickers()) if (t != null && !list.contains(t)) list.add(t);
    return list;
  }

  /** Adds the tickers not yet in the list; on a quote sheet to its first group (made when missing). */
  public void addTickers(List<LiveTicker> list)
  {
    // With no groups the name passed on is null, and the method below then makes a group named
    // with the empty string.
    if (!isQuoteSheet()) addTo(tickers, list);
    else addTickers(list, groups.isEmpty() ? null : groups.get(0).getName());
  }

  /** Adds the tickers not yet in the group with the name, which is made when missing. */
  public void addTickers(List<LiveTicker> list, String group)
  {
    if (!isQuoteSheet())
    {
      addTo(tickers, list);
      return;
    }
    GroupInfo g = getGroup(group);
    if (g == null)
    {
      // A null name becomes the empty string, so the new group always has a name.
      g = new GroupInfo(group == null ? "" : group, new ArrayList<>());
      groups.add(g);
    }
    addTo(g.getTickers(), list);
  }

  private static void addTo(List<LiveTicker> target, List<LiveTicker> list)
  {
    // Skips nulls and tickers already in the target, including repeats within list itself, since
    // each ticker is added before the next one is checked.
    for (LiveTicker t : list) if (t != null && !target.contains(t)) target.add(t);
  }

  /** Removes the ticker from the list and from every group. */
  public void removeTicker(LiveTicker ticker)
  {
    // Removes from both collections whatever the type; remove drops the first equal entry, and
    // addTo keeps entries single.
    tickers.remove(ticker);
    for (GroupInfo g : groups) g.getTickers().remove(ticker);
  }

  public void removeTickers(List list)
  {
    // Each element is cast to LiveTicker, so an element of another type throws ClassCastException.
    for (Object t : list) removeTicker((LiveTicker)t);
  }

  /** The columns the list's view shows; the view adds missing columns to this list in place. */
  public List<TableColumnInfo> getColumns() { return columns; }
  /**
   * Stores a new list of the given columns; null gives an empty list.
   */
  public void updateColumns(List<TableColumnInfo> cols) { columns = cols == null ? new ArrayList<>() : new ArrayList<>(cols); }

  /** Row formats are kept by the symbol, with ":" and the exchange symbol when there is one. */
  private static String formatKey(Ticker ticker)
  {
    // Example: symbol ABC with exchange symbol X gives ABC:X; with a blank exchange symbol the key
    // is just ABC.
    String key = ticker.getSymbol();
    if (!CommonUtil.isBlank(ticker.getExchangeSymbol())) key += ":" + ticker.getExchangeSymbol();
    return key;
  }

  /** The row format the user gave the ticker, or null. */
  public RowFormat getFormat(Ticker ticker) { return ticker == null ? null : formats.get(formatKey(ticker)); }

  /** Gives the ticker the row format; null removes its format. */
  public void setFormat(Ticker ticker, RowFormat format)
  {
    if (format == null) formats.remove(formatKey(ticker));
    else formats.put(formatKey(ticker), format);
  }

  // JSON

  public String toJSON()
  {
    JSONObject obj = new JSONObject();
    obj.put("name", name);
    obj.put("type", type);
    JSONArray arr = new JSONArray();
    // Null tickers are skipped; each ticker is written as its instrument so that tickersFromJSON
    // can rebuild it.
    for (LiveTicker t : tickers) if (t != null) arr.put(toJSON(t.getInstrument()));
    obj.put("tickers", arr);
    arr = new JSONArray();
    for (GroupInfo g : groups) arr.put(g.toJSON());
    obj.put("groups", arr);
    arr = new JSONArray();
    // Only the property, width and visibility are kept; fromJSON finds the rest of the column
    // again by its property.
    for (TableColumnInfo c : columns)
      arr.put(new JSONObject().put("property", c.getProperty()).put("width", c.getWidth()).put("visible", c.isVisible()));
    obj.put("columns", arr);
    arr = new JSONArray();
    for (RowFormat f : formats.values())
    {
      // A format is written under its own key, and fromJSON stores it back under that key.
      JSONObject fo = new JSONObject().put("key", f.getKey()).put("stripe", f.isStripe());
      // Colors are written as Color.toString text, which Color.web reads back.
      if (f.getBackground() != null) fo.put("bg", f.getBackground().toString());
      if (f.getForeground() != null) fo.put("fg", f.getForeground().toString());
      arr.put(fo);
    }
    obj.put("formats", arr);
    // Indented by two spaces.
    return obj.toString(2);
  }

  public static WatchList fromJSON(JSONObject obj)
  {
    WatchList wl = new WatchList();
    // A missing name stays null, and a missing type gives a plain list.
    wl.name = obj.optString("name", null);
    wl.type = obj.optString("type", TYPE_WATCH_LIST);
    wl.tickers = tickersFromJSON(obj.optJSONArray("tickers"));
    JSONArray arr = obj.optJSONArray("groups");
    for (int i = 0; arr != null && i < arr.length(); i++) wl.groups.add(GroupInfo.fromJSON(arr.getJSONObject(i)));
    arr = obj.optJSONArray("columns");
    for (int i = 0; arr != null && i < arr.length(); i++)
    {
      JSONObject co = arr.getJSONObject(i);
      // Columns whose property matches no default or custom column are dropped; the width falls
      // back to the column's own and visibility to true.
      TableColumnInfo col = findColumn(co.optString("property"));
      if (col == null) continue;
      col.setWidth(co.optInt("width", col.getWidth()));
      col.setVisible(co.optBoolean("visible", true));
      wl.columns.add(col);
    }
    arr = obj.optJSONArray("formats");
    for (int i = 0; arr != null && i < arr.length(); i++)
    {
      JSONObject fo = arr.getJSONObject(i);
      RowFormat f = new RowFormat(fo.optString("key"));
      // Stripe defaults to true; colors are set only when present.
      f.setStripe(fo.optBoolean("stripe", true));
      if (fo.has("bg")) f.setBackground(Color.web(fo.getString("bg")));
      if (fo.has("fg")) f.setForeground(Color.web(fo.getString("fg")));
      wl.formats.put(f.getKey(), f);
    }
    return wl;
  }

  /** A copy of the standard or custom column shown under the property, or null when none is. */
  private static TableColumnInfo findColumn(String property)
  {
    // Default columns are searched first, so a custom column whose id is also a default property
    // is never reached.
    for (Object o : AppServices.getDefaultColumns())
      if (((TableColumnInfo)o).hasProperty(property)) return ((TableColumnInfo)o).clone();
    CustomColumn cc = CustomColumn.findById(property);
    return cc == null ? null : cc.toTableColumn();
  }

  /** The instrument as JSON: what it takes to make it again and find its source. */
  static JSONObject toJSON(MWInstrument inst)
  {
    JSONObject obj = new JSONObject();
    obj.put("symbol", inst.getSymbol());
    // Type and source type are written by enum name and read back with valueOf, which throws on an
    // unknown name.
    if (inst.getType() != null) obj.put("type", inst.getType().name());
    obj.put("exchange", inst.getExchange());
    obj.put("currency", inst.getCurrency());
    if (inst.getSource() != null)
    {
      // The source type is written only along with a source.
      obj.put("sourceId", inst.getSource().getId());
      if (inst.getSourceType() != null) obj.put("sourceType", inst.getSourceType().name());
    }
    return obj;
  }

  /** The tickers of the instruments the array holds, each registered instrument used as it is. */
  static List<LiveTicker> tickersFromJSON(JSONArray arr)
  {
    List<LiveTicker> list = new ArrayList<>();
    for (int i = 0; arr != null && i < arr.length(); i++)
    {
      JSONObject o = arr.getJSONObject(i);
      // A missing exchange or currency becomes null; a missing symbol becomes the empty string
      // from optString.
      MWInstrument inst = new MWInstrument(o.optString("symbol"), o.has("type") ? InstrumentType.valueOf(o.getString("type")) : null,
        o.optString("exchange", null), o.optString("currency", null));
      if (o.has("sourceId"))
        inst.setSource(ConnectionID.get(o.getString("sourceId"), o.getString("sourceId"), o.has("sourceType") ? ServiceType.valueOf(o.getString("sourceType")) : null));
      list.add(LiveTicker.get(MWInstrument.create(inst)));
    }
    return list;
  }

  /**
   * The name alone, which may be null.
   */
  @Override
  public String toString() { return name; }
}
