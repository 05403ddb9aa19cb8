/*
 * Implementations list their pairs in getNVPs and inherit toJSON, which joins them with
 * nvp(String[]). Every typed nvp call ends in the private jsonValue, which picks an encoding by
 * the value's runtime type and recurses into arrays, collections and maps. An empty string means
 * nothing to write and is dropped when pairs are joined. Reading goes the other way through
 * fromJSON, with parseBarSize, readBarSize and readTableConfig handling the encodings that are not
 * plain JSON.
 */
package com.melsanex.platform.common;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.TableConfig;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums.BarSizeType;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * Settings written as JSON from name-value pairs: each nvp call returns one pair as text
 * ("name":value), nvp(String[]) joins pairs into an object, and toJSON joins the pairs of getNVPs.
 * Values are written by their type: text, numbers and booleans as JSON, enums by name, colours as
 * #aarrggbb, bar sizes as "TYPE:interval" (LINEAR:30), a table as its state (its columns in their
 * order with width and visibility, and the column it is sorted on), lists and maps as arrays and
 * objects (a list item that is the text of an object, as nvp(String[]) returns, stays that object),
 * and any other object that has a toJSON method as what that returns.
 */
public interface SettingsProvider {

  /** The pairs that toJSON writes; none unless the implementing class lists them. */
  default List getNVPs() {
    return new ArrayList();
  }

  /** Reads back the pairs that toJSON wrote; nothing unless the implementing class reads them. */
  default void fromJSON(JSONObject json) {
  }

  default String toJSON() {
    // The list must hold pair strings; a non-String item makes toArray throw ArrayStoreException.
    return nvp((String[])((List<String>)getNVPs()).toArray(new String[0]));
  }

  /** Nothing is written for a null value, so readers find the name absent. */
  default String nvp(String name, Object value) {
    if (value == null) return "";
    // For the name size and the value 5 this gives "size":5, with the name quoted and escaped by
    // JSONObject.quote.
    return JSONObject.quote(name) + ":" + jsonValue(value);
  }

  /** Nothing is written when the value is the default. */
  default String nvp(String name, Object value, Object def) {
    // Objects.equals treats two nulls as equal, and a null value writes nothing in either case.
    return Objects.equals(value, def) ? "" : nvp(name, value);
  }

  /** The pairs joined into one object; empty pairs are left out. */
  default String nvp(String[] pairs) {
    StringBuilder sb = new StringBuilder("{");
    for (String p : pairs) {
      if (p == null || p.isEmpty()) continue;
      // A comma is added only once something is in the object, so the pairs "a":1, an empty string
      // and "b":2 join to {"a":1,"b":2}.
      if (sb.length() > 1) sb.append(',');
      sb.append(p);
    }
    return sb.append('}').toString();
  }

  /** A pair whose value is an object written by nvp(String[]); other text is written as a string. */
  default String nvpGroup(String name, String json) {
    if (json == null || json.isEmpty()) return "";
    // Text starting with { or [ is inserted as it is; any other text is quoted, so it stays a
    // single string value.
    return JSONObject.quote(name) + ":" + (json.startsWith("{") || json.startsWith("[") ? json : JSONObject.quote(json));
  }

  default String stringNvp(String name, String value) {
    return nvp(name, value);
  }

  default String listNvp(String name, List list) {
    return nvp(name, list);
  }

  default String mapNvp(String name, Map map) {
    return nvp(name, map);
  }

  /** The map as an object. */
  default String mapNvp(Map map) {
    return jsonValue(map);
  }

  /** The JSON text of a value; see the class comment. */
  private String jsonValue(Object v) {
    if (v == null) return "null";
    if (v instanceof String) return JSONObject.quote((String)v);
    if (v instanceof Number || v instanceof Boolean) return JSONObject.valueToString(v);
    if (v instanceof Enum) return JSONObject.quote(((Enum)v).name());
    if (v instanceof JSONObject || v instanceof org.json.JSONArray) return v.toString();
    // getRGB includes alpha, so opaque red is written as #ffff0000.
    if (v instanceof java.awt.Color) return JSONObject.quote(String.format("#%08x", ((java.awt.Color)v).getRGB()));
    if (v instanceof BarSize) return JSONObject.quote(((BarSize)v).toKey());
    if (v instanceof TableView) return serialize((TableView)v);
    if (v instanceof javafx.geometry.Dimension2D)
      return "{\"width\":" + ((javafx.geometry.Dimension2D)v).getWidth() + ",\"height\":" + ((javafx.geometry.Dimension2D)v).getHeight() + "}";
    if (v instanceof Object[]) return jsonValue(java.util.Arrays.asList((Object[])v));
    if (v instanceof Collection) {
      StringBuilder sb = new StringBuilder("[");
      // An item that is already an object's text (from nvp(String[])) is written as that object.
      for (Object o : (Collection)v)
        sb.append(sb.length() > 1 ? "," : "").append(o instanceof String && ((String)o).startsWith("{") ? (String)o : jsonValue(o));
      return sb.append(']').toString();
    }
    if (v instanceof Map) {
      StringBuilder sb = new StringBuilder("{");
      for (Map.Entry e : ((Map<?, ?>)v).entrySet())
        if (e.getValue() != null)
          sb.append(sb.length() > 1 ? "," : "").append(nvp(String.valueOf(e.getKey()), e.getValue()));
      return sb.append('}').toString();
    }
    // The last resort is a public toJSON method: a String result is inserted as it is, and any
    // other result is encoded again. Without the method, the object's toString is quoted; any
    // other failure of the call becomes an IllegalStateException naming the class.
    try {
      Method m = v.getClass().getMethod("toJSON");
      Object json = m.invoke(v);
      if (json instanceof String) return (String)json;
      return jsonValue(json);
    }
    catch (NoSuchMethodException e) {
      return JSONObject.quote(v.toString());
    }
    catch (Exception e) {
      throw new IllegalStateException("SettingsProvider::jsonValue() " + v.getClass().getName(), e);
    }
  }

