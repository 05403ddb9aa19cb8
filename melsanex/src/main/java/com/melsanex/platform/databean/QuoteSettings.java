/*
 * Declares the quote board keys and their defaults once, for every instance. Typed getters exist
 * for the two booleans; the other keys are read by name through get or is.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums.Size;

import org.json.JSONObject;

/**
 * Settings of the quote boards: the buy/sell boxes (green or red, with price, spread and roll, in
 * a size) and whether a continuous contract shows its active contract.
 */
public class QuoteSettings extends Settings
{
  public QuoteSettings()
  {
  }

  public QuoteSettings(JSONObject jobj)
  {
    // Keys missing from the object keep their declared defaults.
    fromJSON(jobj);
  }

  public boolean isBSGreen() { return is("bsGreen"); }
  public boolean isShowActiveContract() { return is("showActiveContract"); }

  @Override
  protected Definition getDefinition() { return def; }

  private static Definition def = new Definition()
  {
    @Override
    protected void doMapping()
    {
      // Each default also fixes the key's type: the booleans are read back as Boolean and bsSize
      // by its Size constant's name.
      map("bsGreen", false);
      map("bsPrice", true);
      map("bsSpread", true);
      map("bsRoll", true);
      map("bsSize", Size.TINY);
      map("showActiveContract", false);
    }
  };
}
