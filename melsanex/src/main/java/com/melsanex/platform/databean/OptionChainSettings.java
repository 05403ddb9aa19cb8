/*
 * Declares the option chain window's settings keys and their defaults for the Settings base, which
 * reaches them through getDefinition; one constructor gives the defaults and the other reads
 * values from saved JSON.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums.OptionChainView;

import java.awt.Font;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Settings of the option chain window: rows, view, panels, sort order, font and the call and put
 * columns.
 */
public class OptionChainSettings extends Settings
{
  public OptionChainSettings()
  {
  }

  public OptionChainSettings(JSONObject jobj)
  {
    fromJSON(jobj);
  }

  @Override
  protected Definition getDefinition() { return def; }

  /**
   * Static, so every instance shares one key table; doMapping lists each key with the default it
   * starts from.
   */
  private static Definition def = new Definition()
  {
    @Override
    protected void doMapping()
    {
      map("rows", 100);
      map("allOptions", false);
      map("viewType", OptionChainView.STRADDLE);
      map("grid", false);
      map("orderTicket", false);
      map("orderPanel", true);
      map("quotePanel", true);
      map("desc", false);
      map("font", (Font)null);
      // Empty lists mean the full call and put column sets.
      map("callColumns", new ArrayList<TableColumnInfo>());
      map("putColumns", new ArrayList<TableColumnInfo>());
    }
  };
}
