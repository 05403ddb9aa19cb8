/*
 * Shows open positions in a table and, when summaries or closed positions are enabled, places
 * open, summary and closed tables as tabs in an embedded dock station. The constructor builds each
 * table from a TableConfig and wires toolbar actions, double-click close dialogs and context
 * menus. It then fills the tables from PositionDirectory through refreshItems and registers itself
 * as a PositionListener. Each listener callback edits the tables inside UIUtil.runOnFxThread, and
 * findMatchingPosition matches rows by identity or id so that updates replace rows instead of
 * duplicating them. destroy unregisters from PositionDirectory and PositionTotal before clearing
 * the fields.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.dock.DockFactory;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.common.ui.dock.DockStation;
import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.common.ChartLinkHandler;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.Enums.ConfigOption;
import com.melsanex.platform.common.Enums.Feature;
import com.melsanex.platform.common.Enums.OrderType;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.databean.PositionDirectory;
import com.melsanex.platform.databean.PositionSummary;
import com.melsanex.platform.databean.PositionTotal;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.TableConfig;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.ui.watchlist.TabbedStationPanel;

import editor.InstrumentEditor;
import editor.PositionEditor;
import help.HelpRegistry;
import listener.PositionListener;
import app.dom.ClosePositionDialog;
import app.ui.totals.ClosedPositionTotalsPane;
import app.ui.totals.PositionSummaryPane;
import app.ui.totals.PositionTotalsPane;
import windows.AppWindow;
import frame.MainWindow;

import java.beans.PropertyChangeListener;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableView;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.BorderPane;

import org.json.JSONObject;

/**
 * UI panel which displays open and closed positions
 */
public class PositionsPanel extends BasePanel implements PositionListener {
   /**
    * openTable is always created; closedTable exists only when summaries or closed positions are
    * enabled, and summaryTable only when summaries are enabled, so code touching the latter two
    * checks for null.
    */
   private TableView openTable, closedTable, summaryTable;
   /**
    * Non-null only in the tabbed layout; destroy nulls it, and totalListener checks for that null
    * to drop late events.
    */
   private DockStation dockStation;
   /**
    * Assigned only when the summary tab exists; destroy passes it to removePropertyChangeListener
    * and then clears it.
    */
   private PropertyChangeListener totalListener;

   /**
    * Builds all three configs from the application defaults, choosing the limit-order summary
    * layout when limit orders are in use, then registers the help documents for this panel.
    */
   public PositionsPanel() {
      this(new TableConfig(AppServices.getOpenDefaultConfig()), new TableConfig(AppServices.getClosedDefaultConfig())
         , new TableConfig(AppServices.useLimitOrders() ? AppServices.getLimitSummaryDefaultConfig(): AppServices.getSummaryDefaultConfig()));
      HelpRegistry.registerPositionsDoc();
      HelpRegistry.registerPositionsVideo();
   }

