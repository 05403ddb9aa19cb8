/*
 * Reads and writes trade history panels for docking layouts. fromXml and fromJson both return null
 * when the table feature is off, and otherwise build the panel from a configuration read with the
 * general table settings. toJson stores the panel's table under "table", which fromJson reads
 * back.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.common.util.XmlUtil;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.service.AppServices;

import org.json.JSONObject;
import org.w3c.dom.Element;

class TradeHistoryPanelFactory implements TableDockFactory
{
  /**
   * Returns the panel from the XML using the panel factory
   */
  @Override
  public DockItem fromXml(Element e)
  {
    if( !DataFeatures.isTableEnabled() ) return null;
    // The table configuration is read from the tradeHistoryPanel child element rather than e
    // itself.
    Element div = XmlUtil.getChild("tradeHistoryPanel", e);
    return new TradeHistoryPanel(readTable(div, AppServices.getTableSettings()));
  }

  /**
   * Returns this panel's settings as a JSON string
   */
  @Override
  public String toJson(DockItem panel)
  {
    TradeHistoryPanel tp = (TradeHistoryPanel)panel;
    return nvp(new String[] { tableToJson("table", tp.table) });
  }

  @Override
  public DockItem fromJson(org.json.JSONObject json)
  {
    if( !DataFeatures.isTableEnabled() ) return null;
    return new TradeHistoryPanel(readTableConfig(json.optJSONObject("table"), AppServices.getTableSettings()));
  }
}
