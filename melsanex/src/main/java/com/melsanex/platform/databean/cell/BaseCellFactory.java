/*
 * Builds table and tree-table columns from one TableColumnInfo, which must be set with setInfo
 * first because both builders read it. Each column's value factory hands out one BaseProperty per
 * row object, cached in valueMap, and its cell factory makes cells that then register with that
 * property. release drops and destroys one row's property, and destroy empties the cache.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyBean;
import app.bean.PropertyHolder;

import com.melsanex.common.util.Copyable;
import com.melsanex.common.util.Destroyable;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.util.Callback;

public class BaseCellFactory implements Destroyable, Copyable
{
  public void setInfo( TableColumnInfo info)
  {
    this.info = info;
  }

  public TableColumn createColumn( RowFormatSource formatSrc)
  {
    TableColumn tc = new TableColumn( info.getLabel());
    // A width of zero or less keeps the column's default width.
    if (info.getWidth() > 0) tc.setPrefWidth( info.getWidth());
    tc.setCellValueFactory( createValueFactory());
    tc.setCellFactory( createCellFactory( formatSrc));
    if (!info.isVisible()) tc.setVisible( false);
    tc.setUserData( info);
    return tc;
  }

  public TreeTableColumn createTreeColumn( RowFormatSource formatSrc)
  {
    TreeTableColumn ttc = new TreeTableColumn( info.getLabel());
    if (info.getWidth() > 0) ttc.setPrefWidth( info.getWidth());
    ttc.setCellValueFactory( createTreeValueFactory());
    ttc.setCellFactory( createTreeCellFactory( formatSrc));
    if (!info.isVisible()) ttc.setVisible( false);
    ttc.setUserData( info);
    return ttc;
  }

  @Override
  public void destroy()
  {
    if (valueMap == null) return;
    valueMap.clear();
  }

  public void release( PropertyHolder row)
  {
    // The property is unregistered from the bean before it is destroyed; a row with no cached
    // property is ignored.
    BaseProperty bp = (BaseProperty)valueMap.remove( row);
    if (bp != null)
    {
      if (row instanceof PropertyBean) ((PropertyBean)row).removePropertyChangeListener( bp.getProperty(), bp);
      bp.destroy();
    }
  }

  @Override
  public BaseCellFactory clone()
  {
    try
    {
      BaseCellFactory bcf = (BaseCellFactory)super.clone();
      // The clone gets its own map but holds the same BaseProperty objects. Releasing a row in one
      // copy therefore destroys a property that is still cached in the other.
      bcf.valueMap = new HashMap<>( valueMap);
      return bcf;
    }
    catch( Exception e) {}
    // A failed clone returns null.
    return null;
  }

  protected Callback createValueFactory()
  {
    return (Callback)data -> {
      CellDataFeatures cdf = (CellDataFeatures)data;
      PropertyHolder bean = (PropertyHolder)cdf.getValue();
      // A null row gets no value, so its cell shows empty.
      if (bean == null) return null;
      // The cache keeps one property per row, so each bean gets a single change listener however
      // often the table asks. Because the map is a HashMap, rows that are equal by equals share an
      // entry.
      BaseProperty val = (BaseProperty)valueMap.get( bean);
      if (val != null) return val;
      val = createProperty( bean, info.getProperty());
      valueMap.put( bean, val);
      return val;
    };
  }

  protected Callback createTreeValueFactory()
  {
    return (Callback)data -> {
      TreeTableColumn.CellDataFeatures cdf = (TreeTableColumn.CellDataFeatures)data;
      TreeItem ti = cdf.getValue();
      // Only leaf items that carry a row object get a value; branch nodes show nothing in this
      // column.
      if (ti == null || !ti.isLeaf()) return null;
      Object row = ti.getValue();
      if (row == null) return null;
      BaseProperty val = (BaseProperty)valueMap.get( row);
      if (val != null) return val;
      val = createProperty( (PropertyHolder)row, info.getProperty());
      valueMap.put( (PropertyHolder)row, val);
      return val;
    };
  }

  protected BaseProperty createProperty( PropertyHolder bean, String property)
  {
    // The property is built from the name in info.
    return new BaseProperty( bean, info.getProperty());
  }

  protected Callback createCellFactory( RowFormatSource formatSrc)
  {
    return (Callback)col -> new BaseCell( info, formatSrc);
  }

  protected Callback createTreeCellFactory( RowFormatSource formatSrc)
  {
    return (Callback)col -> new BaseTreeCell( info, formatSrc);
  }

  protected TableColumnInfo info;
  /**
   * Raw map from row object to its BaseProperty; entries stay until release or destroy removes
   * them.
   */
  protected Map valueMap = new HashMap();
}
