/*
 * Holds one user time line's settings in the Settings base; keys and defaults come from a shared
 * LineTimeSettings definition.
 */
package com.melsanex.platform.databean;

import org.json.JSONObject;

/** A user time line on the time axis: the time of day it marks and its line style. */
public class TimeLineSettings extends Settings
{
  public TimeLineSettings()
  {
  }

  public TimeLineSettings(JSONObject jobj)
  {
    fromJSON(jobj);
  }

  @Override
  protected Definition getDefinition() { return def; }

  private static Definition def = new LineTimeSettings();
}
