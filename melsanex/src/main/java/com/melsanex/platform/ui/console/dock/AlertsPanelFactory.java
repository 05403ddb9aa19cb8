/*
 * Saves and restores an AlertsPanel's two table layouts as JSON under the keys activeTable and
 * historyTable. fromJson returns null when alerts are disabled, and a missing key leaves that
 * table on the panel's default config.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.TableConfig;

import org.json.JSONObject;

class AlertsPanelFactory implements TableDockFactory
{
  @Override
  public String toJson(DockItem dock)
  {
    // The dock must be an AlertsPanel, or the cast throws.
    AlertsPanel panel = (AlertsPanel)dock;
    return nvp(new String[]{ tableToJson("activeTable", panel.alertsTable), tableToJson("historyTable", panel.historyTable) });
  }

  @Override
  public DockItem fromJson(JSONObject settings)
  {
    if (!DataFeatures.isAlertsEnabled()) return null;
    TableConfig tableConfig = null;
    if (settings.has("activeTable"))
      tableConfig = readTableConfig(settings.optJSONObject("activeTable"), CommonUtil.toList(Columns.Alert.ALL));
    TableConfig historyConfig = null;
    if (settings.has("historyTable"))
      historyConfig = readTableConfig(settings.optJSONObject("historyTable"), CommonUtil.toList(Columns.AlertHistory.ALL));
    return new AlertsPanel(tableConfig, historyConfig);
  }
}
