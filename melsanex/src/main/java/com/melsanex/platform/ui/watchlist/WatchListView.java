/*
 * Shows one WatchList as a flat table, a grouped tree table (quote sheet), a quote board or a
 * buy/sell panel, chosen by watchList.isQuoteSheet() and typeProperty. The constructor completes
 * the column descriptors and registers this view as property listener on the active tickers. It
 * builds the view and then registers with the directory, settings and custom-column sources.
 * Directory events run through watchListChanged, which works out the ticker difference, adjusts
 * subscriptions and rebuilds the view. setColumns turns TableColumnInfo descriptors into UI
 * columns and keeps custom-property subscriptions in step with column visibility. The sorted and
 * flag-filter properties drive applySort and refreshItems, and saveTickers writes on-screen order
 * back through withHidden. destroy undoes the registrations and is guarded so that repeat calls do
 * nothing.
 */
package com.melsanex.platform.ui.watchlist;

import dataio.DataExportWindow;
import dataio.DataImportWindow;
import dataio.TickDataImportWindow;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.fx.TableRowChangeHandler;
import com.melsanex.common.ui.fx.TreeTableRowChangeHandler;
import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.ChartLinkHandler;
import com.melsanex.platform.common.ConfigurableComponent;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.OrderUtil;
import com.melsanex.platform.common.SettingsProvider;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.CustomColumn;
import com.melsanex.platform.databean.DirectoryListener;
import com.melsanex.platform.databean.Flag;
import com.melsanex.platform.databean.GroupInfo;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.RowFormat;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.databean.WatchList;
import com.melsanex.platform.databean.WatchListDirectory;
import com.melsanex.platform.databean.cell.WLNotesCell;
import com.melsanex.platform.databean.cell.WLNotesTreeCell;
import com.melsanex.platform.service.ServiceManager;
import com.melsanex.platform.service.SymbolUtil;
import com.melsanex.platform.ui.component.BuySellPanel;
import com.melsanex.platform.ui.component.WatchListGroupsPane;
import com.melsanex.platform.ui.component.WatchListPane;
import com.melsanex.platform.ui.console.DockableWindow;

import windows.AppWindow;
import cu.ChartLinkRegistry;
import cu.ConfigListener;

import listeners.ItemChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Menu;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.control.skin.TableColumnHeader;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides a configurable view of a WatchList object
 */
public class WatchListView extends BorderPane implements ConfigurableComponent, SettingsProvider, DirectoryListener, RowFormatSource, ConfigListener, PropertyChangeListener, ItemChangeListener {
  /**
   * Set on tree rows whose item is not a leaf, so CSS can style group header rows apart from
   * ticker rows.
   */
  private static PseudoClass groupRowPseudoClass = PseudoClass.getPseudoClass("group-row");

  /**
   * Exists only while a flat watch list is shown as BUY_SELL; rebuildView destroys and recreates
   * it on every rebuild.
   */
  private BuySellPanel buySellPanel;
  /**
   * Exists only while a flat watch list is shown as QUOTE_BOARD; it is destroyed and recreated
   * like buySellPanel.
   */
  private WatchListPane quoteBoardPanel;
  /**
   * The quote-board form of a quote sheet, replaced each time rebuildView runs for a quote sheet.
   */
  private WatchListGroupsPane quoteBoardView;
  /**
   * Column descriptors, hidden ones included. Every UI column built from them carries its
   * descriptor as user data, and the find and sort helpers depend on that.
   */
  private List<TableColumnInfo> columns;
  /**
   * Created once by rebuildView the first time a quote sheet is shown as a table, then reused.
   */
  TreeTableView quoteSheetTable;
  /**
   * While true, watchListChanged ignores directory events.
   */
  private boolean updatesSuppressed = false;
  /**
   * While true, refreshLinkedTicker does not push the selection to the owner window.
   */
  boolean selectionSuspended = false;
  /**
   * While true, refreshColumns keeps the current descriptor list instead of rereading it from the
   * table.
   */
  private boolean columnsFrozen = false;
  /**
   * Guards rebuildTree against being re-entered while it replaces the root.
   */
  boolean rebuildingTree = false;
  /**
   * Lets getSelectedTicker keep returning the same ticker while it stays inside a growing
   * multi-selection.
   */
  private LiveTicker lastSelectedTicker = null;
  /**
   * Created once by rebuildView for flat watch lists shown as TABLE. Its user data briefly holds a
   * stashed selection; see rebuildView and refreshItems.
   */
  TableView tableView;
  /**
   * Its listener calls applySort whenever the value flips.
   */
  private BooleanProperty sortedProperty = new SimpleBooleanProperty(false);
  private BooleanProperty linkEnabledProperty = new SimpleBooleanProperty(true);
  /**
   * Changing the value rebuilds the whole centre node through rebuildView.
   */
  private ObjectProperty typeProperty = new SimpleObjectProperty(Enums.WatchListType.TABLE);
  /**
   * Property name of the column to sort by; null means none.
   */
  private String sortProperty;
  private boolean sortAscending = true;
  WatchList watchList;
  boolean destroyed = false;
  /**
   * Null shows every ticker. Otherwise only tickers whose instrument flag is this exact Flag
   * object are shown, and a change reloads the items.
   */
  private ObjectProperty flagFilterProperty = new SimpleObjectProperty();
  /**
   * Set by linkToTicker; the tree click handler ignores a repeat link within 500 ms of it.
   */
  private long lastClickTime = 0;
  /**
   * The notes cell currently being edited; the next mouse press on the table commits it before
   * anything else happens.
   */
  private WLNotesCell notesCell;
  private WLNotesTreeCell notesTreeCell;
  /**
   * The tickers this view is registered on as property listener. watchListChanged diffs against
   * it, and destroy walks it to unregister.
   */
  List<LiveTicker> activeTickers = new ArrayList<>();

