/*
 * Keeps the ordered column infos of a table with its default sort and turns them into TableView
 * columns. configure must run before configureSort, because the sort finds its column among those
 * configure put in the table. Widths flow back: each built column's width listener writes into its
 * info while binding is on.
 */
package com.melsanex.platform.databean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * The columns of a table in their order, with the default sort. configure builds the table's
 * columns from the infos; while widths are bound, a column resized by the user keeps its new width
 * in its info, so it is saved with the layout.
 */
public class TableConfig
{
  /**
   * A private copy of the caller's list, so later changes to that list do not reach this config.
   */
  private final List<TableColumnInfo> columns;
  /**
   * An index into columns; -1 means no default sort column.
   */
  private int defaultSortColumn = -1;
  private boolean defaultSortAscending = true;
  private boolean defaultSorted;
  private boolean bindWidth = true;

  public TableConfig(TableColumnInfo[] columns)
  {
    // Arrays.asList is wrapped by the other constructor's copy, so the config's list can grow even
    // though the array's view cannot.
    this(Arrays.asList(columns));
  }

  public TableConfig(List columns)
  {
    this.columns = new ArrayList<>(columns);
  }

  /** Sorted by default on the given column. */
  public TableConfig(List columns, TableColumnInfo sortColumn, boolean ascending)
  {
    this(columns);
    // indexOf uses TableColumnInfo.equals, so an equal info with the same property and label is
    // found even if it is another object; -1 when none matches.
    defaultSortColumn = this.columns.indexOf(sortColumn);
    defaultSortAscending = ascending;
    // Sorting is on only when the column was found, so an unknown sort column gives an unsorted
    // table.
    defaultSorted = defaultSortColumn >= 0;
  }

  public List getColumns() { return columns; }

  public void setBindWidth(boolean bindWidth) { this.bindWidth = bindWidth; }
  public void setDefaultSortColumn(int col) { defaultSortColumn = col; }
  public void setDefaultSortAscending(boolean asc) { defaultSortAscending = asc; }
  public void setDefaultSorted(boolean sorted) { defaultSorted = sorted; }

  /** Shows the listed columns and hides the others. */
  public void setVisibleColumns(List visible)
  {
    for (TableColumnInfo info : columns) {
      boolean shown = false;
      for (Object o : visible) {
        // A listed info counts by identity or by property alone, so labels are ignored; an empty
        // list hides every column.
        if (o == info || (o instanceof TableColumnInfo && info.hasProperty(((TableColumnInfo)o).getProperty()))) shown = true;
      }
      info.setVisible(shown);
    }
  }

  public void configure(TableView table)
  {
    configure(table, null);
  }

  /** Replaces the columns of the table with those built from the infos. */
  public void configure(TableView table, RowFormatSource formatSrc)
  {
    List<TableColumn> cols = new ArrayList<>();
    for (TableColumnInfo info : columns) {
      TableColumn col = info.getCellFactory().createColumn(formatSrc);
      // bindWidth is read once here; turning it off later leaves the listeners already added in
      // place.
      if (bindWidth) col.widthProperty().addListener((obs, oldV, newV) -> info.setWidth(newV.intValue()));
      cols.add(col);
    }
    // setAll replaces all columns at once, dropping any built before.
    table.getColumns().setAll(cols);
    configureSort(table);
  }

  /** Applies the default sort, when there is one, to the table's columns. */
  public void configureSort(TableView table)
  {
    // Example: defaultSortColumn 2 with three columns passes; 3 or -1 returns without touching the
    // table.
    if (!defaultSorted || defaultSortColumn < 0 || defaultSortColumn >= columns.size()) return;
    TableColumn col = TableColumnInfo.find(table, columns.get(defaultSortColumn));
    if (col == null) return;
    col.setSortType(defaultSortAscending ? TableColumn.SortType.ASCENDING : TableColumn.SortType.DESCENDING);
    // setAll makes this the only sort column, clearing any sort the user had chosen.
    table.getSortOrder().setAll(col);
  }
}
