/*
 * Saves a PositionsPanel's open, closed and summary table layouts to JSON and rebuilds panels from
 * either XML or JSON. Both readers return null while trading is disabled, and each missing section
 * falls back to its default column list.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.common.util.XmlUtil;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.service.AppServices;

import org.json.JSONObject;
import org.w3c.dom.Element;

class PositionsPanelFactory implements TableDockFactory {

   @Override
   public DockItem fromXml(Element el) {
      // Expects a positionsPanel child that holds open, closed and summary elements.
      if (!DataFeatures.isTradingEnabled()) return null;
      Element panelEl = XmlUtil.getChild("positionsPanel", el);
      Element openElem = XmlUtil.getChild("open", panelEl);
      Element closedElem = XmlUtil.getChild("closed", panelEl);
      Element summaryElem = XmlUtil.getChild("summary", panelEl);

      // The summary fallback here is always the non-limit default list, unlike the panel's
      // no-argument constructor.
      return new PositionsPanel(readTable(openElem, CommonUtil.toList(AppServices.getOpenDefaultConfig())),
         readTable(closedElem, CommonUtil.toList(AppServices.getClosedDefaultConfig())), readTable(summaryElem, CommonUtil.toList(AppServices.getSummaryDefaultConfig())));
   }

   /**
    * Each table is written under its own key, and nvp joins the three parts.
    */
   @Override
   public String toJson(DockItem panel) {
      PositionsPanel posPanel = (PositionsPanel)panel;
      String openTable = tableToJson("open", posPanel.getOpenTable());
      String closedTable = tableToJson("closed", posPanel.getClosedTable());
      String summaryTable = tableToJson("summary", posPanel.getSummaryTable());
      return nvp(new String[] {openTable, closedTable, summaryTable});
   }

   @Override
   public DockItem fromJson(JSONObject json) {
      // optJSONObject returns null for a missing key, so that table is read from its default list.
      if (!DataFeatures.isTradingEnabled()) return null;
      return new PositionsPanel(readTableConfig(json.optJSONObject("open"), CommonUtil.toList(AppServices.getOpenDefaultConfig())),
         readTableConfig(json.optJSONObject("closed"), CommonUtil.toList(AppServices.getClosedDefaultConfig())), readTableConfig(json.optJSONObject("summary"), CommonUtil.toList(AppServices.getSummaryDefaultConfig())));
   }
}