   public PositionsPanel(TableConfig openConfig, TableConfig closedConfig, TableConfig summaryConfig) {
      super("LBL_POSITIONS", new BorderPane());
      setFactoryName("positionsPanelFactory");
      setIcon(Icon.POSITIONS);

      // A null config, for example from a factory restore with no saved section, falls back to the
      // same defaults the no-argument constructor uses.
      if (openConfig == null) openConfig = new TableConfig(AppServices.getOpenDefaultConfig());
      if (closedConfig == null) closedConfig = new TableConfig(AppServices.getClosedDefaultConfig());
      if (summaryConfig == null) summaryConfig = new TableConfig(AppServices.useLimitOrders() ? AppServices.getLimitSummaryDefaultConfig(): AppServices.getSummaryDefaultConfig());
      // Adding a position is allowed only while the simulated account is enabled; otherwise a
      // message is shown and no editor opens.
      addAction("ADD_POSITION", Icon.PLUS, ev -> {
         if (!Account.isSimulatedEnabled()) {
            getWindow().showMessage("TITLE_ENABLE_SIMULATED_ACCOUNT", "MSG_ENABLE_SIMULATED_ACCOUNT");
            return;
         }
         new PositionEditor(null).show();
      });
      // The reload runs through AsyncRunner, and refreshItems is handed to reloadPositions as the
      // callback that repopulates the tables afterwards.
      addAction("RELOAD_POSITIONS", Icon.REFRESH, ev -> AsyncRunner.execute(() -> ActionDispatcher.reloadPositions(() -> refreshItems())));
      addAction("OPEN_SEPARATE_WINDOW", Icon.POPOUT, ev -> {
         try {
            // Pops out a copy by round-tripping this panel through the factory's JSON, so the new
            // panel gets the same column layout but its own tables and listeners; on any exception
            // the stack trace is printed and no window opens.
            DockItem panel = createPanelFactory().fromJson(new JSONObject(createPanelFactory().toJson(this)));
            ((MainWindow)UIUtil.getMainWindow()).openStation(new TabbedStationPanel(panel));
         } catch (Exception exc) {
            exc.printStackTrace();
         }
      });
      // getContent returns the BorderPane passed to the superclass constructor, so this cast
      // holds.
      BorderPane root = (BorderPane)getContent();
      openTable = new TableView();
      configureTable(openTable, openConfig);
      // The menu appears only when trading is enabled and the click landed on a row that holds a
      // Position.
      openTable.setOnContextMenuRequested(ev -> {
         if (!DataFeatures.isTradingEnabled()) return;
         Position position = (Position)UIUtil.getRowItem(ev);
         if (position == null) return;
         showPositionMenu(position, ev);
      });
      // The double-clicked column picks the order type: a column with a "stopTrailPrice" or
      // "stopOrderPL" property gives STP, one with "limitPrice" or "limitOrderPL" gives LMT, and
      // any other gives MKT. Because the limit test runs last, a column carrying both kinds of
      // property ends as LMT. A column with a "close" property, or no column info, opens nothing.
      openTable.setOnMouseClicked(ev -> {
         if (!DataFeatures.isTradingEnabled()) return;
         Position position = (Position)UIUtil.getRowItem(ev);
         if (position == null) return;
         if (!UIUtil.isDoubleClick(ev)) return;
         TableColumnInfo tcInfo = ChartLinkHandler.getColumnInfo(ev);
         if (tcInfo == null || tcInfo.hasProperty("close")) return;
         OrderType type = OrderType.MKT; // default type
         if (tcInfo.hasProperty("stopTrailPrice") || tcInfo.hasProperty("stopOrderPL")) type = OrderType.STP;
         if (tcInfo.hasProperty("limitPrice") || tcInfo.hasProperty("limitOrderPL")) type = OrderType.LMT;
         new ClosePositionDialog(position, type).show();
      });

      // With neither summaries nor closed positions enabled, the plain layout in the else branch
      // is used instead of a dock station.
      if (AppServices.isSummaryEnabled() || AppServices.showClosedPositions()) {
         boolean limitOrders = AppServices.useLimitOrders();
         closedTable = new TableView();
         configureTable(closedTable, closedConfig);
         // The station serves as a fixed embedded tab holder: floating, closing, maximizing,
         // dragging, splitting, its menu and its title are all turned off.
         dockStation = new DockStation();
         dockStation.setFloatable(false);
         dockStation.setClosable(false);
         dockStation.setMaximizable(false);
         dockStation.setDraggable(false);
         dockStation.setShowMenu(false);
         dockStation.setCompact(true);
         dockStation.setSplittable(false);
         dockStation.setShowTitle(false);
         dockStation.setEmbedded(true);
         registerStation(dockStation);
         root.setCenter(dockStation);
         // The open tab is left out only when limit orders are used and open positions are hidden.
         if (!AppServices.useLimitOrders() || AppServices.showOpenPositions()) {
            BorderPane openRoot = new BorderPane(openTable);
            openRoot.setBottom(new PositionTotalsPane(openTable));
            final String openPanelTitle = getString("LBL_OPEN_POSITIONS");
            final DockItem openPanel = new DockItem(openPanelTitle, openRoot);
            // Keeps the tab title in step with the row count, e.g. three open rows give the label
            // followed by " (3)".
            final Runnable updateOpenPanelTitle = () -> openPanel.setTitle(openPanelTitle + " (" + openTable.getItems().size() + ")");
            onItemsChanged(openTable, updateOpenPanelTitle);
            // The panel's own title tracks the same open count as the tab.
            onItemsChanged(openTable, () -> setTitle(getString("LBL_POSITIONS") + " (" + openTable.getItems().size() + ")"));
            dockStation.select(openPanel);
         }
         // The closed tab is always built here but is added to the station only when closed
         // positions are shown.
         BorderPane closedRoot = new BorderPane(closedTable);
         closedRoot.setBottom(new ClosedPositionTotalsPane(closedTable));
         final DockItem closedPanel = new DockItem(getString("LBL_CLOSED_POSITIONS"), closedRoot);
         onItemsChanged(closedTable, () -> closedPanel.setTitle(getString("LBL_CLOSED_POSITIONS") + " (" + closedTable.getItems().size() + ")"));
         if (AppServices.isSummaryEnabled()) {
            summaryTable = new TableView();
            configureTable(summaryTable, summaryConfig);
            // This handler is attached only when limitOrders is true, so the type below starts as
            // LMT rather than MKT. The net stop columns switch it to STP, and the net limit
            // columns, tested last, keep or set it to LMT.
            if (limitOrders) summaryTable.setOnMouseClicked(ev -> {
               if (!DataFeatures.isTradingEnabled()) return;
               if (!UIUtil.isDoubleClick(ev)) return;
               PositionSummary summary = (PositionSummary)UIUtil.getRowItem(ev);
               if (summary == null) return;
               // Rows whose account is not tradable open no dialog.
               if (!AppServices.isTradable(summary.getAccount())) return;
               TableColumnInfo tcInfo = ChartLinkHandler.getColumnInfo(ev);
               if (tcInfo == null || tcInfo.hasProperty("close")) return;
               OrderType type = OrderType.MKT; // default type
               if (limitOrders) type = OrderType.LMT;
               if (tcInfo.hasProperty("netStopTrailPrice") || tcInfo.hasProperty("netStopOrderPL")) type = OrderType.STP;
               if (tcInfo.hasProperty("netLimitPrice") || tcInfo.hasProperty("netLimitOrderPL")) type = OrderType.LMT;
               new ClosePositionDialog(summary, type).show();
            });
            BorderPane tableRoot = new BorderPane(summaryTable);
            tableRoot.setBottom(new PositionSummaryPane(summaryTable));
            final DockItem summaryPanel = new DockItem(getString("LBL_SUMMARY_POSITIONS"), tableRoot);
            // Adding the summary before the closed tab fixes the tab order as open, summary,
            // closed.
            dockStation.addPanel(summaryPanel);
            // When limit orders are used and there is no open tab, the summary tab starts
            // selected.
            if (limitOrders && !AppServices.showOpenPositions()) dockStation.select(summaryPanel);
            if (AppServices.showClosedPositions()) dockStation.addPanel(closedPanel);
            // This listener ignores events once destroy has cleared dockStation. The P&L is
            // appended only when it formats to non-empty text, e.g. "Summary (125.50)". The totals
            // change on the connector's thread; the title is set on the FX thread.
            totalListener = ev -> UIUtil.runOnFxThread(() -> {
               if (dockStation == null) return;
               final String totalPNL = PositionTotal.getInstance().format("pnl");
               String title = getString("LBL_SUMMARY_POSITIONS");
               if (!CommonUtil.isEmpty(totalPNL)) title = title + " (" + totalPNL + ")";
               summaryPanel.setTitle(title);
            });
            // Listens only to the "pnl" property; destroy removes the listener by the same
            // property name.
            PositionTotal.getInstance().addPropertyChangeListener("pnl", totalListener);
            // Unlike the open table, this menu is not gated on DataFeatures.isTradingEnabled.
            summaryTable.setOnContextMenuRequested(ev -> {
               PositionSummary summary = (PositionSummary)UIUtil.getRowItem(ev);
               if (summary == null) return;
               showSummaryMenu(summary, ev);
            });
         }
         else if (AppServices.showClosedPositions()) dockStation.addPanel(closedPanel);
      }
      else {
         // Plain layout: the open table and its totals fill the panel directly, and the title
         // starts at a count of 0 until items change.
         root.setCenter(openTable);
         root.setBottom(new PositionTotalsPane(openTable));
         setTitle(getString("LBL_POSITIONS") + " (0)");
         onItemsChanged(openTable, () -> setTitle(getString("LBL_POSITIONS") + " (" + openTable.getItems().size() + ")"));
      }
      // The tables are filled from the directory before this panel registers as a listener, so
      // later callbacks only need to reconcile single rows.
      refreshItems();
      PositionDirectory.addListener(this);
   }

