/*
 * Rebuilds a TableConfig from a saved XML table element by matching each column element's id
 * against known column descriptions and applying the saved visibility and width. An optional sort
 * element sets the default sort.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.dock.DockFactory;
import com.melsanex.common.util.XmlUtil;
import com.melsanex.platform.common.SettingsProvider;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.TableConfig;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public interface TableDockFactory extends DockFactory, SettingsProvider
{
  default TableConfig readTable(Element root, List knownColumns)
  {
    // Returns null when root, table or columns is missing.
    if (root == null) return null;

    Element tableE = XmlUtil.getChild("table", root);
    if (tableE == null) return null;

    Element columnsE = XmlUtil.getChild("columns", tableE);
    if (columnsE == null)
    {
      System.out.println("columns not found!");
      return null;
    }
    List<TableColumnInfo> cols = new ArrayList();
    for(Element colE: (List<Element>)XmlUtil.getChildren("column", columnsE))
    {
      String propName = colE.getAttribute("id");
      int width = CommonUtil.parseInt(colE.getAttribute("width"));
      // A missing visible attribute leaves the column visible.
      boolean visible = true;
      if (!CommonUtil.isEmpty(colE.getAttribute("visible")))
        visible = CommonUtil.toBoolean(colE.getAttribute("visible"));

      // Unknown ids are logged and skipped, so the resulting config holds only known columns, in
      // saved order.
      TableColumnInfo tci = findColumnInfo(propName, knownColumns);
      if (tci == null)
      {
        CommonUtil.logger.warning("BaseDockFactory::readTable() column not found: <" + propName + ">");
        continue;
      }
      // Visibility and width are set on the clone, not on the entry in knownColumns.
      tci = tci.clone();
      tci.setVisible(visible);
      // Widths of 40 or less keep the column's own width.
      if (width > 40) tci.setWidth(width);
      cols.add(tci);
    }

    TableConfig config = new TableConfig(cols);
    Element sortElem = XmlUtil.getChild("sort", tableE);
    if (sortElem != null)
    {
      config.setDefaultSorted(CommonUtil.toBoolean(sortElem.getAttribute("enabled")));
      String prop = sortElem.getAttribute("column");
      if (!CommonUtil.isEmpty(prop))
      {
        // The index counts kept columns only, so if the second saved column is skipped, the third
        // becomes index 1; an unmatched sort id falls back to 0.
        int col = 0;
        for(int i=0; i<cols.size(); i++)
        {
          if (CommonUtil.isEqual(cols.get(i).getProperty(), prop))
          {
            col = i;
            break;
          }
        }
        config.setDefaultSortColumn(col);
        config.setDefaultSortAscending(CommonUtil.toBoolean(sortElem.getAttribute("asc")));
      }
    }
    return config;
  }

  /**
   * Returns the first known column whose hasProperty matches, or null.
   */
  static TableColumnInfo findColumnInfo(String prop, List cols)
  {
    for(TableColumnInfo tc: (List<TableColumnInfo>)cols)
    {
      if (tc.hasProperty(prop)) return tc;
    }
    return null;
  }
}
