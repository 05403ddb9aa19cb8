/*
 * Saves a journal panel's table layout under "table" and rebuilds a JournalPanel from it,
 * returning null when the journal feature is off.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.databean.Columns;

import org.json.JSONObject;

class JournalFactory implements TableDockFactory
{

  @Override
  public String toJson(DockItem node)
  {
    // The dock item itself is the JournalPanel here. Other factories cast getContent() instead.
    JournalPanel panel = (JournalPanel) node;
    return nvp(new String[] {tableToJson("table", panel.table)});
  }

  @Override
  public DockItem fromJson(JSONObject obj)
  {
    if (!DataFeatures.isJournalEnabled()) return null;
    // Saved table settings are read with the full journal column list passed alongside.
    return new JournalPanel(readTableConfig(obj.optJSONObject("table"), CommonUtil.toList(Columns.Journal.ALL)));
  }

}
