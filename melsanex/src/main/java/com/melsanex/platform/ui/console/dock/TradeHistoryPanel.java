/*
 * Shows valid trades from TradeHistoryDirectory in a sortable JavaFX table and keeps it in step
 * through listener callbacks. Those callbacks merge, remove, clear or refresh rows inside
 * UIUtil.runLater, and a service connection triggers a full reload. Every load or merge goes
 * through trim, which caps the row count at AppConfig.getNonLinearBarLimit. destroy unregisters
 * both listeners and nulls the table, so deferred tasks check for null before touching it. The
 * toolbar actions import, export, purge, reload or pop out a copy of the panel.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.Enums;
import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.common.ui.dock.DockFactory;
import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.TableConfig;
import com.melsanex.platform.databean.TradeHistory;
import com.melsanex.platform.databean.TradeHistoryDirectory;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.ServiceListener;
import com.melsanex.platform.service.srvc.ServiceConnection;
import com.melsanex.platform.ui.console.DockableWindow;

import dialogs.TradeExportDialog;
import dialogs.TradeImportDialog;
import listeners.TradeHistoryListener;
import frame.MainWindow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableView;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;

import org.json.JSONObject;

import com.melsanex.platform.ui.watchlist.TabbedStationPanel;

/** Displays the trade history in a table */
public class TradeHistoryPanel extends BasePanel implements ServiceListener, TradeHistoryListener
{
  /**
   * Null after destroy; deferred tasks and callbacks test it before use.
   */
  TableView table;
  /**
   * Time in milliseconds of the last trim warning, used to log it at most once every 5000 ms.
   */
  long lastTrimWarningTime = 0;

  public TradeHistoryPanel()
  {
    this(new TableConfig(AppServices.getTableSettings(), Columns.TradeHistory.EXEC_TIME, false));
  }

  /**
   * A null configuration falls back to the same default the no-argument constructor builds.
   */
  public TradeHistoryPanel(TableConfig tableConfig)
  {
    super(new BorderPane());
    if( tableConfig == null)
      tableConfig = new TableConfig(AppServices.getTableSettings(), Columns.TradeHistory.EXEC_TIME, false);

    setFactoryName("tradeHistoryPanelFactory");
    setIcon(Enums.Icon.TRADES);
    // These lambdas read the table field when the action fires, so the table created further down
    // is set by then.
    addAction("IMPORT_TRADES_CSV", Enums.Icon.IMPORT_DATA, e->new TradeImportDialog(table).show());
    addAction("EXPORT_TRADES_CSV", Enums.Icon.EXPORT_EXCEL, e->new TradeExportDialog(table).show());
    // Purge and reload run through AsyncRunner.execute, off the calling thread, with reload() passed as
    // the callback to run afterwards.
    addAction("PURGE_TRADE_HISTORY", Enums.Icon.DELETE_ALL, e->AsyncRunner.execute(()->ActionDispatcher.runTradeHistoryAction(true, ()->reload())));
    addAction("RELOAD_TRADE_HISTORY", Enums.Icon.REFRESH, e->AsyncRunner.execute(()->ActionDispatcher.runTradeHistoryAction(false, ()->reload())));
    addAction("OPEN_SEPARATE_WINDOW", Enums.Icon.POPOUT, e -> {
      try {
        // Pops out a copy by round-tripping this panel's settings through its factory: toJson
        // produces a JSON string, which fromJson reads back into a new panel.
        DockItem panel = createFactory().fromJson(new JSONObject(createFactory().toJson(this)));
        ((MainWindow)UIUtil.getMainWindow()).openStation(new TabbedStationPanel(panel));
      }
      catch(Exception ex) { ex.printStackTrace(); }
    });

    table = new TableView();
    table.setFocusTraversable(false);
    table.setTableMenuButtonVisible(true);
    table.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    table.setPlaceholder(new Label());
    // Table settings are applied here and again in updated() whenever a config option changes.
    applyTableSettings(table);
    tableConfig.setBindWidth(false);
    tableConfig.configure(table);
    tableConfig.configureSort(table);
    ((BorderPane)getContent()).setCenter(table);

    // A menu appears only when the click hits a row; the DOM and order-book entries are added only
    // if the DOM feature is enabled.
    table.setOnContextMenuRequested(e -> {
      TradeHistory tr = (TradeHistory)UIUtil.getRowItem((ContextMenuEvent)e);
      if( tr == null ) return;
      DockableWindow owner = (DockableWindow)getContent().getScene().getWindow();

      ContextMenu menu = new ContextMenu();
      MWInstrument inst = tr.getMWInstrument();
      addMenuItem(menu, "LOAD_CHART", ev -> owner.openChart(inst));
      addMenuItem(menu, "OPEN_CHART", ev -> ActionDispatcher.openChart(inst));
      if( DataFeatures.isEnabled(com.melsanex.platform.common.Enums.Feature.DOM))
      {
        addMenuItem(menu, "OPEN_DOM", ev -> ActionDispatcher.openDOM(inst));
        addMenuItem(menu, "OPEN_ORDER_BOOK", ev -> ActionDispatcher.openOrderBook(inst));
      }
      menu.show(owner, ((ContextMenuEvent)e).getScreenX(), ((ContextMenuEvent)e).getScreenY());
    });

    // A double click on a row loads that trade's instrument chart in the window hosting this
    // panel.
    table.setOnMouseClicked(e -> {
      if( !UIUtil.isDoubleClick((MouseEvent)e)) return;
      TradeHistory tr = (TradeHistory)UIUtil.getRowItem((MouseEvent)e);
      if( tr == null ) return;
      DockableWindow owner = (DockableWindow)getContent().getScene().getWindow();
      owner.openChart(tr.getMWInstrument());
    });

    setTitle(getString("LBL_TRADES")+" (0)");
    // Keeps the title count, e.g. "Trades (12)", matching the row count after each change.
    onItemsChanged(table, ()->setTitle(getString("LBL_TRADES")+" ("+table.getItems().size()+")"));

    // The first load happens before the listeners are registered below, so no callback can reach
    // the table earlier.
    reload();

    TradeHistoryDirectory.addListener(this);
    AppServices.addServiceListener(this);
  }

