package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.platform.common.DataFeatures;

import org.json.JSONObject;

/**
 * The saved JSON is exactly the inner report panel's own toJSON output. fromJson returns null when
 * the trade report is disabled.
 */
class TradeReportFactory implements TableDockFactory
{

  @Override
  public String toJson(DockItem node)
  {
    report.TradeReportPanel r = (report.TradeReportPanel) node.getContent();
    return r.toJSON();
  }

  @Override
  public DockItem fromJson(JSONObject obj)
  {
    if (!DataFeatures.isTradeReportEnabled()) return null;
    report.TradeReportPanel rpt = new report.TradeReportPanel();
    rpt.fromJSON(obj);
    return new TradeReportPanel(rpt);
  }

}
