/*
 * Declares no keys, so every value read from JSON is kept in its raw JSON form, because decode has
 * no type to convert it to.
 */
package com.melsanex.platform.databean;

import org.json.JSONObject;

/** Settings of market replay, kept as they were last chosen. */
public class ReplaySettings extends Settings
{
  public ReplaySettings()
  {
  }

  public ReplaySettings(JSONObject jobj)
  {
    fromJSON(jobj);
  }

  @Override
  protected Definition getDefinition() { return def; }

  private static Definition def = new Definition()
  {
    @Override
    protected void doMapping()
    {
    }
  };
}
