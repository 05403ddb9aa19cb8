/*
 * The toJSON result of each Settings is wrapped in a new JSONObject and added in list order; the
 * array is printed with an indent of two spaces.
 */
package com.melsanex.platform.databean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Writes a list of settings as a JSON array of their objects. */
public class JsonWriter
{
  public String toJson(List<? extends Settings> list)
  {
    JSONArray arr = new JSONArray();
    for (Settings s : list) arr.put(new JSONObject(s.toJSON()));
    return arr.toString(2);
  }
}