  /**
   * Replaces every row with the trimmed set of valid trades and re-sorts. It runs on the calling
   * thread and is used by the constructor, onRefresh and the purge/reload callbacks.
   */
  private void reload()
  {
    table.getItems().setAll(trim(TradeHistoryDirectory.getAllValid()));
    UIUtil.sortTable(table);
  }

  @Override
  public void destroy()
  {
    // Listeners are removed before the table is nulled; tasks queued earlier then see null and
    // return.
    TradeHistoryDirectory.removeListener(this);
    AppServices.removeServiceListener(this);

    table = null;
    super.destroy();
  }

  @Override
  public void updated(com.melsanex.platform.common.Enums.ConfigOption option)
  {
    UIUtil.runLater(()->applyTableSettings(table));
  }

  @Override
  public void refresh()
  {
    // Unlike reload, this path replaces the rows without re-sorting.
    UIUtil.runLater(()->{
      if( table != null)
        table.getItems().setAll(trim(TradeHistoryDirectory.getAllValid()));
    });
  }

  @Override
  public void mergeTrades(List trades)
  {
    // Builds a sorted set from the current rows and replaces the entry matching each incoming
    // trade. An incoming trade with no account removes its match without re-adding it, e.g. a row
    // with id 7 is dropped when trade 7 arrives without an account.
    UIUtil.runLater(()->{
      if( CommonUtil.isEmpty(trades) || table == null) return;

      SortedSet<TradeHistory> tmp = new TreeSet<>(table.getItems());
      for(TradeHistory order : (List<TradeHistory>)trades)
      {
        // When nothing matches, findExisting returns the incoming trade itself.
        tmp.remove(findExisting(tmp, order));
        // trades without an account are not kept in the table
        if( order.getAccount() != null )
          tmp.add(order);
      }

      table.getItems().setAll(trim(tmp));
      UIUtil.sortTable(table);
    });
  }

  /**
   * Linear scan that matches by identity or equal id, skipping null entries, and falls back to the
   * given trade.
   */
  private TradeHistory findExisting(Collection c, TradeHistory trade)
  {
    for(Object obj : c)
    {
      TradeHistory th = (TradeHistory)obj;
      if( th != null && (th == trade || CommonUtil.isEqual(th.getId(), trade.getId())) ) return th;
    }
    return trade;
  }

  /**
   * Returns c unchanged when it fits the limit. Otherwise it sorts in natural order, reverses, and
   * keeps the range from size minus limit to size of that list; with a limit of 1000 and 1200
   * trades that is the range 200 to 1200.
   */
  private Collection trim(Collection c)
  {
    if( c.size() <= AppConfig.getNonLinearBarLimit()) return c;

    if( System.currentTimeMillis() - lastTrimWarningTime > 5000 )
    {
      CommonUtil.logger.warning("TradesPanel::trim() max history entries reached: "+c.size());
      lastTrimWarningTime = System.currentTimeMillis();
    }

    List list = new ArrayList(c);
    Collections.sort(list);
    Collections.reverse(list);
    return CommonUtil.subList(list, c.size()-AppConfig.getNonLinearBarLimit(), c.size());
  }

  @Override
  public void removeAccountTrades(Account account)
  {
    // The outer check avoids queuing work after destroy; the inner one covers destroy running
    // before the task does.
    if( table == null ) return;
    UIUtil.runLater(()-> {
      if ( table == null ) return;
      // Iterates over a copy so rows can be removed from the live list inside the loop.
      List<TradeHistory> list = new ArrayList<>(table.getItems());
      for(TradeHistory th : list)
      {
        if( CommonUtil.isEqual(th.getAccountId(), account.getAccountID()))
          table.getItems().remove(th);
      }
      UIUtil.sortTable(table);
    });
  }

  @Override
  public void removeUserTrades(String userId)
  {
    if( table == null ) return;
    UIUtil.runLater(()-> {
      // Matching rows are collected first and removed together in one removeAll call.
      List<TradeHistory> toRemove = new ArrayList<>();
      List<TradeHistory> list = new ArrayList<>(table.getItems());
      for(TradeHistory th : list)
      {
        if( CommonUtil.isEqual(th.getUserId(), userId))
          toRemove.add(th);
      }
      table.getItems().removeAll(toRemove);
      UIUtil.sortTable(table);
    });
  }

  @Override
  public void clearAll()
  {
    if( table == null ) return;
    UIUtil.runLater(()->table.getItems().clear());
  }

  @Override
  public void onRefresh()
  {
    // Reloads on the calling thread; connected() posts this call to the FX thread instead.
    reload();
  }

  /**
   * A service connected: the table is reloaded on the FX thread, as this is called from the
   * service's thread, unless the panel was destroyed meanwhile.
   */
  @Override
  public void connected(ServiceConnection conn)
  {
    UIUtil.runLater(() -> { if (table != null) onRefresh(); });
  }

  /**
   * Each call returns a new factory; the pop-out action creates two, one to write the JSON and one
   * to read it.
   */
  public static DockFactory createFactory()
  {
    return new TradeHistoryPanelFactory();
  }
}
