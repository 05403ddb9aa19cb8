/*
 * Reads and writes account panels for docking layouts. fromXml and fromJson both return null when
 * the table feature is off. Otherwise they build an AccountPanel from a table configuration read
 * with the account table settings. toJson writes the panel's table under "table", the key fromJson
 * reads back.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.common.util.XmlUtil;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.service.AppServices;

import org.json.JSONObject;
import org.w3c.dom.Element;

class AccountPanelFactory implements TableDockFactory
{
  /**
   * Returns the panel from the XML using the panel factory
   */
  @Override
  public DockItem fromXml(Element e)
  {
    if( !DataFeatures.isTableEnabled() ) return null;
    // The table configuration comes from the accountPanel child element, not from e itself.
    Element div = XmlUtil.getChild("accountPanel", e);
    return new AccountPanel(readTable(div, AppServices.getAccountTableSettings()));
  }

  /**
   * Returns this panel's settings as a JSON string
   */
  @Override
  public String toJson(DockItem panel)
  {
    AccountPanel tp = (AccountPanel)panel;
    return nvp(new String[] { tableToJson("table", tp.table) });
  }

  @Override
  public DockItem fromJson(org.json.JSONObject json)
  {
    if( !DataFeatures.isTableEnabled() ) return null;
    return new AccountPanel(readTableConfig(json.optJSONObject("table"), AppServices.getAccountTableSettings()));
  }
}
