/*
 * Builds the value and cell factories for custom columns in both flat tables and tree tables.
 * Value factories keep one property per row bean in valueMap, so later lookups for the same bean
 * return the cached object. Numeric study columns get a DelayedProperty and all other columns get
 * a BaseProperty. Cell factories look the column up by the column info's property id and pick a
 * cell class from its cell type, falling back to the plain CC cell.
 */
package com.melsanex.platform.databean.cell;

import app.bean.ObservableBean;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.CustomColumn;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.sdk.common.Enums.ValueType;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.util.Callback;

public class CustomColumnCellFactory extends BaseCellFactory
{
  @Override
  protected Callback createValueFactory()
  {
    // A null row bean yields no value. Otherwise the cached property is returned, or a new one is
    // created and stored under that bean.
    return (cd-> { ObservableBean ob = (ObservableBean)((TableColumn.CellDataFeatures)cd).getValue(); if (ob==null) return null; BaseProperty bp = (BaseProperty)valueMap.get(ob); if (bp!=null) return bp;bp = getProperty(ob, info.getProperty());valueMap.put(ob, bp);return bp; });
  }

  /** Creates the property for the column id; numeric study values use a delayed property. */
  protected BaseProperty getProperty(ObservableBean item, String id)
  {
    CustomColumn col = CustomColumn.findById(id);
    // A missing column, a column without a study value, or a study type other than DOUBLE or
    // INTEGER falls through to a BaseProperty.
    if (col!=null && col.getStudyValue()!=null && CommonUtil.isOneOf(col.getStudyValue().getType(), ValueType.DOUBLE, ValueType.INTEGER)) return new DelayedProperty(item, id);
    return new BaseProperty(item, id);
  }

  @Override
  protected Callback createTreeValueFactory()
  {
    // Only leaf items carry values; group nodes return null. A leaf whose value is not an
    // ObservableBean has its cast failure swallowed, so it gets null, nothing is cached, and the
    // lookup repeats on every request.
    return (cd-> { TreeItem ti = (TreeItem)((TreeTableColumn.CellDataFeatures)cd).getValue(); if (ti==null || !ti.isLeaf()) return null; Object value = ti.getValue(); if (value==null) return null; BaseProperty bp = (BaseProperty)valueMap.get(value); if (bp != null) return bp;bp = null;try { ObservableBean item = (ObservableBean)ti.getValue(); bp = getProperty(item, info.getProperty()); valueMap.put(item, bp); } catch (ClassCastException e) { }return bp;});
  }

  @Override
  protected Callback createCellFactory(RowFormatSource rs)
  {
    return (col-> {
      CustomColumn cc = CustomColumn.findById(info.getProperty());
      if (cc != null)
      {
        switch(cc.getCellType())
        {
          // The two flags passed are (true, false) for ARROW, (true, true) for METER_ARROW and
          // (false, true) for METER.
          case POS_NEG: return new CCUpDownCell(info, cc, rs);
          case ARROW: return new CCMeterArrowCell(info, cc, true, false, rs);
          case METER_ARROW: return new CCMeterArrowCell(info, cc, true, true, rs);
          case METER: return new CCMeterArrowCell(info, cc, false, true, rs);
        }
      }
    
      // Reached for an unknown column, in which case cc is null and passed on as is, or for a cell
      // type not listed above.
      return new CCCell(info, cc, rs);
    });
  }

  @Override
  protected Callback createTreeCellFactory(RowFormatSource rs)
  {
    return (col-> {
      CustomColumn cc = CustomColumn.findById(info.getProperty());
      if (cc != null)
      {
        switch(cc.getCellType())
        {
          case POS_NEG: return new CCUpDownTreeCell(info, cc, rs);
          case ARROW: return new CCMeterArrowTreeCell(info, cc, true, false, rs);
          case METER_ARROW: return new CCMeterArrowTreeCell(info, cc, true, true, rs);
          case METER: return new CCMeterArrowTreeCell(info, cc, false, true, rs);
        }
      }
    
      return new CCTreeCell(info, cc, rs);
    });
  }
}
