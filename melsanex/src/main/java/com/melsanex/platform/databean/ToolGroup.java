/*
 * Reads a tool group from JSON and writes it back in the same form, keeping the tool ids in their
 * order.
 */
package com.melsanex.platform.databean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A named group of drawing tools shown together on the chart toolbar: the ids of its tools (the
 * names of built-in tools or the ids of custom tools), in order.
 */
public class ToolGroup
{
  private final String name;
  private final List<String> tools = new ArrayList<>();

  /** Reads the form written by toJSON. */
  public ToolGroup(JSONObject obj)
  {
    // A missing name reads as null, and toJSON then leaves the key out, so the round trip keeps it
    // absent.
    name = obj.optString("name", null);
    JSONArray arr = obj.optJSONArray("tools");
    // A missing tools array gives an empty group; each entry is read as a string.
    for (int i = 0; arr != null && i < arr.length(); i++) tools.add(arr.optString(i));
  }

  public JSONObject toJSON()
  {
    JSONObject obj = new JSONObject().put("tools", new JSONArray(tools));
    if (name != null) obj.put("name", name);
    return obj;
  }
}