  /**
   * A bar size written by nvp(String, BarSize), or in the older TYPE:interval form; null for an
   * empty or unreadable text.
   */
  static BarSize parseBarSize(String s) {
    // Text needs a colon or a comma to be tried at all. A comma sends it to BarSize.fromKey.
    // Otherwise it is split at the first colon: the part before names a BarSizeType constant and
    // the trimmed part after is the interval, so TYPE:30 gives 30. An unknown type or a non-number
    // falls into the catch and gives null.
    if (s == null || s.indexOf(':') < 0 && s.indexOf(',') < 0) return null;
    try {
      if (s.indexOf(',') >= 0) return BarSize.fromKey(s);
      int i = s.indexOf(':');
      return BarSize.getBarSize(BarSizeType.valueOf(s.substring(0, i)), Integer.parseInt(s.substring(i + 1).trim()));
    }
    catch (Exception e) {
      return null;
    }
  }

  default BarSize readBarSize(JSONObject json, String name) {
    // An absent name, an explicit JSON null and a null object all give null.
    return json == null || !json.has(name) || json.isNull(name) ? null : parseBarSize(json.optString(name));
  }

  /** The state of the table as a JSON object. */
  default String serialize(TableView table) {
    JSONArray cols = new JSONArray();
    for (Object o : table.getColumns()) {
      TableColumn col = (TableColumn)o;
      // Columns without TableColumnInfo user data are not saved, so nothing of them can be
      // restored.
      if (!(col.getUserData() instanceof TableColumnInfo)) continue;
      JSONObject c = new JSONObject();
      c.put("id", ((TableColumnInfo)col.getUserData()).getProperty());
      c.put("width", (int)col.getWidth());
      c.put("visible", col.isVisible());
      cols.put(c);
    }
    JSONObject json = new JSONObject();
    json.put("columns", cols);
    if (!table.getSortOrder().isEmpty()) {
      // Only the first sort column is kept, together with its direction.
      TableColumn sorted = (TableColumn)table.getSortOrder().get(0);
      if (sorted.getUserData() instanceof TableColumnInfo) {
        json.put("sortColumn", ((TableColumnInfo)sorted.getUserData()).getProperty());
        json.put("ascending", sorted.getSortType() == TableColumn.SortType.ASCENDING);
      }
    }
    return json.toString();
  }

  /** The table's state as a name-value pair; none for a table the panel doesn't have. */
  default String tableToJson(String name, TableView table) {
    // The null is then dropped by nvp(String[]), like an empty pair.
    if (table == null) return null;
    return JSONObject.quote(name) + ":" + serialize(table);
  }

  /**
   * The table layout that serialize wrote, built from the known columns; null when nothing was
   * saved. Saved columns that are no longer known are left out.
   */
  default TableConfig readTableConfig(JSONObject json, List knownColumns) {
    if (json == null || !json.has("columns")) return null;
    List<TableColumnInfo> cols = new ArrayList<>();
    JSONArray arr = json.getJSONArray("columns");
    for (int i = 0; i < arr.length(); i++) {
      JSONObject c = arr.getJSONObject(i);
      TableColumnInfo known = null;
      for (TableColumnInfo tc : (List<TableColumnInfo>)knownColumns) {
        // Each saved id is matched against the known columns with hasProperty, and the first match
        // wins. The result follows the saved order, not the order of the known list.
        if (tc.hasProperty(c.optString("id"))) {
          known = tc;
          break;
        }
      }
      if (known == null) continue;
      TableColumnInfo tci = known.clone();
      tci.setVisible(c.optBoolean("visible", true));
      // A missing or zero width keeps the known column's width, and a missing visible flag counts
      // as visible.
      if (c.optInt("width") > 0) tci.setWidth(c.optInt("width"));
      cols.add(tci);
    }
    // A save whose columns are all unknown gives null, the same as no save.
    if (cols.isEmpty()) return null;
    TableConfig config = new TableConfig(cols);
    String sortColumn = json.optString("sortColumn", null);
    // There is no break, so if several columns match the sort id, the last one becomes the
    // default. An absent sortColumn gives null from optString, and the loop does not run.
    for (int i = 0; sortColumn != null && i < cols.size(); i++) {
      if (cols.get(i).hasProperty(sortColumn)) {
        config.setDefaultSorted(true);
        config.setDefaultSortColumn(i);
        config.setDefaultSortAscending(json.optBoolean("ascending", true));
      }
    }
    return config;
  }
}
