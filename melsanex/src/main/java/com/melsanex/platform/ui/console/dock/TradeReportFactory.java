/*
 * Saves a trade report dock as the inner report panel's own JSON and restores it by feeding that
 * JSON to a new report panel inside the dock class, returning null when trade reports are
 * disabled.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.platform.common.DataFeatures;

import org.json.JSONObject;

class TradeReportFactory implements TableDockFactory
{

  @Override
  public String toJson(DockItem node)
  {
    app.strategy.report.TradeReportPanel r = (app.strategy.report.TradeReportPanel) node.getContent();
    return r.toJSON();
  }

  @Override
  public DockItem fromJson(JSONObject obj)
  {
    if (!DataFeatures.isTradeReportEnabled()) return null;
    app.strategy.report.TradeReportPanel rpt = new app.strategy.report.TradeReportPanel();
    rpt.fromJSON(obj);
    return new TradeReportPanel(rpt);
  }

}
