/*
 * Declares the keys and defaults of these settings in one static Definition, which getDefinition
 * hands to Settings, and Settings holds the values; the JSON constructor fills them through
 * fromJSON.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums.OrderCombo;

import org.json.JSONObject;

/**
 * Application-wide trading settings: which order each mouse modifier creates in a DOM, two choices
 * per modifier, and whether buying at the bid and selling at the ask is allowed.
 */
public class GeneralSettings extends Settings
{
  public GeneralSettings()
  {
  }

  public GeneralSettings(JSONObject jobj)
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
      // Each modifier has a first order and a second one under the same key ending in 2; every
      // second choice defaults to NONE.
      map("buyBidSellAsk", true);
      map("domOrderNoMod", OrderCombo.LIMIT);
      map("domOrderNoMod2", OrderCombo.NONE);
      map("domOrderShiftMod", OrderCombo.MARKET);
      map("domOrderShiftMod2", OrderCombo.NONE);
      map("domOrderCtrlMod", OrderCombo.STOP);
      map("domOrderCtrlMod2", OrderCombo.NONE);
      map("domOrderCtrlShiftMod", OrderCombo.STOP_LIMIT);
      map("domOrderCtrlShiftMod2", OrderCombo.NONE);
    }
  };
}
