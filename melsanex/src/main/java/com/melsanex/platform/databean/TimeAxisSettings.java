/*
 * Holds a chart time axis's settings in the Settings base, reading saved JSON when given it. Its
 * keys and defaults come from a shared SessionLinesSettings definition, used by every instance.
 */
package com.melsanex.platform.databean;

import org.json.JSONObject;

/**
 * Settings of a chart's time axis: its spacing, the session, day, week, month and year lines, the
 * rollover lines and markers and the user's time lines. Keys and defaults are declared by
 * SessionLinesSettings.
 */
public class TimeAxisSettings extends Settings
{
  public TimeAxisSettings()
  {
  }

  public TimeAxisSettings(JSONObject jobj)
  {
    fromJSON(jobj);
  }

  @Override
  protected Definition getDefinition() { return def; }

  private static Definition def = new SessionLinesSettings();
}
