/*
 * Docking-layout settings kept in the Settings key/value store and mirrored into typed fields.
 * onChange copies each known key into its field after the base class has handled the change, so
 * the getters read plain fields. The field initializers supply the defaults until a value arrives.
 * gridSpacing has no field and is read from the store on each call, and every instance shares one
 * static definition.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.Enums.TabLocation;

import org.json.JSONObject;

/**
 * Settings used for docking frameworks
 */
public class DockSettings extends Settings
{
  public DockSettings()
  {
  }

  public DockSettings(final JSONObject jobj)
  {
    fromJSON(jobj);
  }

  public TabLocation getTabLoc() { return tabLoc; }

  public TabLocation getPageLoc() { return pageLoc; }

  public int getDividerSize() { return dividerSize; }

  public boolean isTabIcons() { return tabIcons; }

  public boolean isConfirmClosePage() { return confirmClosePage; }

  public boolean isTabBarSize() { return tabBarSize; }

  public boolean isTabWLCount() { return tabWLCount; }

  public boolean isFloatingGrid() { return floatingGrid; }

  public boolean isSnapGrid() { return snapGrid; }

  /**
   * Read from the store on each call and unboxed from Integer, unlike the field-backed getters
   * above.
   */
  public int getGridSpacing() { return (Integer)get("gridSpacing"); }

  @Override
  protected void onChange(String key, Object oldVal, Object newVal)
  {
    // The base class runs first, so get(key) below returns the new value.
    super.onChange(key, oldVal, newVal);
    switch(key)
    {
      case "tabLoc": tabLoc = (TabLocation)get(key); break;
      case "pageLoc": pageLoc = (TabLocation)get(key); break;
      case "dividerSize": dividerSize = (Integer)get(key); break;
      case "tabIcons": tabIcons = is(key); break;
      case "confirmClosePage": confirmClosePage = is(key); break;
      case "tabBarSize": tabBarSize = is(key); break;
      case "tabWLCount": tabWLCount = is(key); break;
      case "floatingGrid": floatingGrid = is(key); break;
      case "snapGrid": snapGrid = is(key); break;
    }
  }

  /**
   * These defaults apply until onChange sets the matching key.
   */
  private TabLocation tabLoc = TabLocation.TOP, pageLoc = TabLocation.BOTTOM;
  private int dividerSize = 4;
  private boolean tabIcons=false, confirmClosePage=true, tabBarSize=true, tabWLCount=true;
  private boolean floatingGrid=true, snapGrid=true;

  @Override
  protected Definition getDefinition() { return def; }

  /**
   * A single definition instance is shared by all DockSettings objects.
   */
  private static Definition def = new DockSettingsDefinition();
}
