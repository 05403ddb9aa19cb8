/*
 * Holds the strategy panel's settings through the Settings base, reading any saved JSON when given
 * one; its definition maps no keys, so it declares no defaults of its own.
 */
package com.melsanex.platform.databean;

import org.json.JSONObject;

/** Settings of the strategy panel, kept as they were last chosen. */
public class StrategyPanelSettings extends Settings
{
  public StrategyPanelSettings()
  {
  }

  public StrategyPanelSettings(JSONObject jobj)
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
