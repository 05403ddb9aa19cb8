/*
 * Saves and restores time-and-sales dock items. toJson writes the instrument key and the panel's
 * own settings. fromJson and fromXml rebuild a TimeSalesPanel for that instrument after passing it
 * through resolveExpiredContract. Both readers return null when time-and-sales is disabled, so no
 * item is created.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.common.util.XmlUtil;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.databean.MWInstrument;

import app.dom.TimeSalesPanel;

import org.json.JSONObject;
import org.w3c.dom.Element;

class InstrumentDockFactory implements TableDockFactory
{
  @Override
  public DockItem fromXml(Element elem)
  {
    if (!DataFeatures.isTimeSalesEnabled()) return null;
    // The XML form expects a "ts" child carrying symbol and exchange attributes.
    Element inst = XmlUtil.getChild("ts", elem);
    MWInstrument instrument = MWInstrument.get(inst.getAttribute("symbol"), inst.getAttribute("exchange"));
    instrument = MWInstrument.resolveExpiredContract(instrument);
    TimeSalesPanel ts = new TimeSalesPanel(instrument);
    return new TimeSalesDockable(ts);
  }

  @Override
  public String toJson(DockItem node)
  {
    TimeSalesPanel panel = (TimeSalesPanel) node.getContent();
    // Writes two pairs, "instr" and "settings", which fromJson reads back by those names.
    return nvp(new String[] {nvp("instr", panel.getInstrument().getKey()), nvp("settings", panel)});
  }


  @Override
  public DockItem fromJson(JSONObject obj)
  {
    if (!DataFeatures.isTimeSalesEnabled()) return null;
    // A missing "instr" yields an empty string from optString, which is passed to resolve
    // unchanged.
    TimeSalesPanel ts = new TimeSalesPanel(MWInstrument.resolveExpiredContract(MWInstrument.resolve(obj.optString("instr"))));
    ts.fromJSON(obj.optJSONObject("settings"));
    return new TimeSalesDockable(ts);
  }
}
