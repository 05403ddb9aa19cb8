/*
 * Rebuilds OrdersPanel instances from saved XML or JSON layouts and writes their two table layouts
 * back to JSON. Both readers return null when trading is disabled, so no orders panel is restored
 * then. JSON keeps the active table under "table" and the filled table under "filledTable". A
 * missing filledTable entry falls back to the default filled columns, and XML always uses those
 * defaults.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.common.util.XmlUtil;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.databean.TableConfig;
import com.melsanex.platform.service.AppServices;

import org.json.JSONObject;
import org.w3c.dom.Element;

class OrdersPanelFactory implements TableDockFactory {
  @Override
  public DockItem fromXml(Element root) {
    if (!DataFeatures.isTradingEnabled()) return null;
    Element element = XmlUtil.getChild("ordersPanel", root);
    return new OrdersPanel(readTable(element, CommonUtil.toList(AppServices.getOrderColumns())), new TableConfig(AppServices.getFilledOrderColumns()));
  }

  @Override
  public String toJson(DockItem comp) {
    OrdersPanel orders = (OrdersPanel)comp;
    return nvp(new String[] {tableToJson("table", orders.activeTable), tableToJson("filledTable", orders.filledTable)});
  }

  @Override
  public DockItem fromJson(JSONObject obj) {
    if (!DataFeatures.isTradingEnabled()) return null;
    String key = "table";
    TableConfig table = readTableConfig(obj.optJSONObject(key), CommonUtil.toList(AppServices.getOrderColumns()));
    TableConfig filledTable = new TableConfig(AppServices.getFilledOrderColumns());
    key = "filledTable";
    if (obj.has(key))
      filledTable = readTableConfig(obj.optJSONObject(key), CommonUtil.toList(AppServices.getFilledOrderColumns()));
    return new OrdersPanel(table, filledTable);
  }
}
