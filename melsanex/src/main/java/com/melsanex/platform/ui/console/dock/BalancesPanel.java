/*
 * Shows the balance directory's entries in one sortable table, with a totals pane below it, inside
 * a dockable panel. The constructor picks the columns from a saved config or from the service
 * defaults, registers the panel as a directory listener, sets up the table and then fills it once
 * through updated(). Each directory update replaces all rows and rewrites the title count on the
 * FX thread, and each config option change reapplies the table settings. getTable exposes the
 * table so the factory can save its layout, and the pop-out action rebuilds a copy through that
 * factory.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.Enums;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.common.ui.dock.DockFactory;
import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.databean.BalanceDirectory;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.DirectoryListener;
import com.melsanex.platform.databean.TableConfig;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.ui.watchlist.TabbedStationPanel;

import frame.MainWindow;
import app.ui.totals.BalanceTotalsPane;

import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;

import org.json.JSONObject;

public class BalancesPanel extends BasePanel implements DirectoryListener
{
  private TableView table;

  public BalancesPanel()
  {
    this(null);
  }

  public BalancesPanel(TableConfig tableConfig)
  {
    super("LBL_BALANCES", new BorderPane());

    setFactoryName("balancesPanelFactory");
    setIcon(Enums.Icon.MONEY);

    // The reload runs through AsyncRunner rather than in the click handler, and passes null as the
    // Runnable argument.
    addAction("RELOAD_BALANCES", Enums.Icon.REFRESH, event -> AsyncRunner.execute(() -> ActionDispatcher.reloadBalances((Runnable)null)));
    addAction("OPEN_SEPARATE_WINDOW", Enums.Icon.POPOUT, event ->
    {
      try
      {
        // Round-trips the panel through its factory so the new window gets the same column layout.
        // Any failure is only printed, and no window opens.
        JSONObject json = new JSONObject(createFactory().toJson(BalancesPanel.this));
        DockItem content = createFactory().fromJson(json);
        ((MainWindow)UIUtil.getMainWindow()).openStation(new TabbedStationPanel(content));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    });

    // When several services are connected, the service and connection columns are added if absent,
    // as clones rather than the shared instances.
    if (tableConfig == null)
    {
      List cols = AppServices.getBalanceColumns();
      if (AppServices.getConnectedServices().size() > 1)
      {
        if (!cols.contains(Columns.Account.SERVICE_NAME))
          cols.add(Columns.Account.SERVICE_NAME.clone());
        if (!cols.contains(Columns.Account.CONNECTION_NAME))
          cols.add(Columns.Account.CONNECTION_NAME.clone());
      }
      tableConfig = new TableConfig(cols);
    }

    // Must be matched by removeListener in destroy.
    BalanceDirectory.addListener(BalancesPanel.this);
    // Single selection only, and the table menu button lets the user show or hide columns.
    table = new TableView();
    table.setTableMenuButtonVisible(true);
    table.setFocusTraversable(false);
    table.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    // The same settings are applied again from updated(opt) whenever a config option changes.
    applyTableSettings(table);

    tableConfig.setBindWidth(false);
    tableConfig.configure(table);
    tableConfig.configureSort(table);

    BorderPane pane = (BorderPane)getContent();
    pane.setCenter(table);
    // The totals pane receives the table itself rather than a copy of the balances.
    pane.setBottom(new BalanceTotalsPane(table));

    // The first fill goes through Platform.runLater, so the rows appear after the constructor has
    // returned.
    updated();
  }

  @Override
  public void destroy()
  {
    BalanceDirectory.removeListener(BalancesPanel.this);
    super.destroy();
  }

  /**
   * A config option change reapplies the table settings later on the FX thread.
   */
  @Override
  public void updated(com.melsanex.platform.common.Enums.ConfigOption opt)
  {
    UIUtil.runLater(() -> applyTableSettings(table));
  }

  public TableView getTable()
  {
    return table;
  }

  /**
   * Directory change: the title count and the rows are set later on the FX thread.
   */
  @Override
  public void updated()
  {
    Platform.runLater(() ->
    {
      setTitle(getString("LBL_BALANCES") + " (" + BalanceDirectory.getAll().size() + ")");
      table.getItems().setAll(BalanceDirectory.getAll());
      UIUtil.refreshTable(table);
    });
  }

  public static DockFactory createFactory()
  {
    return new BalancesPanelFactory();
  }
}