   @Override
   public void destroy() {
      // Unregistering comes first so that no new directory or total callbacks target this panel
      // while its fields are being cleared.
      PositionDirectory.removeListener(this);
      PositionTotal.getInstance().removePropertyChangeListener("pnl", totalListener);
      openTable = null;
      closedTable = null;
      summaryTable = null;
      if (dockStation != null) {
         // Clearing dockStation makes any totals update already queued on the FX thread return
         // without touching the title.
         dockStation.destroy();
         dockStation = null;
      }
      totalListener = null;
      super.destroy();
   }

   /**
    * Any config option change reapplies the table settings to all three tables on the FX thread.
    */
   @Override
   public void updated(ConfigOption option) {
      UIUtil.runOnFxThread(() -> {
         applyTableSettings(openTable);
         applyTableSettings(closedTable);
         applyTableSettings(summaryTable);
      });
   }

   /**
    * These getters feed the factory's toJson; the closed and summary getters return null when
    * those tables were never created.
    */
   public TableView getOpenTable() { return openTable; }
   public TableView getClosedTable() { return closedTable; }
   public TableView getSummaryTable() { return summaryTable; }

   /**
    * Replaces each table's rows with a fresh snapshot from PositionDirectory and re-sorts it,
    * skipping the tables that do not exist.
    */
   private void refreshItems() {
      openTable.getItems().setAll(PositionDirectory.getOpen());
      UIUtil.sortTable(openTable);
      if (closedTable != null) {
         closedTable.getItems().setAll(PositionDirectory.getClosed());
         UIUtil.sortTable(closedTable);
      }
      if (summaryTable != null) {
         summaryTable.getItems().setAll(PositionDirectory.getAllSummaries());
         UIUtil.sortTable(summaryTable);
      }
   }

