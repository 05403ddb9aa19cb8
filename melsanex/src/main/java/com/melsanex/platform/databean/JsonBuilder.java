/*
 * Each entry method converts its value with toValue at once and wraps it with its key in a
 * SimpleEntry; object and toJson then join the entries, adding them in order. toValue recurses
 * through lists and maps, so nested collections become nested arrays and objects.
 */
package com.melsanex.platform.databean;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a JSON document from named entries: put, field and attribute make an entry, object joins
 * entries into an object, and toJson joins the top entries into the document's text. Orders and
 * exit triggers are written by their toJSON; lists and maps become arrays and objects, and any
 * other value its text unless JSON holds it as it is.
 */
public class JsonBuilder
{
  /**
   * field and attribute do the same as put; all of them convert the value when the entry is made,
   * so later changes to a list or map are not seen.
   */
  public Map.Entry<String, Object> put(String key, List list) { return entry(key, list); }
  public Map.Entry<String, Object> put(String key, Map map) { return entry(key, map); }
  public Map.Entry<String, Object> put(String key, long value) { return entry(key, value); }
  public Map.Entry<String, Object> field(String key, String value) { return entry(key, value); }
  public Map.Entry<String, Object> attribute(String key, String value) { return entry(key, value); }

  /** An object of the entries. */
  public JSONObject object(Map.Entry<String, Object>... entries)
  {
    JSONObject obj = new JSONObject();
    // A later entry with the same key replaces an earlier one.
    for (Map.Entry<String, Object> e : entries) obj.put(e.getKey(), e.getValue());
    return obj;
  }

  /** The text of the document made of the entries in the list. */
  public String toJson(List entries)
  {
    JSONObject obj = new JSONObject();
    // Each element must be a Map.Entry, or the loop throws ClassCastException.
    for (Map.Entry<String, Object> e : (List<Map.Entry<String, Object>>)entries) obj.put(e.getKey(), e.getValue());
    // The text is printed with an indent of two spaces.
    return obj.toString(2);
  }

  private Map.Entry<String, Object> entry(String key, Object value)
  {
    return new AbstractMap.SimpleEntry<>(key, toValue(value));
  }

  private static Object toValue(Object v)
  {
    // Null becomes JSONObject.NULL so that the key is written with a null value; org.json drops a
    // key that is put with a plain null.
    if (v == null) return JSONObject.NULL;
    // Orders and exit triggers are tested first, so they are written by their own toJSON.
    if (v instanceof MWOrder) return ((MWOrder)v).toJSON();
    if (v instanceof ExitTrigger) return ((ExitTrigger)v).toJSON();
    if (v instanceof JSONObject || v instanceof JSONArray || v instanceof Number || v instanceof Boolean || v instanceof String) return v;
    if (v instanceof List)
    {
      JSONArray arr = new JSONArray();
      for (Object o : (List)v) arr.put(toValue(o));
      return arr;
    }
    if (v instanceof Map)
    {
      JSONObject obj = new JSONObject();
      // Keys are written as text, so two keys with the same text leave the later value.
      for (Map.Entry e : ((Map<?, ?>)v).entrySet()) obj.put(String.valueOf(e.getKey()), toValue(e.getValue()));
      return obj;
    }
    // Anything else is written as its toString, such as an enum constant.
    return v.toString();
  }
}
