/*
 * Declares the dock settings' keys in doMapping: the tab and page locations as TabLocation, the
 * divider size and grid spacing as numbers, and the rest as boolean flags.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.Enums.TabLocation;

/** Keys and defaults of DockSettings; they match the defaults of its cached fields. */
class DockSettingsDefinition extends Settings.Definition
{
  @Override
  protected void doMapping()
  {
    map("tabLoc", TabLocation.class, TabLocation.TOP);
    map("pageLoc", TabLocation.class, TabLocation.BOTTOM);
    map("dividerSize", 4);
    map("tabIcons", false);
    map("confirmClosePage", true);
    map("tabBarSize", true);
    map("tabWLCount", true);
    map("floatingGrid", true);
    map("snapGrid", true);
    map("gridSpacing", 10);
  }
}