   /**
    * Turns off width binding and sets up a single-selection table with an empty label as its
    * placeholder. The shared table settings are applied before the config adds its columns and
    * finally its sort order.
    */
   private void configureTable(TableView table, TableConfig config) {
      config.setBindWidth(false);
      table.setTableMenuButtonVisible(true);
      table.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
      table.setPlaceholder(new Label());
      table.setFocusTraversable(false);
      applyTableSettings(table);
      config.configure(table);
      config.configureSort(table);
   }

   /**
    * Builds a new menu on each request. Simulated and replay accounts get edit, delete and add
    * entries. A tradable account that supports closing gets the close entries, and any other
    * account, including a null one, still gets close-now and close-all. Chart and instrument
    * entries follow, with the DOM and order-book entries only when the DOM feature is enabled.
    */
   private void showPositionMenu(Position position, ContextMenuEvent ev) {
      ContextMenu root = new ContextMenu();
      // The scene's window is both the owner the menu is shown on and the target of LOAD_CHART.
      AppWindow window = (AppWindow)getContent().getScene().getWindow();
      Account account = position.getAccount();
      MWInstrument instrument = position.getInstrument();
      if (account != null && (account.isSimulatedAccount() || account.isReplay())) {
         addMenuItem(root, "EDIT_POSITION", Icon.PENCIL, (EventHandler<ActionEvent>)ev1 -> new PositionEditor(position).show());
         addMenuItem(root, "DELETE_POSITION", Icon.DELETE, (EventHandler<ActionEvent>)ev1 -> {
            // The position is removed from PositionDirectory only after the user confirms.
            if (getWindow().confirm("TITLE_CONFIRM_DELETE_POSITION", "MSG_CONFIRM_DELETE_POSITION"))
               PositionDirectory.remove(position);
         });
         addMenuItem(root, "ADD_POSITION", Icon.PLUS, (EventHandler<ActionEvent>)ev1 -> {
            if (!Account.isSimulatedEnabled()) {
               this.showAlert("TITLE_ENABLE_SIMULATED_ACCOUNT", "MSG_ENABLE_SIMULATED_ACCOUNT");
               return;
            }
            new PositionEditor(null).show();
         });
      }
      if (account != null && AppServices.isTradable(account) && AppServices.supportsPositionClose(account)) {
         addMenuItem(root, "CLOSE_POSITION_NOW", (EventHandler<ActionEvent>)ev2 -> ActionDispatcher.closePositionNow(position));
         // Accounts with net orders get no per-position close dialog here; the summary menu offers
         // it for them instead.
         if (!account.isNetOrders())
            addMenuItem(root, "CLOSE_POSITION", (EventHandler<ActionEvent>)ev2 -> new ClosePositionDialog(position, OrderType.MKT).show());
         addMenuItem(root, "CLOSE_INSTRUMENT", (EventHandler<ActionEvent>)ev2 -> ActionDispatcher.closeInstrument(instrument, account));
         addMenuItem(root, "CLOSE_ALL_POSITIONS", (EventHandler<ActionEvent>)ev2 -> ActionDispatcher.closeAllPositions());
      }
      else {
         addMenuItem(root, "CLOSE_POSITION_NOW", (EventHandler<ActionEvent>)ev3 -> ActionDispatcher.closePositionNow(position));
         addMenuItem(root, "CLOSE_ALL_POSITIONS", (EventHandler<ActionEvent>)ev3 -> ActionDispatcher.closeAllPositions());
      }
      addSeparator(root);
      addMenuItem(root, "LOAD_CHART", (EventHandler<ActionEvent>)ev3 -> window.openChart(instrument));
      addMenuItem(root, "OPEN_CHART", (EventHandler<ActionEvent>)ev3 -> ActionDispatcher.openChart(instrument));
      if (DataFeatures.isEnabled(Feature.DOM)) {
         addMenuItem(root, "OPEN_DOM", (EventHandler<ActionEvent>)ev3 -> ActionDispatcher.openDOM(instrument));
         addMenuItem(root, "OPEN_ORDER_BOOK", (EventHandler<ActionEvent>)ev3 -> ActionDispatcher.openOrderBook(instrument));
      }
      addMenuItem(root, "EDIT_INSTRUMENT", (EventHandler<ActionEvent>)ev3 -> new InstrumentEditor(instrument).show());
      root.show(window, ev.getScreenX(), ev.getScreenY());
   }