  /**
   * Uses the watch list's own column list and starts as a plain TABLE.
   */
  public WatchListView(WatchList watchList) {
    this(watchList, watchList.getColumns(), Enums.WatchListType.TABLE);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public WatchListView(WatchList watchList, List columns, Enums.WatchListType initialType) {
    // An empty or null column list falls back to the watch list's. From here on that list is
    // changed in place by the steps below.
    if (CommonUtil.isEmpty((Collection)columns)) columns = watchList.getColumns();

    // Check for any column info that is missing and add them
    List<TableColumnInfo> info = (List)ServiceManager.getDefaultColumns();
    // Defaults missing by equality are added as hidden clones. They can then be shown from the
    // column menu, and the shared default objects are never changed.
    for(TableColumnInfo ti : info) {
      if (!columns.contains(ti)) {
        TableColumnInfo clone = ti.clone();
        clone.setVisible(false);
        columns.add(clone);
      }
    }
    // Adds one column for each custom column whose id is not yet the property of any descriptor.
    // Repeated construction therefore does not duplicate custom columns.
    if (DataFeatures.isCustomColumnsEnabled()) {
      List<CustomColumn> all = (List)CustomColumn.getAll();
      for(CustomColumn col : all) {
        boolean found = false;
        for(TableColumnInfo ti : (List<TableColumnInfo>)columns) {
          if (CommonUtil.isEqual(ti.getProperty(), col.getId())) {
            found = true;
            break;
          }
        }
        if (!found) columns.add(col.toTableColumn());
      }
    }
    else {
      // With custom columns off, drops every descriptor whose property a LiveTicker for an empty
      // MWInstrument does not report having. The loop walks a copy so that removing from columns
      // is allowed.
      LiveTicker ticker = LiveTicker.get(new MWInstrument());
      for(TableColumnInfo ti : new ArrayList<TableColumnInfo>((List)columns)) {
        if (!ticker.hasProperty(ti.getProperty()))
          columns.remove(ti);
      }
    }

    this.columns = columns;
    this.watchList = watchList;
    // Set before the type listener is attached below, so the initial value does not cause a second
    // rebuild.
    typeProperty.set(initialType);

    // Listener registration runs on a background thread inside the ServiceManager lock. The
    // finally block releases the lock even if a registration throws.
    activeTickers = this.watchList.getActiveTickers();
    if (!CommonUtil.isEmpty((Collection)activeTickers))
      AsyncRunner.execute(() -> {
        ServiceManager.lock();
        try {
          for(LiveTicker ticker : activeTickers) ticker.addPropertyChangeListener(this);
        }
        finally {
          ServiceManager.unlock();
        }
      });

    // Builds the initial centre node. The type, sorted and flag-filter listeners are added only
    // afterwards, so construction itself triggers none of them.
    rebuildView();

    WatchListDirectory.addListener(this);
    typeProperty.addListener((ChangeListener)(ob, o, n) -> { rebuildView(); });

    sortedProperty.addListener((ChangeListener<Boolean>)(ob, old, val) -> applySort());

    AppConfig.addSettingsListener(this);
    CustomColumn.addListener(this);
    // Adds or removes the flag column depending on whether any active ticker is flagged.
    updateFlagColumn();

    // Refresh items on flag filter change
    flagFilterProperty.addListener((ChangeListener)(ob, old, val) -> refreshItems());

    // A SortRefreshTask for this view is scheduled to run 2000 ms after construction.
    AsyncRunner.schedule(new SortRefreshTask(this), 2000);
  }

  /**
   * True for any property name outside this fixed list of instrument descriptive fields; for
   * example "symbol" gives false.
   */
  final boolean isNonStandardProperty(final String prop) {
    return !CommonUtil.isOneOf(prop, "symbolDisplay", "symbol", "exchange", "description", "title", "expiryDate", "primaryExchange", "type", 
        "primaryExchange", "underlying", "currency", "sectorName", "industryGroupName", "strikePrice", "optionType", "pLDivisor", 
        "priceMagnifier", "serviceName", "connectionName");
  }


  /**
   * Repeat calls return at once because of the destroyed flag, which watchListChanged also checks.
   * Listener sources are removed first, then panels, subscriptions and cell-factory resources are
   * released under the ServiceManager lock.
   */
  @Override
  public void destroy() {
    if (destroyed) return;
    destroyed = true;

    AppConfig.removeSettingsListener(this);
    WatchListDirectory.removeListener(this);
    CustomColumn.removeListener(this);

    ServiceManager.lock();
    try {
      if (buySellPanel != null) buySellPanel.destroy();
      if (quoteBoardPanel != null) quoteBoardPanel.destroy();

      // Custom-property subscriptions are dropped before the property listener and the per-column
      // cell resources of each ticker.
      for(LiveTicker ticker : activeTickers) ticker.unsubscribeCustomProperties(this);
      for(LiveTicker ticker : activeTickers) {
        ticker.removePropertyChangeListener(this);
        for(TableColumnInfo ti : columns)
          ti.getCellFactory().release(ticker);
      }

      if (tableView != null) {
        tableView.getItems().clear();
        tableView.getColumns().clear();
      }
      if (quoteSheetTable != null) {
        quoteSheetTable.setRoot(null);
        quoteSheetTable.getColumns().clear();
      }
    }
    finally {
      // ServiceManager.unlock is not called here; it is scheduled to run 6000 ms later.
      Runnable r = () ->ServiceManager.unlock();
      AsyncRunner.schedule(r, 6000);
    }
  }

  /**
   * Ticker rows get the watch list's stored format. Empty rows and any non-Ticker item get null.
   */
  @Override
  public RowFormat getFormat(TableRow row) {
    Object ticker = row.getItem();
    if (ticker instanceof Ticker)
      return watchList.getFormat((Ticker)ticker);
    return null;
  }

  /**
   * Same rule for tree rows, so group header rows, whose value is a GroupInfo, get null.
   */
  @Override
  public RowFormat getFormat(TreeTableRow row) {
    Object ticker = row.getItem();
    if (ticker instanceof Ticker)
      return watchList.getFormat((Ticker)ticker);
    return null;
  }

  /**
   * Only "flagId" events matter: a flag change can show or hide the flag column. The work is sent
   * to the FX thread because ticker events may arrive on other threads.
   */
  @Override
  public void propertyChange(PropertyChangeEvent event) {
    String prop = event.getPropertyName();
    if (prop == "flagId") UIUtil.runOnFxThread(() -> updateFlagColumn());
  }

  /**
   * Ignores events for other watch lists and events after destroy. Example: old [A,B] and new
   * [B,C] give added [C] and removed [A].
   */
  @Override
  public void watchListChanged(WatchList wl) {
    if (updatesSuppressed || wl != watchList || destroyed) return;
    
    List<LiveTicker> newlist = watchList.getActiveTickers();
    List<LiveTicker> added = newlist.stream().filter(t -> !activeTickers.contains(t)).collect(Collectors.toList());
    List<LiveTicker> removed = activeTickers.stream().filter(t -> !newlist.contains(t)).collect(Collectors.toList());
    // Replaced before the subscription work, so a later event diffs against this list.
    activeTickers = newlist;
    
    // With no ticker change, such as a reorder or a group edit, only the view is rebuilt and no
    // subscriptions are touched.
    if (CommonUtil.isEmpty((Collection)added) && CommonUtil.isEmpty((Collection)removed)) {
      UIUtil.runOnFxThread(() -> rebuildView());
      return;
    }
    ServiceManager.lock();
    try {
      // Only visible custom columns are subscribed for the new tickers, matching what setColumns
      // and setColumnVisible keep up.
      List<String> customProps = getCustomColumnProperties();
      for(LiveTicker ticker : added) {
        // Null entries in either list are skipped.
        if (ticker == null) continue;
        ticker.addPropertyChangeListener(this);
        for(String prop : customProps)
          ticker.subscribeCustomProperty(prop, this);
      }
      for(LiveTicker ticker : removed) {
        if (ticker == null) continue;
        ticker.removePropertyChangeListener(this);
        for(TableColumnInfo ti : columns)
          ti.getCellFactory().release(ticker);
        for(String prop : customProps)
          ticker.unsubscribeCustomProperty(prop, this);
      }
      // The rebuild is queued for the FX thread while the subscription changes happen here under
      // the lock.
      UIUtil.runLater(() -> {
        rebuildView();
      });
    }
    finally {
      ServiceManager.unlock();
    }
  }
  
  /**
   * Only THEMES changes matter; they restyle whichever tables exist on the FX thread.
   */
  @Override
  public void updated(Enums.ConfigOption option) {
    if (option == Enums.ConfigOption.THEMES) {
      UIUtil.runOnFxThread(() -> {
        if (tableView != null) applyTheme(tableView);
        if (quoteSheetTable != null) applyTheme(quoteSheetTable);
      });
    }
  }

  /**
   * Gives the table the row colours of the theme preferences; with the default table colours
   * chosen, or none set, it keeps the style's.
   */
  private void applyTheme(javafx.scene.control.Control table) {
    java.awt.Color even = AppConfig.getBackgroundColor(), odd = AppConfig.getPanelColor();
    // The inline style is replaced as a whole. An empty string drops both background overrides.
    table.setStyle(AppConfig.isShowAxes() || even == null || odd == null ? "" : "-fx-control-inner-background: " + UIUtil.toCssColor(even)
        + "; -fx-control-inner-background-alt: " + UIUtil.toCssColor(odd) + ";");
  }

  /**
   * Before its table exists, returns the full descriptor list with hidden columns. Afterwards it
   * returns only visible descriptors in on-screen order, after writing each one's current width
   * and visibility back into it.
   */
  public List getVisibleColumns() {
    if (watchList.isQuoteSheet()) {
      if (quoteSheetTable == null) return columns;
      List visCols = new ArrayList();
      for(TreeTableColumn col : (List<TreeTableColumn>)quoteSheetTable.getColumns())
        if(col.isVisible()) {
          TableColumnInfo ti = (TableColumnInfo)col.getUserData();
          ti.setVisible(true);
          ti.setWidth((int)col.getWidth());
          visCols.add(ti);
        }
      return visCols;
    }
    else {
      if (tableView == null) return columns;
      List visCols = new ArrayList();
      for(TableColumn col : (List<TableColumn>)tableView.getColumns())
        if (col.isVisible()) {
          TableColumnInfo ti = (TableColumnInfo)col.getUserData();
          ti.setVisible(true);
          ti.setWidth((int)col.getWidth());
          visCols.add(ti);
        }
      return visCols;
    }
  }
  
  /**
   * Matches on the descriptor's own hasProperty test rather than on equality.
   */
  private boolean hasMatchingColumn(TableColumnInfo thisCol, List<TableColumnInfo> cols) {
    for(TableColumnInfo info : cols) {
      if (info.hasProperty(thisCol.getProperty()))
        return true;
    }
    return false;
  }

  /**
   * Works on a copy, so the caller's list is not changed. columns is replaced only at the end,
   * after the old visibility has been compared.
   */
  public void setColumns(List columnInfos) {
    List<TableColumnInfo> tickerColumns = new ArrayList((List<TableColumnInfo>)columnInfos);
    
    // Check if any column is hidden
    boolean allVisible = true;
    for(TableColumnInfo info : tickerColumns) {
      if (!info.isVisible()) {
        allVisible = false;
        break;
      }
    }
    // If no column is hidden then append any missing default columns as hidden ones
    if (allVisible) {
      List<TableColumnInfo> allColumns = (List)ServiceManager.getDefaultColumns();
      List<TableColumnInfo> toAdd = new ArrayList<>();
      for(TableColumnInfo info : allColumns) {
        if (!hasMatchingColumn(info, tickerColumns)) {
          TableColumnInfo ti = info.clone();
          ti.setVisible(false);
          toAdd.add(ti);
        }
      }
      tickerColumns.addAll(toAdd);
    }

    // Only the branch for the current table kind runs. If that table is not built yet, only the
    // descriptor list and subscriptions are updated.
    if (watchList.isQuoteSheet() && quoteSheetTable != null) {
      List<TreeTableColumn> cols = new ArrayList<>();
      List<TreeTableColumn> sorted = new ArrayList<>();
      for(TableColumnInfo info : tickerColumns) {
        TreeTableColumn col = (TreeTableColumn)info.getCellFactory().createTreeColumn(this);
        // When sorting is on, only the column matching sortProperty gets a direction and a place
        // in the sort order; all others get a null sort type.
        if (isSorted()) {
          col.setSortable(true);
          if (CommonUtil.isEqual(sortProperty, info.getProperty())) {
            col.setSortType(sortAscending ? TreeTableColumn.SortType.ASCENDING : TreeTableColumn.SortType.DESCENDING);
            sorted.add(col);
          }
          else col.setSortType(null);
        }
        else col.setSortable(false);
        col.setUserData(info);
        // Hiding or showing a column from the table menu updates its descriptor and its
        // custom-property subscriptions.
        col.visibleProperty().addListener((ChangeListener)(ob, old, val) -> {
          setColumnVisible(col, (Boolean)val);
        });
        cols.add(col);
      }
      // Selection is captured before the columns are replaced and restored after, by matching
      // group and ticker values.
      List rows = new ArrayList(quoteSheetTable.getSelectionModel().getSelectedItems());
      // The sort order is cleared before the columns are swapped, then refilled from the matching
      // column.
      quoteSheetTable.getSortOrder().clear();
      quoteSheetTable.getColumns().setAll(cols);
      selectTreeItems(rows);
      if (!CommonUtil.isEmpty((Collection)sorted)) quoteSheetTable.getSortOrder().setAll(sorted);
      quoteSheetTable.getSortOrder().addListener(new SortOrderListener(this));
    }
    else if (!watchList.isQuoteSheet() && tableView != null) {
      List<TableColumn> cols = new ArrayList<>();
      for(TableColumnInfo info : tickerColumns) {
        TableColumn col = (TableColumn)info.getCellFactory().createColumn(this);
        col.setUserData(info);
        col.visibleProperty().addListener((ChangeListener)(ob, old, val) -> {
          setColumnVisible(col, (Boolean)val);
        });
        cols.add(col);
      }
      // The flat table keeps its selected tickers across the column swap. Sorting here is left to
      // applySort.
      List tickers = new ArrayList(getSelectedTickers());
      tableView.getColumns().setAll(cols);
      selectTickers(tickers);
    }
    
    List<String> newInstruments = new ArrayList<>();
    List<String> removeInstruments = new ArrayList<>();
    // Compares each custom column with the old descriptor of the same property. Every visible one
    // is subscribed. One that was visible before and is now hidden is unsubscribed. Example: X
    // visible then hidden gives an unsubscribe for X.
    for(TableColumnInfo info : tickerColumns) {
      if (!info.isCustom()) continue;
      if (info.isVisible())
        removeInstruments.add(info.getProperty());

      // Check if this column has just been hidden and if so then unsubscribe from updates
      for(TableColumnInfo ci : columns) {
        if (CommonUtil.isEqual(ci.getProperty(), info.getProperty())) {
          if (ci.isVisible() != info.isVisible()) {
            if (!info.isVisible())
              newInstruments.add(info.getProperty());
          }
          break;
        }
      }
    }
    columns = tickerColumns;
    // Subscription changes apply only when the watch list has active tickers.
    if (!CommonUtil.isEmpty((Collection)watchList.getActiveTickers())) {
      for(String prop : removeInstruments) {
        for(LiveTicker ticker : (List<LiveTicker>)watchList.getActiveTickers())
          ticker.subscribeCustomProperty(prop, this);
      }
      for(String prop : newInstruments) {
        for(LiveTicker ticker : (List<LiveTicker>)watchList.getActiveTickers())
          ticker.unsubscribeCustomProperty(prop, this);
      }
    }
  }

  public WatchList getWatchList() { return watchList; }

  public ObjectProperty typeProperty() { return typeProperty; }

  public boolean isLinked() { return linkEnabledProperty.get(); }

  public void setLinked(boolean linked) { linkEnabledProperty.set(linked); }

  public BooleanProperty linkedProperty() { return linkEnabledProperty; }

  public Flag getFlagFilter() { return (Flag)flagFilterProperty.get(); }
  
  public void setFlagFilter(Flag flag) { flagFilterProperty.set(flag); }
  
  public ObjectProperty flagFilterProperty() { return flagFilterProperty; }
  
  public BooleanProperty sortedProperty() { return sortedProperty; }
  
  public boolean isSorted() { return sortedProperty.get(); }
  
  public void setSorted(boolean sorted) { sortedProperty.set(sorted); }
  
  /**
   * The literal string "null" is treated as no sort property. applySort is called directly as
   * well, because the sorted listener fires only when the flag itself changes, not for a new
   * column or direction.
   */
  public void setSort(boolean sorted, String prop, boolean asc) {
    if (CommonUtil.isEqual(prop, "null")) prop = null;
    sortedProperty.set(sorted);
    sortProperty = prop;
    sortAscending = asc;
    applySort();
  }

  public String getSortProperty() { return sortProperty; }
  
  public boolean isSortAscending() { return sortAscending; }
  
  /**
   * Unsorted: every column is made unsortable and the items are reloaded in model order. Sorted:
   * every column becomes sortable and the column matching sortProperty alone sets the order and
   * direction.
   */
  private void applySort() {
    if (watchList.isQuoteSheet()) {
      if (quoteSheetTable == null) return;
      if (!isSorted()) {
        quoteSheetTable.getColumns().stream().forEach(col -> ((TreeTableColumn)col).setSortable(false));
        refreshItems();
        return;
      }
      List<TreeTableColumn> sortOrder = new ArrayList<>();
      for(TreeTableColumn col : (List<TreeTableColumn>)quoteSheetTable.getColumns()) {
        col.setSortable(true);
        TableColumnInfo ci = (TableColumnInfo)col.getUserData();
        if (CommonUtil.isEqual(sortProperty, ci.getProperty())) {
          col.setSortType(sortAscending ? TreeTableColumn.SortType.ASCENDING : TreeTableColumn.SortType.DESCENDING);
          sortOrder.add(col);
        }
        else col.setSortType(null);
      }
      // If no tree column matches sortProperty, the sort order becomes empty.
      quoteSheetTable.getSortOrder().setAll(sortOrder);
    }
    else {
      if (tableView == null) return;
      if (!isSorted()) {
        tableView.getColumns().stream().forEach(col -> ((TableColumn)col).setSortable(false));
        refreshItems();
        return;
      }
      for(TableColumn col : (List<TableColumn>)tableView.getColumns()) {
        col.setSortable(true);
        TableColumnInfo ci = (TableColumnInfo)col.getUserData();
        if (CommonUtil.isEqual(sortProperty, ci.getProperty())) {
          // In the flat table the sort order is set only when a column matches; otherwise the
          // existing order stays.
          tableView.getSortOrder().setAll(col);
          col.setSortType(sortAscending ? TableColumn.SortType.ASCENDING : TableColumn.SortType.DESCENDING);
        }
        else col.setSortType(null);
      }
    }
  }
  
  /**
   * Pushes the current selection to the owner window unless selection handling is suspended.
   */
  public void refreshLinkedTicker() {
    if (selectionSuspended) return;
    linkToTicker(getSelectedTicker());
  }
  
  /**
   * Acts only inside an AppWindow and for a non-null ticker. A link set on the selected ticker's
   * group takes precedence and applies even when this view's own linking is off.
   */
  private void linkToTicker(LiveTicker ticker) {
    if (!(getOwnerWindow() instanceof AppWindow) || ticker == null) return;
    lastClickTime = System.currentTimeMillis();

    GroupInfo group = getParentGroup();
    if (group != null && group.getLink() != null) {
      ChartLinkHandler.linkInstrument(group.getLink(), ticker.getInstrument(), null);
      return;
    }
    if (!isLinked()) return;

    AppWindow window = (AppWindow)getOwnerWindow();
    // Instruments are compared by identity. Switching the window's instrument is skipped when it
    // already shows that object.
    if (window != null && window.getInstrument() != ticker.getInstrument()) { // Don't switch again if we don't have to
      window.setInstrument(ticker.getInstrument());
      // 500 ms later the table takes focus back, unless this view has left the scene by then.
      UIUtil.runDelayed(() -> {
        if (getScene() == null) return;
        if (watchList.isQuoteSheet()) {
          if (quoteSheetTable != null) quoteSheetTable.requestFocus();
        }
        else if (tableView != null)
          tableView.requestFocus();
      }, 500);
    }
  }

  /**
   * For a quote sheet, QUOTE_BOARD shows the groups pane and any other type shows the tree table.
   * For a flat list, TABLE shows the table, and BUY_SELL and QUOTE_BOARD show panels. Both tables
   * are built once and only refilled afterwards.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private void rebuildView() {
    Enums.WatchListType type = (Enums.WatchListType)typeProperty.get();

    if (watchList.isQuoteSheet()) {
      if (quoteBoardView != null) {
        quoteBoardView.destroy();
        quoteBoardView = null;
      }
      if (type == Enums.WatchListType.QUOTE_BOARD) {
        quoteBoardView = new WatchListGroupsPane(this);
        ScrollPane scrollPane = new ScrollPane(quoteBoardView);
        scrollPane.setFitToWidth(true);
        setCenter(scrollPane);
        return;
      }
      if (quoteSheetTable == null) {
        quoteSheetTable = new TreeTableView();
        
        applyTheme(quoteSheetTable);

        quoteSheetTable.setShowRoot(false);
        quoteSheetTable.setTableMenuButtonVisible(true);
        quoteSheetTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // A secondary-button press is consumed so it cannot change the selection; the context menu
        // comes from the separate request handler.
        quoteSheetTable.addEventFilter(MouseEvent.MOUSE_PRESSED, mev -> {
          if (mev.isSecondaryButtonDown()) {
            mev.consume();
            return;
          }
          // An open notes edit is committed by any other press. A press on a notes cell starts its
          // edit and is consumed so the row is not selected.
          if (notesTreeCell != null) {
            notesTreeCell.commitEdit();
            notesTreeCell = null;
          }
          TreeTableCell cell = (TreeTableCell)UIUtil.findParent(mev.getTarget(), TreeTableCell.class);
          if (cell instanceof WLNotesTreeCell) {
            notesTreeCell = (WLNotesTreeCell)cell;
            notesTreeCell.beginEdit();
            mev.consume();
          }
        });
        quoteSheetTable.setOnContextMenuRequested(ev -> showContextMenu(ev));
        // Clicking the already selected row fires no selection change, so it re-links here
        // directly.
        quoteSheetTable.setOnMouseClicked(ev -> {
          if (!UIUtil.isSecondaryClick(ev)) {
            Object obj = UIUtil.getRowItem(ev);
            if (obj != null && obj == getSelectedTicker()) {
              // Ignore clicks that follow a link change too closely
              if (System.currentTimeMillis() - lastClickTime < 500) return;

              linkToTicker((LiveTicker)obj);
              return;
            }
          }
          // From here only header clicks continue. If sorted and the header cycle left the sort
          // order empty, sorting turns off; if unsorted, it sorts ascending by the clicked column.
          if (UIUtil.findParent(ev.getTarget(), TableColumnHeader.class) == null) return;

          TreeTableColumn col = UIUtil.getTreeTableColumn(quoteSheetTable, ev);
          if (col != null) {
            if (isSorted() && CommonUtil.isEmpty((Collection)quoteSheetTable.getSortOrder()))
              setSorted(false);
            else if (!isSorted()) setSort(true, ((TableColumnInfo)col.getUserData()).getProperty(), true);
          }
        });
        quoteSheetTable.getSelectionModel().selectedItemProperty().addListener((ChangeListener)(ob, old, val) -> {
          refreshLinkedTicker();
        });
        // Must run after quoteSheetTable is assigned, because setColumns builds tree columns only
        // when the table exists.
        setColumns(columns);

        // After a row drag, a source node in a different view makes that view save its order too.
        // This view then saves its own order.
        TreeTableRowChangeHandler rowHandler = new TreeTableRowChangeHandler((old, val) -> {
          if (old != val) {
            WatchListView vold = findWatchListView(old);
            vold.saveTickers();
          }
          saveTickers();
        }, (view) -> {
          TreeTableRow row = new TreeTableRow();
          row.getStyleClass().add("watchlist");
          row.treeItemProperty().addListener((ChangeListener)(ob, old, val) -> {
            boolean groupRow = false;
            // Only a row holding a non-leaf item counts as a group row. Empty groups hold a null
            // placeholder child, so they still count.
            if (ob != null && ((ObservableValue)ob).getValue() != null) {
              TreeItem ti = (TreeItem)((ObservableValue)ob).getValue();
              if (!ti.isLeaf()) groupRow = true;
            }
            row.pseudoClassStateChanged(groupRowPseudoClass, groupRow);
            // Removed first so a reused row never carries the class twice or keeps it after
            // turning into a ticker row.
            row.getStyleClass().remove("group-label");
            if (groupRow) row.getStyleClass().add("group-label");
          });
          return row;
        });
        rowHandler.install(quoteSheetTable);
        
        quoteSheetTable.setOnKeyPressed(new KeyNavigationHandler(this));
        quoteSheetTable.getColumns().addListener(new TickerListListener(this));
      }
      // Refills the tree on every rebuild, whether or not the table was just created.
      refreshItems();
      setCenter(quoteSheetTable);
      return;
    }

    if (buySellPanel != null) {
      buySellPanel.destroy();
      buySellPanel = null;
    }
    if (quoteBoardPanel != null) {
      quoteBoardPanel.destroy();
      quoteBoardPanel = null;
    }

    // When switching away from TABLE, the selected tickers are stashed in the table's user data
    // and the items are cleared. refreshItems restores that selection on the way back.
    if (type != Enums.WatchListType.TABLE && tableView != null && !tableView.getItems().isEmpty()) {
      tableView.setUserData(new ArrayList(getSelectedTickers()));
      tableView.getItems().clear();
    }

    if (type == Enums.WatchListType.BUY_SELL) {
      // The panel starts on the currently selected ticker, which may be null.
      buySellPanel = new BuySellPanel(watchList);
      buySellPanel.setTicker(getSelectedTicker());
      ScrollPane srollPane = new ScrollPane(buySellPanel);
      srollPane.setFitToWidth(true);
      setCenter(srollPane);
    }
    else if (type == Enums.WatchListType.QUOTE_BOARD) {
      quoteBoardPanel = new WatchListPane(null, this, null);
      ScrollPane srollPane = new ScrollPane(quoteBoardPanel);
      srollPane.setFitToWidth(true);
      setCenter(srollPane);
    }
    else {
      if (tableView == null) {
        tableView = new TableView();

        applyTheme(tableView);

        tableView.setTableMenuButtonVisible(true);
        tableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        tableView.addEventFilter(MouseEvent.MOUSE_PRESSED, mev -> {
          if (mev.isSecondaryButtonDown()) {
            mev.consume();
            return;
          }
          if (notesCell != null) {
            notesCell.commitEdit();
            notesCell = null;
          }
          TableCell cell = (TableCell)UIUtil.getTableCell(tableView, mev);
          if (cell instanceof WLNotesCell) {
            notesCell = (WLNotesCell)cell;
            notesCell.beginEdit();
            mev.consume();
          }
        });

        tableView.getSelectionModel().selectedItemProperty().addListener((ChangeListener)(ob, old, val) -> {
          refreshLinkedTicker();
        });

        tableView.setOnContextMenuRequested(ev -> showContextMenu(ev));

        // Same click rules as the tree table, except that there is no 500 ms guard on re-linking.
        tableView.setOnMouseClicked(ev -> {
          if (!UIUtil.isSecondaryClick(ev)) {
            Object obj = UIUtil.getRowItem(ev);
            if (obj != null && obj == getSelectedTicker()) {
              linkToTicker((LiveTicker)obj);
              return;
            }
          }
          if (UIUtil.findParent(ev.getTarget(), TableColumnHeader.class) == null) return;
          TableColumn col = UIUtil.getTableColumn((TableView)tableView, ev);

          if (col != null) {
            // While sorted, a header click turns sorting off only if the sort order became empty;
            // otherwise the table's own sorting stands.
            if (isSorted()) {
              List<TableColumn> sortOrder = tableView.getSortOrder();
              if (CommonUtil.isEmpty((Collection)sortOrder))
                setSorted(false);
              else return;
            }
            else setSort(true, ((TableColumnInfo)col.getUserData()).getProperty(), true);
          }
        });
        // Columns are built here, after tableView is assigned, for the same reason as in the tree
        // branch.
        setColumns(columns);
        
        TableRowChangeHandler rowHandler = new TableRowChangeHandler((old, val) -> {
          if (old != val) {
            WatchListView vold = findWatchListView(old);
            vold.saveTickers();
          }
          saveTickers();
        });
        // Rows get the "watchlist" style class, as in the tree table's row factory.
        rowHandler.setRowStyleClass("watchlist");
        rowHandler.install(tableView);
        
        tableView.setOnKeyPressed(new KeyNavigationHandler(this));

        tableView.getColumns().addListener(new TickerListListener(this));
      }
      refreshItems();
      setCenter(tableView);
    }
  }
  
  @Override
  public String toString() { return watchList.getName(); }

  /**
   * Combines name, link flag, type and flag-filter id (empty with no filter) with the current
   * table's column layout. A quote sheet without a tree table contributes an empty layout.
   */
  @Override
  public String toJSON() {
    String cols = "";
    if (getWatchList().isQuoteSheet()) cols = jsonTable("table", quoteSheetTable);
    else if (tableView != null) cols = tableToJson("table", tableView);
    return nvp(new String[] {nvp("name", getWatchList().getName()), nvp("link", isLinked()), nvp("type", typeProperty.get()),
        nvp("filter", getFlagFilter() == null ? "" : getFlagFilter().getId()), cols});
  }

  /** The tree table's columns (id, width, visibility) and sort column, as serialize writes a table's. */
  private String jsonTable(String name, TreeTableView table) {
    if (table == null) return "";
    JSONArray arr = new JSONArray();
    for (Object o : table.getColumns()) {
      TreeTableColumn col = (TreeTableColumn)o;
      // Columns without a descriptor are left out of the saved layout.
      if (!(col.getUserData() instanceof TableColumnInfo)) continue;
      arr.put(new JSONObject().put("id", ((TableColumnInfo)col.getUserData()).getProperty()).put("width", (int)col.getWidth()).put("visible", col.isVisible()));
    }
    JSONObject json = new JSONObject().put("columns", arr);
    // Only the first sort column and its direction are saved.
    if (!table.getSortOrder().isEmpty() && ((TreeTableColumn)table.getSortOrder().get(0)).getUserData() instanceof TableColumnInfo) {
      TreeTableColumn sorted = (TreeTableColumn)table.getSortOrder().get(0);
      json.put("sortColumn", ((TableColumnInfo)sorted.getUserData()).getProperty());
      json.put("ascending", sorted.getSortType() == TreeTableColumn.SortType.ASCENDING);
    }
    return nvpGroup(name, json.toString());
  }
  
  @SuppressWarnings({"unchecked", "rawtypes"})
  final void rebuildTree() {
    if (rebuildingTree) return;
    rebuildingTree = true;

    List selectedItems = new ArrayList(quoteSheetTable.getSelectionModel().getSelectedItems());
    Map expandedState = new HashMap<>();
    if (quoteSheetTable.getRoot() != null) {
      for(TreeItem ti : (List<TreeItem>)quoteSheetTable.getRoot().getChildren()) {
        // Every top-level item is taken to hold a GroupInfo.
        expandedState.put(((GroupInfo)ti.getValue()).getName(), ti.isExpanded());
      }
    }

    TreeItem root = new TreeItem("Root");
    for(GroupInfo group : (List<GroupInfo>)watchList.getGroups()) {
      TreeItem ti = new TreeItem(group);
      List<LiveTicker> tickers = filterByFlag(group.getTickers());
      // A group left empty, by itself or by the flag filter, gets one null placeholder child and
      // is collapsed, so it still shows as a group row.
      if (CommonUtil.isEmpty((Collection)tickers)) {
        ti.getChildren().add(new TreeItem(null));
        ti.setExpanded(false);
      }
      else {
        for(LiveTicker ticker : tickers) ti.getChildren().add(new TreeItem(ticker));
        Boolean expanded = (Boolean)expandedState.get(group.getName());
        // A group not seen before defaults to expanded. Example: group "A" collapsed before stays
        // collapsed, and a new group "B" opens expanded.
        ti.setExpanded(expanded == null || expanded);
      }
      root.getChildren().add(ti);
    }
    quoteSheetTable.setRoot(root);
    // The old TreeItems are matched to new ones by group and ticker value, since every item is
    // new.
    selectTreeItems(selectedItems);
    rebuildingTree = false;
  }
  
  @SuppressWarnings({"unchecked", "rawtypes"})
  private void refreshItems() {
    // A view shown as a board or buy/sell panel has no table yet; rebuildView fills it when made.
    if (watchList.isQuoteSheet() ? quoteSheetTable == null : tableView == null) return;
    if (watchList.isQuoteSheet()) {
      rebuildTree();
      UIUtil.refreshTreeTable(quoteSheetTable);
    }
    else {
      // A selection stashed by rebuildView takes precedence over the current one. The stash is
      // cleared after use.
      List selectedItems = new ArrayList(getSelectedTickers());
      if (tableView.getUserData() != null)
        selectedItems = (List)tableView.getUserData();
      tableView.getItems().setAll(filterByFlag(watchList.getTickers()));
      UIUtil.refreshTable(tableView);
      selectTickers(selectedItems);
      tableView.setUserData(null);
    }
  }
  
  @SuppressWarnings({"unchecked", "rawtypes"})
  private List filterByFlag(List list) {
    if (getFlagFilter() == null) return list;
    List tickers = new ArrayList();
    for(LiveTicker ticker : (List<LiveTicker>)list) {
      if (ticker.getInstrument().getFlag() == getFlagFilter()) tickers.add(ticker);
    }
    return tickers;
  }
  
  @SuppressWarnings({"unchecked", "rawtypes"})
  private void selectTickers(List tickers) {
    if (CommonUtil.isEmpty((Collection)tickers)) return;
    for(LiveTicker ticker : (List<LiveTicker>)tickers) {
      tableView.getSelectionModel().select(ticker);
    }
  }
  
  @SuppressWarnings({"unchecked", "rawtypes"})
  private void selectTreeItems(List tickerTreeItems) {
    if (CommonUtil.isEmpty((Collection)tickerTreeItems)) return;
    for(TreeItem ti : (List<TreeItem>)tickerTreeItems) {
      if (ti != null && ti.isLeaf()) {
        Object groupName = ti.getParent().getValue();
        for(TreeItem row : (List<TreeItem>)quoteSheetTable.getRoot().getChildren()) {
          if (CommonUtil.isEqual(row.getValue(), groupName)) {
            for(TreeItem sub : (List<TreeItem>)row.getChildren()) {
              if (CommonUtil.isEqual(sub.getValue(), ti.getValue())) {
                quoteSheetTable.getSelectionModel().select(sub);
                break;
              }
            }
            break;
          }
        }
      }
    }
  }
  
  /**
   * Writes the order shown on screen back into the model: per group for a quote sheet, or the
   * whole item list for a table. Tickers hidden by the flag filter keep their places.
   */
  private void saveTickers() {
    if (watchList.isQuoteSheet()) {
      for(TreeItem ti : (List<TreeItem>)quoteSheetTable.getRoot().getChildren()) {
        GroupInfo group = (GroupInfo)ti.getValue();
        List<LiveTicker> tickers = new ArrayList<>();
        for(TreeItem row : (List<TreeItem>)ti.getChildren()) {
          // Null placeholder rows of empty groups are skipped, so an empty group is saved as
          // empty.
          if (row.getValue() != null) tickers.add((LiveTicker)row.getValue());
        }
        group.setTickers(withHidden(group.getTickers(), tickers));
      }
      WatchListDirectory.updateInline(watchList);
    }
    else {
      watchList.setTickers(withHidden(watchList.getTickers(), tableView.getItems()));
      WatchListDirectory.updateInline(watchList);
    }
  }

  /** The shown rows in the places the filter's tickers held in all, with the hidden ones between. */
  private List withHidden(List<LiveTicker> all, List<LiveTicker> shown) {
    if (getFlagFilter() == null) return new ArrayList(shown);
    List result = new ArrayList();
    Iterator<LiveTicker> it = shown.iterator();
    for(LiveTicker t : all)
      if (t.getInstrument().getFlag() == getFlagFilter()) { if (it.hasNext()) result.add(it.next()); }
      else if (!shown.contains(t)) result.add(t);
    // Shown rows beyond the flagged slots, such as rows dragged in from another list, are appended
    // at the end.
    it.forEachRemaining(result::add);
    return result;
  }
  
  /**
   * Builds one of two menus: a group menu for group header rows, or an instrument menu for ticker
   * rows. Empty rows and placeholders get no menu and leave the event unconsumed.
   */
  private void showContextMenu(ContextMenuEvent ev) {
    LiveTicker ticker = null;
    GroupInfo group = null;
    int row = -1;
    boolean selected = false;
    boolean multiSelect = false;
    
    if (watchList.isQuoteSheet()) {
      TreeTableRow treeRow = (TreeTableRow)UIUtil.findParent(ev.getTarget(), TreeTableRow.class);
      if (treeRow == null || treeRow.getTreeItem() == null) return;

      TreeItem treeItem = treeRow.getTreeItem();
      Object val = treeItem.getValue();
      if (val == null) return;
      if (val instanceof LiveTicker) {
        ticker = (LiveTicker)val;
        // The row index is the position in the parent group's children.
        if (treeItem.getParent() != null) {
          group = (GroupInfo)treeItem.getParent().getValue();
          row = treeItem.getParent().getChildren().indexOf(treeItem);
        }
      }
      else if (val instanceof GroupInfo) {
        ev.consume();

        // Display group settings
        final GroupInfo groupInfo = (GroupInfo)val;
        final ContextMenu menu = new ContextMenu();
        final AppWindow window = (AppWindow)getScene().getWindow();
        final List<GroupInfo> allGroups = watchList.getGroups();
        addMenuItem(menu, "SEARCH_ADD_INSTRUMENT", Icon.SEARCH_ADD, ev1 -> {
          ActionDispatcher.searchAddInstrument(this, groupInfo.getName());
        });
        addMenuItem(menu, "NEW_GROUP", Icon.NEW_DOCUMENT, ev1 -> {
          NewGroupDialog dlg = new NewGroupDialog(watchList);
          dlg.showAndWait();
          if (dlg.isCancelled() || CommonUtil.isBlank(dlg.getGroupName())) return;
          watchList.addGroup(new GroupInfo(dlg.getGroupName(), new ArrayList<>()));
          WatchListDirectory.update(watchList);
        });
        addMenuItem(menu, "LBL_RENAME_GROUP", ev1 -> {
          new RenameGroupDialog(watchList, groupInfo).show();
        });
        addMenuItem(menu, "LBL_REMOVE_GROUP", Icon.DELETE, ev1 -> {
          allGroups.remove(groupInfo);
          WatchListDirectory.update(watchList);
        });
        // Move up is offered only when the group is not first, and move down only when it is not
        // last. Both reorder the list returned by getGroups in place.
        if (groupInfo != allGroups.get(0)) {
          addMenuItem(menu, "LBL_MOVE_UP", Icon.ARROW_UP, ev1 -> {
            CommonUtil.moveItemUp(allGroups, groupInfo); 
            WatchListDirectory.update(watchList);
          });
        }
        if (groupInfo != allGroups.get(allGroups.size()-1)) {
          addMenuItem(menu, "LBL_MOVE_DOWN", Icon.ARROW_DOWN, ev1 -> {
            CommonUtil.moveItemDown(allGroups, groupInfo); 
            WatchListDirectory.update(watchList);
          });
        }
        if (DataFeatures.isChartLinkingEnabled()) {
          Menu linkMenu = new Menu(getString("LBL_CHART_LINK"));
          menu.getItems().add(linkMenu);
          
          // "UNLINK" is checked when the group has no link. ALL is never offered as a group link.
          addCheckMenuItem(linkMenu, "UNLINK", groupInfo.getLink() == null, e -> setGroupLink(groupInfo, null));
          for(Enums.ChartLink link : Enums.ChartLink.availableLinks()) {
            if (link == Enums.ChartLink.ALL) continue;
            addCheckMenuItem(linkMenu, link.toString(), link.getFXIcon(), groupInfo.getLink() == link, e -> setGroupLink(groupInfo, link));
          }
        }
        menu.show(window, ev.getScreenX(), ev.getScreenY());
        return;
      }
      else return;
      // Reached only for ticker rows; the selection state decides whether move and multi-remove
      // items appear.
      selected = treeRow.isSelected();
      multiSelect = quoteSheetTable != null && quoteSheetTable.getSelectionModel().getSelectedItems().size() > 1;
    }
    else {
      TableRow tableRow = (TableRow)UIUtil.findParent(ev.getTarget(), TableRow.class);
      if (tableRow == null) return;
      // An empty flat row yields a null item, so the check below returns without showing a menu.
      ticker = (LiveTicker)tableRow.getItem();
      row = tableRow.getIndex();
      selected = tableRow.isSelected();
      multiSelect = getSelectedTickers().size() > 1;
    }
    if (ticker == null) return;
    ev.consume();

    final ContextMenu menu = new ContextMenu();
    final AppWindow window = (AppWindow)getScene().getWindow();
    final MWInstrument instrument = ticker.getInstrument();

    boolean foundCustom = false;
    // With the pointer over a custom column, that column's edit and manage items head the menu.
    // foundCustom keeps a second manage item from being added later.
    if (DataFeatures.isCustomColumnsEnabled()) {
      TableColumnInfo ci = null;
      if (tableView != null) {
        TableColumn col = UIUtil.getTableColumn((TableView)tableView, ev);
        if (col != null) ci = (TableColumnInfo)col.getUserData();
      }
      else if (quoteSheetTable != null) {
        TreeTableColumn col = UIUtil.getTreeTableColumn(quoteSheetTable, ev);
        if (col != null) ci = (TableColumnInfo)col.getUserData();
      }
      if (ci != null && ci.isCustom()) {
        CustomColumn col = CustomColumn.findById(ci.getProperty());
        if (col != null) {
          addMenuItem(menu, getString("EDIT_CUSTOM_COLUMN", col.getName()), ev1 -> {
            new CustomColumnEditorDialog(col).show();
          });
          addMenuItem(menu, Enums.Action.MANAGE_CUSTOM_COLUMNS, ev1 -> {
            new CustomColumnsDialog().show();
          });
          menu.getItems().add(new SeparatorMenuItem());
          foundCustom = true;
        }
      }
    }

    if (window instanceof DockableWindow)
      addMenuItem(menu, "LOAD_CHART", Icon.CHART, ev1 -> {
        ((DockableWindow)window).openChart(instrument);
      });

    addMenuItem(menu, "OPEN_CHART", Icon.POPOUT, ev1 -> {
      ActionDispatcher.openChart(instrument);
    });

    if (DataFeatures.isEnabled(Enums.Feature.DOM)) {
      addMenuItem(menu, "OPEN_DOM", Icon.DOM, ev1 -> {
        ActionDispatcher.openDOM(instrument);
      });
      addMenuItem(menu, "OPEN_ORDER_BOOK", Icon.DOM, ev1 -> {
        ActionDispatcher.openOrderBook(instrument);
      });
    }

    addMenuItem(menu, "EDIT_INSTRUMENT", Icon.PENCIL, ev1 -> {
      ActionDispatcher.editInstrument(instrument);
    });

    if (instrument.isFuture() && !SymbolUtil.isMappedFuture(instrument)) {
      final MWInstrument nextInstrument = SymbolUtil.getNextContract(instrument);
      // Offered only when a row index is known. The clicked ticker is replaced in place,
      // in its group or in the flat list.
      if (nextInstrument != null && row >= 0) {
        // Effectively final copies for the menu lambda. A group ticker is replaced in the group's
        // list in place, and a flat ticker is written back through setTickers.
        final GroupInfo fgroup = group;
        final LiveTicker fcur = ticker;
        addMenuItem(menu, "REPLACE_NEXT_CONTRACT", ev1 -> {
          // The next contract is registered before its LiveTicker is fetched.
          MWInstrument.createAndRegister(nextInstrument);
          if (fgroup != null) {
            int gi = fgroup.getTickers().indexOf(fcur);
            if (gi >= 0) fgroup.getTickers().set(gi, LiveTicker.get(nextInstrument));
          }
          else {
            List tickers = watchList.getTickers();
            int ti = tickers.indexOf(fcur);
            if (ti < 0) return;
            tickers.set(ti, LiveTicker.get(nextInstrument));
            watchList.setTickers(tickers);
          }
          WatchListDirectory.update(watchList);
        });
      }
    }

    if (DataFeatures.isCustomColumnsEnabled()) {
      if (!foundCustom) addMenuItem(menu, Enums.Action.MANAGE_CUSTOM_COLUMNS, ev1 -> {
        new CustomColumnsDialog().show();
      });
    }

    if (DataFeatures.isEnabled(Enums.Feature.DATA_IMPORT)) {
      addMenuItem(menu, Enums.Action.IMPORT_DATA, ev1 -> new DataImportWindow(instrument).show());
      addMenuItem(menu, Enums.Action.IMPORT_TICK_DATA, ev1 -> new TickDataImportWindow(instrument).show());
     }
    if (DataFeatures.isEnabled(Enums.Feature.DATA_EXPORT)) {
      addMenuItem(menu, Enums.Action.EXPORT_DATA, ev1 -> new DataExportWindow(instrument).show());
    }

    if (DataFeatures.isChartLinkingEnabled()) {
      List<Enums.ChartLink> links = ChartLinkRegistry.getLinks();
      for(Enums.ChartLink link : links) {
        addMenuItem(menu, link.toString(), link.getFXIcon(), ev1 -> {
          ChartLinkHandler.linkInstrument(link, instrument, null);
        });
      }
    }

    // Effectively final copy of the clicked ticker for the lambdas below.
    LiveTicker ticker2 = ticker;
    menu.getItems().add(new SeparatorMenuItem());

    addMenuItem(menu, "LBL_FORMAT", ev1 -> {
      new RowFormatDialog(ticker2, this).showAndWait();
      // After the format dialog closes, every property of the ticker is notified again so
      // listeners see the new state.
      ticker2.notifyAllProperties();
    });

    Menu flagMenu = createMenu("LBL_FLAG");
    menu.getItems().add(flagMenu);
    // The second argument makes the menu close when the colour choice item is clicked.
    CustomMenuItem item = new CustomMenuItem(new ColorChoicePane(this, ticker2.getInstrument()), true);
    item.setMnemonicParsing(false);
    item.getStyleClass().add("color-choice");
    flagMenu.getItems().add(item);

    // Move items appear only for a selected row in an unsorted view, since moving acts on the
    // whole selection in model order.
    if (selected && !isSorted()) {
      addMenuItem(menu, "LBL_MOVE_UP", Icon.ARROW_UP, ev1 -> {
        moveUp();
      });
      addMenuItem(menu, "LBL_MOVE_DOWN", Icon.ARROW_DOWN, ev1 -> {
        moveDown();
      });
    }
    // A right-click on an unselected row removes only that ticker; on a selected row it removes
    // the whole selection. In the tree, group rows are ignored.
    addMenuItem(menu, "LBL_REMOVE_TICKERS", Icon.DELETE, ev1 -> {
      if (watchList.isQuoteSheet()) {
        TreeTableRow treeRow = (TreeTableRow)UIUtil.findParent(ev.getTarget(), TreeTableRow.class);
        if (treeRow == null || !treeRow.getTreeItem().isLeaf()) return;

        if (!treeRow.isSelected()) {
          GroupInfo parentValue = (GroupInfo)treeRow.getTreeItem().getParent().getValue();
          if (parentValue != null)
            parentValue.getTickers().remove(treeRow.getTreeItem().getValue());
        }
        else {
          for(TreeItem ti : (List<TreeItem>)quoteSheetTable.getSelectionModel().getSelectedItems()) {
            GroupInfo parentValue = (GroupInfo)ti.getParent().getValue();
            if (parentValue != null)
              parentValue.getTickers().remove(ti.getValue());
          }
        }
      }
      else {
        TableRow tableRow = (TableRow)UIUtil.findParent(ev.getTarget(), TableRow.class);
        if (tableRow == null) return;
        if (!tableRow.isSelected())
          watchList.removeTicker((LiveTicker)tableRow.getItem());
        else watchList.removeTickers(getSelectedTickers());
      }
      WatchListDirectory.update(watchList);
    });

    // Buy and sell tickets are offered only for a single-row selection of a tradable instrument.
    if (ServiceManager.isTradable(ticker.getInstrument()) && !multiSelect) {
      LiveTicker fticker = ticker;
      menu.getItems().add(new SeparatorMenuItem());
      addMenuItem(menu, "BUY_TICKET", (EventHandler<ActionEvent>)(val) -> {
        OrderUtil.showNewOrder(fticker, com.melsanex.platform.common.Enums.OrderAction.BUY, null);
      });
      addMenuItem(menu, "SELL_TICKET", (ev1) -> {
        OrderUtil.showNewOrder(fticker, com.melsanex.platform.common.Enums.OrderAction.SELL, null);
      });
    }


    menu.show(window, ev.getScreenX(), ev.getScreenY());
  }

  /**
   * Null clears the group's link. The directory update lets every view of this watch list see the
   * change.
   */
  private void setGroupLink(GroupInfo group, Enums.ChartLink link) {
    group.setLink(link);
    WatchListDirectory.update(watchList);
  }
  
  /**
   * Returns the group of the first selected item: a leaf's parent group, or the group row itself.
   * Falls back to the first group, and returns null for flat lists or when there are no groups.
   */
  public GroupInfo getSelectedGroup() {
    if (!watchList.isQuoteSheet()) return null;
    if (CommonUtil.isEmpty((Collection)watchList.getGroups())) return null;
    GroupInfo defaultGroup = (GroupInfo)watchList.getGroups().get(0);
    if (quoteSheetTable == null) return defaultGroup;
    for(TreeItem item : (List<TreeItem>)quoteSheetTable.getSelectionModel().getSelectedItems()) {
      GroupInfo group = null;
      if (item.isLeaf()) group = (GroupInfo)item.getParent().getValue();
      else group = (GroupInfo)item.getValue();
      if (group != null) return group;
    }
    return defaultGroup;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void moveUp() {
    if (watchList.isQuoteSheet()) {
      Map<String, List<LiveTicker>> map = getSelectedTickersByGroup();
      for(String name : map.keySet()) {
        List<LiveTicker> selected = map.get(name);
        List<LiveTicker> tickers = watchList.getGroup(name).getTickers();
        CommonUtil.moveAllUp(tickers, selected);
      }
    }
    else {
      List tickers = watchList.getTickers();
      if (CommonUtil.moveAllUp(tickers, getSelectedTickers()))
        watchList.setTickers(tickers);
      else return;
    }
    WatchListDirectory.update(watchList);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void moveDown() {
    if (watchList.isQuoteSheet()) {
      Map<String, List<LiveTicker>> map = getSelectedTickersByGroup();
      for(String name : map.keySet()) {
        List<LiveTicker> selected = map.get(name);
        List<LiveTicker> tickers = watchList.getGroup(name).getTickers();
        CommonUtil.moveAllDown(tickers, selected);
      }
    }
    else {
      List tickers = watchList.getTickers();
      if (CommonUtil.moveAllDown(tickers, getSelectedTickers()))
        watchList.setTickers(tickers);
      else return;
    }
    WatchListDirectory.update(watchList);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  final List getSelectedTickers() {
    if (watchList == null) return Collections.EMPTY_LIST;
    if (watchList.isWatchList() && tableView != null) {
      return new ArrayList<>(tableView.getSelectionModel().getSelectedItems());
    }
    else {
      if (quoteSheetTable == null) return Collections.EMPTY_LIST;
      List<LiveTicker> tickers = new ArrayList<>();
      for(TreeItem item : (List<TreeItem>)quoteSheetTable.getSelectionModel().getSelectedItems()) {
        if (item.isLeaf() && item.getValue() instanceof LiveTicker)
          tickers.add((LiveTicker)item.getValue());
      }
      return tickers;
    }
  }

  /**
   * Group of the first selected ticker in the tree; null for a flat table or when no ticker is
   * selected.
   */
  private GroupInfo getParentGroup() {
    if (watchList == null) return null;
    if (watchList.isWatchList() && tableView != null) return null;
    if (quoteSheetTable == null) return null;
    for(TreeItem item : (List<TreeItem>)quoteSheetTable.getSelectionModel().getSelectedItems()) {
      if (item.isLeaf() && item.getValue() instanceof LiveTicker)
        if (item.getParent() != null && item.getParent().getValue() instanceof GroupInfo) return (GroupInfo)item.getParent().getValue();
    }
    return null;
  }
  
  /**
   * Board panels answer first. A flat board returns its panel's ticker even if null, while the
   * groups pane falls through to the table selection when it has none.
   */
  private LiveTicker getSelectedTicker() {
    if (typeProperty.get() == Enums.WatchListType.QUOTE_BOARD) {
      if (quoteBoardPanel != null) return quoteBoardPanel.getTicker();
      if (quoteBoardView != null) {
        LiveTicker ticker = quoteBoardView.getSelectedTicker();
        if (ticker != null) return ticker;
      }
    }
    List<LiveTicker> sel = getSelectedTickers();
    if (CommonUtil.isEmpty((Collection)sel)) return null;
    // Example: selection [B,A] with A chosen before returns A. Otherwise the first selected ticker
    // becomes the new sticky choice.
    if (lastSelectedTicker != null && sel.contains(lastSelectedTicker)) return lastSelectedTicker;
    lastSelectedTicker = sel.get(0);
    return lastSelectedTicker;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private Map<String, List<LiveTicker>> getSelectedTickersByGroup() {
    Map map = new HashMap();
    for(TreeItem item : (List<TreeItem>)quoteSheetTable.getSelectionModel().getSelectedItems()) {
      if (item.isLeaf() && item.getValue() instanceof LiveTicker) {
        GroupInfo group = (GroupInfo)item.getParent().getValue();
        if (group == null) continue;
        List<LiveTicker> tickers = (List<LiveTicker>)map.get(group.getName());
        if (tickers == null) {
          tickers = new ArrayList<>();
          map.put(group.getName(), tickers);
        }
        tickers.add((LiveTicker)item.getValue());
      }
    }
    return map;
  }

  /**
   * New custom columns start hidden, so no ticker subscribes to them until they are shown.
   */
  public void addCustomColumn(CustomColumn col) {
    TableColumnInfo ci = col.toTableColumn();
    ci.setVisible(false);
    columns.add(ci);
    setColumns(columns);
  }

  /**
   * Updates the descriptor on the live column and its header text, then the matching entry in
   * columns. A visible column is rebuilt through setColumns.
   */
  public void updateCustomColumn(CustomColumn col) {
    if (watchList.isQuoteSheet()) {
      TreeTableColumn ttCol = findTreeColumn(col.getId());
      if (ttCol != null) {
        TableColumnInfo ti = (TableColumnInfo)ttCol.getUserData();
        ti.updateFrom(col);
        ttCol.setText(col.getName());
      }
    }
    else {
      TableColumn ttCol = findTableColumn(col.getId());
      if (ttCol != null) {
        TableColumnInfo ti = (TableColumnInfo)ttCol.getUserData();
        ti.updateFrom(col);
        ttCol.setText(col.getName());
      }
    }
    TableColumnInfo ti = findColumnInfo(col.getId());
    if (ti != null) {
      ti.updateFrom(col);
      if (ti.isVisible()) setColumns(columns);
    }
  }

  /**
   * Drops the live column and its descriptor, then any remaining descriptor with that id.
   */
  public void removeCustomColumn(CustomColumn col) {
    if (watchList.isQuoteSheet()) {
      TreeTableColumn ttCol = findTreeColumn(col.getId());
      if (ttCol != null) {
        columns.remove((TableColumnInfo)ttCol.getUserData());
        quoteSheetTable.getColumns().remove(ttCol);
      }
    }
    else {
      TableColumn ttCol = findTableColumn(col.getId());
      if (ttCol != null) {
        columns.remove((TableColumnInfo)ttCol.getUserData());
        tableView.getColumns().remove(ttCol);
      }
    }
    TableColumnInfo ti = findColumnInfo(col.getId());
    if (ti != null)
      columns.remove(ti);
  }

  private TableColumnInfo findColumnInfo(String id) {
    if (CommonUtil.isEmpty((Collection)columns)) return null;
    for(TableColumnInfo ci : columns) {
      if (CommonUtil.isEqual(ci.getProperty(), id)) return ci;
    }
    return null;
  }

  private TreeTableColumn findTreeColumn(String id) {
    if (quoteSheetTable == null) return null;
    for(TreeTableColumn col : (List<TreeTableColumn>)quoteSheetTable.getColumns()) {
      if (CommonUtil.isEqual(((TableColumnInfo)col.getUserData()).getProperty(), id))
        return col;
    }
    return null;
  }

  private TableColumn findTableColumn(String id) {
    if (tableView == null) return null;
    for(TableColumn col : (List<TableColumn>)tableView.getColumns()) {
      if (CommonUtil.isEqual(((TableColumnInfo)col.getUserData()).getProperty(), id))
        return col;
    }
    return null;
  }

  /**
   * Only visible custom columns are included; these are the properties tickers are subscribed to.
   */
  private List getCustomColumnProperties() {
    if (CommonUtil.isEmpty((Collection)columns)) return Collections.EMPTY_LIST;
    List list = new ArrayList();
    for(TableColumnInfo ci : columns) {
      if (ci.isVisible() && ci.isCustom())
        list.add(ci.getProperty());
    }
    return list;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void setColumnVisible(Object col, boolean val) {
    TableColumnInfo ci = null;
    if (col instanceof TreeTableColumn)
      ci = (TableColumnInfo)((TreeTableColumn)col).getUserData();
    else if (col instanceof TableColumn)
      ci = (TableColumnInfo)((TableColumn)col).getUserData();
    if (ci == null) return;
    ci.setVisible(val);
    if (!ci.isCustom()) return;
    for(LiveTicker ticker : (List<LiveTicker>)watchList.getActiveTickers()) {
      if (val) ticker.subscribeCustomProperty(ci.getProperty(), this);
      else ticker.unsubscribeCustomProperty(ci.getProperty(), this);
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void updateFlagColumn() {
    boolean hasFlag = false;
    for(LiveTicker ticker : (List<LiveTicker>)watchList.getActiveTickers()) {
      if (ticker.getInstrument().getFlag() != null) {
        hasFlag = true;
        break;
      }
    }
    TableColumnInfo cur = null;
    // Found by equality with the shared FLAG descriptor. The inserted copy is a clone so the
    // shared one is never changed.
    if (columns.contains(Columns.Ticker.FLAG)) {
      int index = columns.indexOf(Columns.Ticker.FLAG);
      cur = (TableColumnInfo)columns.get(index);
    }
    if (hasFlag && (cur == null || !cur.isVisible())) {
      List modified = new ArrayList(columns);
      if (cur != null) modified.remove(cur);
      TableColumnInfo ci = Columns.Ticker.FLAG.clone();
      ci.setVisible(true);
      modified.add(0, ci);
      setColumns(modified);
    }
    else if (!hasFlag && cur != null) {
      List modified = new ArrayList(columns);
      modified.remove(cur);
      setColumns(modified);
    }
  }
  
  /**
   * Rereads descriptors from the live table, so columns then holds only visible ones with their
   * current widths.
   */
  final void refreshColumns() {
    if (columnsFrozen) return;
    columns = getVisibleColumns();
  }

  /**
   * Nearest WatchListView ancestor of the node, used to find the source view of a row drag.
   */
  private static WatchListView findWatchListView(Node node) { return (WatchListView)UIUtil.findParent(node, WatchListView.class); }

  /**
   * Custom-column listener callbacks; each receives the CustomColumn that changed.
   */
  @Override
  public void deleted(Object obj) { removeCustomColumn((CustomColumn)obj); }

  @Override
  public void updated(Object obj) { updateCustomColumn((CustomColumn)obj); }

  @Override
  public void created(Object obj) { addCustomColumn((CustomColumn)obj); }
}
