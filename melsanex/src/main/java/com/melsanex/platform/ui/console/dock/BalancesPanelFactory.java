/*
 * Saves the balances panel's table layout under the key "table" and builds a new panel from such
 * saved settings.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.service.AppServices;

import org.json.JSONObject;

class BalancesPanelFactory implements TableDockFactory
{
  @Override
  public String toJson(DockItem dock)
  {
    BalancesPanel panel = (BalancesPanel)dock;
    return nvp(new String[]{ tableToJson("table", panel.getTable()) });
  }

  @Override
  public DockItem fromJson(JSONObject settings)
  {
    // No panel is built while balances are disabled, and null is returned instead.
    if (!DataFeatures.isBalancesEnabled()) return null;
    // A null config makes the panel build its default columns.
    return new BalancesPanel(readTableConfig(settings.optJSONObject("table"), AppServices.getBalanceColumns()));
  }
}