   /**
    * Mirrors showPositionMenu for summary rows but offers no edit entries, and its
    * close-instrument and close-all entries do not depend on the account being tradable.
    */
   private void showSummaryMenu(PositionSummary summary, ContextMenuEvent ev) {
      ContextMenu root = new ContextMenu();
      AppWindow window = (AppWindow)getContent().getScene().getWindow();
      Account account = summary.getAccount();
      MWInstrument instrument = summary.getInstrument();
      // isNetOrders is evaluated only after isTradable succeeds, because of the short-circuit.
      if (AppServices.isTradable(account) && account.isNetOrders())
         addMenuItem(root, "CLOSE_POSITION", (EventHandler<ActionEvent>)ev2 -> new ClosePositionDialog(summary, OrderType.MKT).show());
      addMenuItem(root, "CLOSE_INSTRUMENT", (EventHandler<ActionEvent>)ev2 -> ActionDispatcher.closeInstrument(instrument, account));
      addMenuItem(root, "CLOSE_ALL_POSITIONS", (EventHandler<ActionEvent>)ev2 -> ActionDispatcher.closeAllPositions());
      addSeparator(root);
      addMenuItem(root, "LOAD_CHART", (EventHandler<ActionEvent>)ev3 -> window.openChart(instrument));
      addMenuItem(root, "OPEN_CHART", (EventHandler<ActionEvent>)ev3 -> ActionDispatcher.openChart(instrument));
      if (DataFeatures.isEnabled(Feature.DOM)) {
         addMenuItem(root, "OPEN_DOM", (EventHandler<ActionEvent>)ev3 -> ActionDispatcher.openDOM(instrument));
         addMenuItem(root, "OPEN_ORDER_BOOK", (EventHandler<ActionEvent>)ev3 -> ActionDispatcher.openOrderBook(instrument));
      }
      addMenuItem(root, "EDIT_INSTRUMENT", (EventHandler<ActionEvent>)ev3 -> new InstrumentEditor(instrument).show());
      root.show(window, ev.getScreenX(), ev.getScreenY());
   }

   @Override
   public void clearPositions() {
      UIUtil.runOnFxThread(() -> {
         openTable.getItems().clear();
         if (closedTable != null) closedTable.getItems().clear();
         if (summaryTable != null) summaryTable.getItems().clear();
      });
   }

