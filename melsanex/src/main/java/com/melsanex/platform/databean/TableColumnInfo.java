/*
 * Describes a table column and builds it through its cell factory, which gets a back reference to
 * the info so cells can read the property, label and alignment. Every constructor ends in the full
 * one, which supplies the default factory, so a factory is never null. Static helpers find a watch
 * list column by property or the built TableColumn of an info, matching by identity first and
 * otherwise by property and label key.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.LogMessages;
import com.melsanex.platform.databean.cell.BaseCellFactory;
import com.melsanex.platform.databean.cell.CustomColumnCellFactory;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * Describes one table column: the bean property it shows, its header label, width, alignment (a
 * SwingConstants value) and the factory that builds its cells. A column given no factory gets a
 * plain BaseCellFactory.
 */
public class TableColumnInfo implements Cloneable
{
  private String property;
  private String label;
  private int width;
  private int align;
  /**
   * Owned by this info: clone gives the copy its own factory pointing back at the copy.
   */
  private BaseCellFactory cellFactory;
  private Class<?> type;
  private boolean visible = true;
  /**
   * Set by the owner after construction; null until then.
   */
  private Object config;
  /**
   * Set only by updateFrom; when present it wins over the label key.
   */
  private String labelText;

  public TableColumnInfo(String property, int width, int align)
  {
    this(property, null, width, align, null, null);
  }

  public TableColumnInfo(String property, int width, BaseCellFactory cellFactory)
  {
    this(property, null, width, 0, cellFactory, null);
  }

  public TableColumnInfo(String property, int width, int align, Class<?> type)
  {
    this(property, null, width, align, null, type);
  }

  public TableColumnInfo(String property, int width, int align, BaseCellFactory cellFactory)
  {
    this(property, null, width, align, cellFactory, null);
  }

  public TableColumnInfo(String property, int width, int align, BaseCellFactory cellFactory, Class<?> type)
  {
    this(property, null, width, align, cellFactory, type);
  }

  public TableColumnInfo(String property, String label, int width, int align)
  {
    this(property, label, width, align, null, null);
  }

  public TableColumnInfo(String property, String label, int width, int align, Class<?> type)
  {
    this(property, label, width, align, null, type);
  }

  public TableColumnInfo(String property, String label, int width, int align, BaseCellFactory cellFactory)
  {
    this(property, label, width, align, cellFactory, null);
  }

  public TableColumnInfo(String property, String label, int width, int align, BaseCellFactory cellFactory, Class<?> type)
  {
    this.property = property;
    this.label = label;
    this.width = width;
    this.align = align;
    this.type = type;
    this.cellFactory = cellFactory == null ? new BaseCellFactory() : cellFactory;
    // Linking the factory back here must follow the assignment, so the default factory is linked
    // too.
    this.cellFactory.setInfo(this);
  }

  public String getProperty() { return property; }
  public boolean hasProperty(String p) { return property != null && property.equals(p); }

  /** The header text: the label's resolved text, or the property name when there is no label. */
  public String getLabel()
  {
    if (labelText != null) return labelText;
    // The label is a message key resolved through LogMessages; labelText is already display text
    // and is used as it stands.
    return label == null ? property : LogMessages.get(label);
  }

  public int getWidth() { return width; }
  public void setWidth(int width) { this.width = width; }
  public int getAlign() { return align; }
  public Class<?> getType() { return type; }
  public boolean isVisible() { return visible; }
  public void setVisible(boolean visible) { this.visible = visible; }
  public BaseCellFactory getCellFactory() { return cellFactory; }

  /** The component that owns the column, for cells that read its settings. */
  public Object getConfig() { return config; }
  public void setConfig(Object config) { this.config = config; }

  /** Custom columns are those whose cells come from a custom column definition. */
  public boolean isCustom() { return cellFactory instanceof CustomColumnCellFactory; }

  /** Takes the name, width and alignment of the custom column. */
  public void updateFrom(CustomColumn col)
  {
    // Clearing the label makes getLabel fall to labelText, and equals then matches the column by
    // its id alone.
    label = null;
    property = col.getId();
    labelText = col.getName();
    // A null width or alignment on the custom column keeps this column's current value.
    if (col.getWidth() != null) width = col.getWidth();
    // The column's LEFT, MIDDLE and RIGHT are SwingConstants' LEFT (2), CENTER (0) and RIGHT (4).
    if (col.getAlign() != null) align = new int[] {2, 0, 4}[col.getAlign().ordinal()];
  }

  /**
   * A copy of the watch list column (of Columns.Ticker or Columns.Instrument) that reads the
   * property, or null when there is none.
   */
  public static TableColumnInfo getTickerColumn(String property)
  {
    // Ticker is searched before Instrument, so when both declare the property the Ticker column is
    // the one returned.
    for (Class<?> set : new Class<?>[] { Columns.Ticker.class, Columns.Instrument.class }) {
      for (java.lang.reflect.Field f : set.getFields()) {
        try {
          // The fields are static, so get takes no instance.
          Object o = f.get(null);
          // The clone keeps width, visibility and config changes by the caller off the shared
          // constants.
          if (o instanceof TableColumnInfo && ((TableColumnInfo)o).hasProperty(property)) return ((TableColumnInfo)o).clone();
        }
        catch (IllegalAccessException e) {
          // The fields of an interface are public, so this does not happen.
        }
      }
    }
    return null;
  }

  /** The column of the table built from this info (matched by user data or by property), or null. */
  public static TableColumn find(TableView table, TableColumnInfo info)
  {
    for (Object o : table.getColumns()) {
      TableColumn col = (TableColumn)o;
      Object ud = col.getUserData();
      // The user data is compared to the raw label key, not labelText, in line with equals.
      if (ud == info || (ud instanceof TableColumnInfo && info != null && ((TableColumnInfo)ud).hasProperty(info.getProperty())
          && java.util.Objects.equals(((TableColumnInfo)ud).label, info.label))) return col;
    }
    return null;
  }

  /** A copy with its own cell factory. */
  @Override
  public TableColumnInfo clone()
  {
    try {
      TableColumnInfo c = (TableColumnInfo)super.clone();
      // Without its own factory the copy would share cells with the original, and setInfo would
      // point them at the wrong info.
      c.cellFactory = cellFactory.clone();
      c.cellFactory.setInfo(c);
      return c;
    }
    catch (CloneNotSupportedException e) {
      // The class implements Cloneable, so super.clone does not throw here.
      throw new IllegalStateException(e);
    }
  }

  /** Two infos are the same column when they show the same property under the same label. */
  @Override
  public boolean equals(Object o)
  {
    // Width, alignment, visibility and labelText play no part, so a resized or renamed column
    // stays equal to its original.
    return o instanceof TableColumnInfo && java.util.Objects.equals(property, ((TableColumnInfo)o).property)
      && java.util.Objects.equals(label, ((TableColumnInfo)o).label);
  }

  @Override
  public int hashCode() { return java.util.Objects.hash(property, label); }

  @Override
  public String toString() { return getLabel(); }
}
