/*
 * Holds a saved drawing tool read from a JSON object and writes it back in the same shape, so
 * toJSON and the constructor round-trip the id, name, base tool and settings.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums.Tool;

import org.json.JSONObject;

/**
 * A drawing tool the user saved with settings of their own under a name: the tool it is built on
 * and the settings it draws with.
 */
public class CustomTool
{
  private final String id, name;
  private final Tool tool;
  private final JSONObject settings;

  /** Reads the form written by toJSON. */
  public CustomTool(JSONObject obj)
  {
    id = obj.optString("id", null);
    name = obj.optString("name", null);
    tool = Tool.find(obj.optString("tool"));
    // A missing settings object becomes an empty one, so settings is never null and toJSON always
    // writes it.
    settings = obj.optJSONObject("settings") == null ? new JSONObject() : obj.optJSONObject("settings");
  }

  /** True when the tool it is built on exists and may be used in this mode. */
  public boolean isAllowed()
  {
    return tool != null && tool.isAllowed();
  }

  public JSONObject toJSON()
  {
    JSONObject obj = new JSONObject().put("settings", settings);
    if (id != null) obj.put("id", id);
    if (name != null) obj.put("name", name);
    // The tool is written by enum name, which is the text the constructor passes to Tool.find.
    if (tool != null) obj.put("tool", tool.name());
    return obj;
  }
}
