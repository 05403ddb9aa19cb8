/*
 * Restores and saves a scanner panel's link flag and selected scan; both readers return null when
 * the scanner feature is off. The selected scan is stored by name and looked up again with
 * ScanInfo.find on load, so a name that no longer resolves leaves the panel without a scan.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.common.util.XmlUtil;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.databean.ScanInfo;

import org.json.JSONObject;
import org.w3c.dom.Element;

class ScannerPanelFactory
  implements TableDockFactory
{
  /**
   * Returns the panel from the XML using the panel factory
   */
  @Override
  public DockItem fromXml(Element e)
  {
    if( !DataFeatures.isScannerEnabled()) return null;

    ScannerPanel panel = new ScannerPanel();
    Element scanner = XmlUtil.getChild("scanner", e);

    // An empty or missing link attribute leaves the panel's own default link setting untouched.
    String link = scanner.getAttribute("link");
    if( !CommonUtil.isEmpty(link))
      panel.setLink(CommonUtil.toBoolean(link));

    String selected = scanner.getAttribute("selected");
    if( !CommonUtil.isEmpty(selected))
    {
      // XML values are decoded before lookup, while fromJson passes the stored name to find
      // unchanged.
      ScanInfo si = ScanInfo.find(CommonUtil.decode(selected));
      if( si != null )
        panel.setScanInfo(si);
    }

    return panel;
  }

  /**
   * Returns this panel's settings as a JSON string
   */
  @Override
  public String toJson(DockItem panel)
  {
    ScannerPanel sp = (ScannerPanel)panel;
    ScanInfo si = sp.getScanInfo();
    String selected = si == null ? null : si.getName();

    return nvp(new String[] { nvp("link", sp.getLink()), nvp("selected", selected, null) });
  }

  @Override
  public DockItem fromJson(org.json.JSONObject json)
  {
    if( !DataFeatures.isScannerEnabled()) return null;

    ScannerPanel p = new ScannerPanel();
    // A missing link key defaults to true, and a missing selected key gives find an empty string.
    p.setLink(json.optBoolean("link", true));
    ScanInfo si = ScanInfo.find(json.optString("selected"));
    if( si != null )
      p.setScanInfo(si);

    return p;
  }
}
