package com.melsanex.platform.common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.melsanex.common.util.NVPSerializable;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.TableConfig;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums.BarSizeType;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * Settings written as name-value pairs of JSON (the generic pairs come from NVPSerializable), with
 * the platform's own values: bar sizes, written "TYPE:interval" (LINEAR:30), and the state of a
 * table: its columns in their order with width and visibility, and the column it is sorted on.
 */
public interface SettingsProvider extends NVPSerializable {

  /** A bar size written by nvp(String, BarSize); null for an empty or unreadable text. */
  static BarSize parseBarSize(String s) {
    if (s == null || s.indexOf(':') < 0) return null;
    try {
      int i = s.indexOf(':');
      return BarSize.getBarSize(BarSizeType.valueOf(s.substring(0, i)), Integer.parseInt(s.substring(i + 1).trim()));
    }
    catch (Exception e) {
      return null;
    }
  }

  default String nvp(String name, BarSize bs) {
    return JSONObject.quote(name) + ":" + (bs == null ? "null" : JSONObject.quote(bs.getType().name() + ":" + bs.getInterval()));
  }

  default BarSize readBarSize(JSONObject json, String name) {
    return json == null || !json.has(name) || json.isNull(name) ? null : parseBarSize(json.optString(name));
  }

  /** The state of the table as a JSON object. */
  default String serialize(TableView table) {
    JSONArray cols = new JSONArray();
    for (Object o : table.getColumns()) {
      TableColumn col = (TableColumn)o;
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
      TableColumn sorted = (TableColumn)table.getSortOrder().get(0);
      if (sorted.getUserData() instanceof TableColumnInfo) {
        json.put("sortColumn", ((TableColumnInfo)sorted.getUserData()).getProperty());
        json.put("ascending", sorted.getSortType() == TableColumn.SortType.ASCENDING);
      }
    }
    return json.toString();
  }

  /** The table's state as a name-value pair. */
  default String tableToJson(String name, TableView table) {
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
        if (tc.hasProperty(c.optString("id"))) {
          known = tc;
          break;
        }
      }
      if (known == null) continue;
      TableColumnInfo tci = known.clone();
      tci.setVisible(c.optBoolean("visible", true));
      if (c.optInt("width") > 0) tci.setWidth(c.optInt("width"));
      cols.add(tci);
    }
    if (cols.isEmpty()) return null;
    TableConfig config = new TableConfig(cols);
    String sortColumn = json.optString("sortColumn", null);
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
