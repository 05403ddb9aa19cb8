/*
 * Defines user-made watch-list columns and keeps the registered ones in a static list, beside a
 * static list of listeners. A new column stays unregistered until updateOrCreate adds it and
 * reports created; later calls report updated, and delete removes it and reports deleted. Both
 * lists are copy-on-write, so lookups and callbacks run over a snapshot, and a listener may add or
 * remove listeners or columns while being notified. toTableColumn turns a column's settings into
 * the table column a view shows.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.common.Enums.TableCellType;
import com.melsanex.platform.databean.cell.CustomColumnCellFactory;
import com.melsanex.platform.sdk.common.desc.ValueDescriptor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import listeners.ItemChangeListener;
import widgets.ColumnStudy;

/**
 * A watch-list column the user defined: it shows a value of a study on each ticker, as text or as a
 * meter between a minimum and a maximum. The columns are kept in one registry; the views listening
 * to it add, change and drop their table columns as columns are created, updated and deleted.
 */
public class CustomColumn
{
  public static final Color METER_COLOR_DEFAULT = new Color(30, 144, 255);

  /**
   * The registry keeps columns in registration order. Membership is by object identity, since the
   * class does not override equals.
   */
  private static final List<CustomColumn> all = new CopyOnWriteArrayList<>();
  private static final List<ItemChangeListener> listeners = new CopyOnWriteArrayList<>();

  private final String id;
  private String name;
  private ColumnStudy study;
  private ValueDescriptor studyValue;
  private Align align = Align.RIGHT;
  private Integer width = 100;
  private TableCellType cellType = TableCellType.TEXT;
  /**
   * These bound the meter drawn when the cell type shows a meter, spanning 0 to 100 by default.
   */
  private double meterMin = 0, meterMax = 100;
  private Color meterColor = METER_COLOR_DEFAULT;
  /**
   * The LinkedHashMap keeps rules in insertion order, and the getter and setter keep that order by
   * copying into new LinkedHashMaps.
   */
  private Map<ValueDescriptor, FormatRule> formatRules = new LinkedHashMap<>();

  /** A new column under a new id; it is registered by updateOrCreate. */
  public CustomColumn(String name)
  {
    // The id is "CC_" followed by the System.nanoTime value in base 36, so it differs from earlier
    // ids whenever the clock has advanced.
    this.id = "CC_" + Long.toString(System.nanoTime(), 36);
    this.name = name;
  }

  /** Every registered column. */
  public static List<CustomColumn> getAll() { return new ArrayList<>(all); }

  /** The registered column with the id, or null. */
  public static CustomColumn findById(String id)
  {
    // This is a linear scan that returns the first match, and null for an unknown or null id.
    for (CustomColumn c : all) if (c.id.equals(id)) return c;
    return null;
  }

  /**
   * A listener already present is not added again, so it is notified once per change.
   */
  public static void addListener(ItemChangeListener l) { if (!listeners.contains(l)) listeners.add(l); }
  public static void removeListener(ItemChangeListener l) { listeners.remove(l); }

  /** Registers the column when it is new and tells the listeners that it was created or updated. */
  public void updateOrCreate()
  {
    boolean created = !all.contains(this);
    if (created) all.add(this);
    for (ItemChangeListener l : listeners)
    {
      if (created) l.created(this);
      else l.updated(this);
    }
  }

  /** Drops the column from the registry and tells the listeners that it was deleted. */
  public void delete()
  {
    // An unregistered column returns here without notifying, so deleting twice reports only once.
    if (!all.remove(this)) return;
    for (ItemChangeListener l : listeners) l.deleted(this);
  }

  public String getId() { return id; }
  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public ColumnStudy getStudy() { return study; }
  public void setStudy(ColumnStudy study) { this.study = study; }
  /** The study output the column shows. */
  public ValueDescriptor getStudyValue() { return studyValue; }
  public void setStudyValue(ValueDescriptor value) { this.studyValue = value; }

  /** The formats of the cells, each applied while its yes/no study value holds, in the study's order. */
  public Map<ValueDescriptor, FormatRule> getFormatRules() { return new LinkedHashMap<>(formatRules); }
  public void setFormatRules(Map<ValueDescriptor, FormatRule> rules) { formatRules = new LinkedHashMap<>(rules); }
  public Align getAlign() { return align; }
  public void setAlign(Align align) { this.align = align; }
  public Integer getWidth() { return width; }
  public void setWidth(Integer width) { this.width = width; }
  public TableCellType getCellType() { return cellType; }
  public void setCellType(TableCellType type) { this.cellType = type; }
  public double getMeterMin() { return meterMin; }
  public void setMeterMin(double v) { meterMin = v; }
  public double getMeterMax() { return meterMax; }
  public void setMeterMax(double v) { meterMax = v; }
  public Color getMeterColor() { return meterColor; }
  public void setMeterColor(Color c) { meterColor = c; }

  /** The table column that shows this column, with its name, width and alignment. */
  public TableColumnInfo toTableColumn()
  {
    // A null width falls back to the same 100 the field starts with; updateFrom then fills the new
    // info from this column.
    TableColumnInfo info = new TableColumnInfo(id, width == null ? 100 : width, 4, new CustomColumnCellFactory());
    info.updateFrom(this);
    return info;
  }

  @Override
  public String toString() { return name; }
}