   @Override
   public void positionChanged(Position position) {
      UIUtil.runOnFxThread(() -> {
         ObservableList<Position> openItems = openTable.getItems();
         Position openPosition = findMatchingPosition(openTable, position);
         if (openPosition != null) {
            // The index is read before any change, and the i >= 0 guard skips the replacement when
            // the matched row is no longer in the list.
            final int i = openItems.indexOf(openPosition);
            // A closed position is not removed at once: removal is scheduled through AsyncRunner
            // and then run on the FX thread with Platform.runLater, so the row remains visible
            // until that task runs.
            if (position.isClosed()) {
               // remove after a delay
               AsyncRunner.schedule(() -> Platform.runLater(() -> openTable.getItems().remove(openPosition)), 500);
            }
            else if (position != openPosition && i >= 0)
               openItems.set(i, position);
         }
         else if (position.isOpen())
            openItems.add(position);

         // The closed table is reconciled independently, so in the same call a closing position
         // can be scheduled out of the open table and added to the closed one.
         if (closedTable != null) {
            Position closedPosition = findMatchingPosition(closedTable, position);
            ObservableList<Position> closedItems = closedTable.getItems();
            if (closedPosition != null) {
               final int i = closedItems.indexOf(closedPosition);
               if (position.isOpen())
                  closedItems.remove(closedPosition);
               else if (position != closedPosition && i >= 0)
                  closedItems.set(i, position);
            }
            else if (position.isClosed()) {
               // Only this insertion re-sorts; rows replaced in place keep their current slot.
               closedItems.add(position);
               UIUtil.sortTable(closedTable);
            }
         }
      });
   }

   @Override
   public void positionRemoved(Position position) {
      // When no row matches, remove receives null and the list is left unchanged.
      UIUtil.runOnFxThread(() -> {
         openTable.getItems().remove(findMatchingPosition(openTable, position));
         if (closedTable != null)
            closedTable.getItems().remove(findMatchingPosition(closedTable, position));
      });
   }

   @Override
   public void positionAdded(Position position) {
      // Any row with the same id is removed before the new instance is added, so repeated adds
      // never duplicate a row. A closed position is dropped if there is no closed table.
      UIUtil.runOnFxThread(() -> {
         if (position.isOpen()) {
            openTable.getItems().remove(findMatchingPosition(openTable, position));
            openTable.getItems().add(position);
            UIUtil.sortTable(openTable);
         }
         else if (closedTable != null) {
            closedTable.getItems().remove(findMatchingPosition(closedTable, position));
            closedTable.getItems().add(position);
            UIUtil.sortTable(closedTable);
         }
      });
   }

   @Override
   public void positionClosed(Position position) {
      // Unlike positionChanged, this moves the row at once: it leaves the open table and re-enters
      // the closed table as the new instance, which is then sorted.
      UIUtil.runOnFxThread(() -> {
         if (openTable != null)
            openTable.getItems().remove(findMatchingPosition(openTable, position));

         if (closedTable != null) {
            closedTable.getItems().remove(findMatchingPosition(closedTable, position));
            closedTable.getItems().add(position);
            UIUtil.sortTable(closedTable);
         }
      });
   }

   /**
    * Scans the rows in order and returns the first one that is the same object or has an equal id,
    * or null if there is none. For example, a refreshed Position with the same id as an existing
    * row returns that existing row, which callers then replace or remove.
    */
   private Position findMatchingPosition(TableView table, Position position) {
      for (Object obj : table.getItems()) {
         Position p = (Position)obj;
         if (p == position) return p;
         if (CommonUtil.isEqual(p.getId(), position.getId())) return p;
      }
      return null;
   }

   /**
    * The null check runs before the FX hop. The summary is matched by equals on the list, not by
    * id, and is moved to the end before sorting.
    */
   @Override
   public void summaryAdded(PositionSummary summary) {
      if (summaryTable == null) return;
      UIUtil.runOnFxThread(() -> {
         summaryTable.getItems().remove(summary);
         summaryTable.getItems().add(summary);
         UIUtil.sortTable(summaryTable);
      });
   }

   @Override
   public void summaryRemoved(PositionSummary summary) {
      // Ignored when the summary tab was never built.
      if (summaryTable == null) return;
      UIUtil.runOnFxThread(() -> summaryTable.getItems().remove(summary));
   }

   /**
    * Returns a new factory on each call; the pop-out action calls it twice in a row.
    */
   public static DockFactory createPanelFactory() { return new PositionsPanelFactory(); }
}
