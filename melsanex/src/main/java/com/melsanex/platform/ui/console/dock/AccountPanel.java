/*
 * Dockable panel that lists accounts in a single-selection table and registers with AppServices so
 * that refreshAccounts rebuilds the rows and the title count, while updated re-applies table
 * settings. The constructor adds toolbar actions, a right-click menu for choosing the default
 * account or editing copy-trade accounts, and double-click editing. It then builds the column
 * config and loads the first rows. Pop-out serializes this panel with the factory from
 * createFactory and opens the rebuilt copy in a new station. destroy removes the service listener
 * before the base teardown.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.dock.DockFactory;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.Enums.ConfigOption;
import com.melsanex.platform.common.Enums.Feature;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.TableConfig;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.SnapshotRequestListener;
import com.melsanex.platform.ui.watchlist.TabbedStationPanel;

import dom.AccountEditor;

import brand.BrandConfig;

import windows.AppWindow;
import frame.MainWindow;

import copytrade.CopyTradeAccount;

import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;

import org.json.JSONObject;

public class AccountPanel extends BasePanel implements SnapshotRequestListener
{
  /**
   * Holds Account rows; the raw type means each item read back must be cast to Account.
   */
  TableView table;

  /**
   * Create an accounts table with the default columns.
   */
  public AccountPanel()
  {
    // Passing null makes the other constructor build the default column set.
    this(null);
  }

  /**
   * Create an accounts table with the specified configuration.
   */
  public AccountPanel(TableConfig config)
  {
    super("LBL_ACCOUNTS", new BorderPane());
    setFactoryName("accountPanelFactory");
    setIcon(Icon.ACCOUNTS);

    // This action is added only when the copy-trade feature is on; it opens an editor for a new
    // CopyTradeAccount in the window that hosts this panel.
    if (DataFeatures.isEnabled(Feature.COPY_TRADE))
      addAction("ADD_TRADE_COPIER_ACCOUNT", Icon.PLUS, e -> ((AppWindow) getContent().getScene().getWindow()).openEditor(new AccountEditor(new CopyTradeAccount())));

    // The reload runs through AsyncRunner instead of blocking the click handler.
    addAction("RELOAD_ACCOUNT", Icon.REFRESH, e -> AsyncRunner.execute(() -> ActionDispatcher.reloadAccounts((Runnable) null)));

    addAction("OPEN_SEPARATE_WINDOW", Icon.POPOUT, e -> {
      try {
        // The pop-out is a separate panel built from this panel's JSON, not this instance moved;
        // any failure is only printed.
        DockItem panel = createFactory().fromJson(new JSONObject(createFactory().toJson(this)));
        ((MainWindow) UIUtil.getMainWindow()).openStation(new TabbedStationPanel(panel));
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    });

    if (config == null) {
      // Default columns: with more than one connection, service-name and connection-name columns
      // are appended when absent, so rows from different connections can be told apart.
      List list = AppServices.getAccountColumns();
      if (AppServices.getConnections().size() > 1) {
        if (!list.contains(Columns.Account.SERVICE_NAME))
          list.add(Columns.Account.SERVICE_NAME.clone());
        if (!list.contains(Columns.Account.CONNECTION_NAME))
          list.add(Columns.Account.CONNECTION_NAME.clone());
      }
      config = new TableConfig(list);
    }

    AppServices.addListener(this);
    table = new TableView();
    table.setTableMenuButtonVisible(true);
    table.setFocusTraversable(false);
    table.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    applyTableSettings(table);
    table.setOnContextMenuRequested(e -> {
      if (table.getItems().size() < 2) return; // no menu if only 1 account
      Account account = (Account) UIUtil.getRowItem(e);
      // A click on empty space yields a null row; neither that nor a replay account gets a menu.
      if (account == null || account.isReplay()) return;
      ContextMenu menu = new ContextMenu();
      AppWindow wnd = (AppWindow) getContent().getScene().getWindow();
      addMenuItem(menu, "SET_DEFAULT_ACCOUNT", ev -> {
        // Walks every account, not just the displayed rows, so the clicked account becomes the
        // only default; e.g. with accounts A, B and replay R, clicking B leaves B true and A and R
        // false.
        for (Account a : (List<Account>) AppServices.getAllAccounts()) {
          if (a.isReplay()) a.setDefault(false);
          else if (a == account) a.setDefault(true);
          else a.setDefault(false);
        }
        // Stores the default ID statically, then fires the change event so listeners redraw.
        Account.setDefaultAccountID(account.getAccountID());
        AppServices.fireAccountsChanged();
      });
      if (account instanceof CopyTradeAccount) {
        addMenuItem(menu, "EDIT_ACCOUNT", ev -> wnd.openEditor(new AccountEditor((CopyTradeAccount) account)));
      }
      menu.show(wnd, e.getScreenX(), e.getScreenY());
    });

    // Only double-clicks on copy-trade rows open the editor; other rows ignore them.
    table.setOnMouseClicked(e -> {
      if (!UIUtil.isDoubleClick(e)) return;
      Account account = (Account) UIUtil.getRowItem(e);
      if (account != null && account instanceof CopyTradeAccount)
        ((AppWindow) getContent().getScene().getWindow()).openEditor(new AccountEditor((CopyTradeAccount) account));
    });

    // Column widths are not bound to the table width; the config sets up columns, then sorting.
    config.setBindWidth(false);
    config.configure(table);
    config.configureSort(table);
    ((BorderPane) getContent()).setCenter(table);
    // Loads the first rows; later reloads arrive through the listener callback.
    refreshAccounts();
    AppServices.addListener(this);

    BrandConfig.checkLicense();
    BrandConfig.checkEdition();
  }

  @Override
  public void destroy()
  {
    AppServices.removeListener(this);
    super.destroy();
  }

  @Override
  public void updated(ConfigOption opt)
  {
    UIUtil.runLater(() -> applyTableSettings(table));
  }

  @Override
  public void refreshAccounts()
  {
    // The title uses the count at call time, while the rows are replaced later on the FX thread
    // from a fresh getAccounts call.
    setTitle(getString("LBL_ACCOUNTS") + " (" + AppServices.getAccounts().size() + ")");
    Platform.runLater(() -> {
      List<Account> accounts = AppServices.getAccounts();
      table.getItems().setAll(accounts);
      for (Account account : accounts) {
        // PnL is recomputed for each account before the table refresh redraws the cells.
        account.calcPnl();
      }
      UIUtil.refreshTable(table);
    });
  }

  /**
   * Each call returns a new factory, which pop-out uses for both writing and reading.
   */
  public static DockFactory createFactory()
  {
    return new AccountPanelFactory();
  }

}
