/*
 * Dockable table of journal entries that registers with JournalDirectory and keeps its rows in
 * step. Single additions are appended, a refresh loads every entry, and a clear empties the table.
 * The title follows the row count through an items-changed hook. Actions export to CSV, clear the
 * journal and pop out a copy rebuilt through JournalFactory. destroy unregisters from
 * JournalDirectory before nulling the table.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.dock.DockFactory;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums.ConfigOption;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.JournalDirectory;
import com.melsanex.platform.databean.JournalEntry;
import com.melsanex.platform.databean.TableConfig;
import com.melsanex.platform.ui.watchlist.TabbedStationPanel;

import dialog.JournalExportDialog;

import frame.MainWindow;

import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;

import org.json.JSONObject;

import listener.JournalListener;

public class JournalPanel extends BasePanel implements JournalListener
{
  /**
   * Read directly by JournalFactory when it saves the column state.
   */
  TableView table;

  public JournalPanel()
  {
    // The default shows all journal columns with TIME as the sort column.
    this(new TableConfig(CommonUtil.toList(Columns.Journal.ALL), Columns.Journal.TIME, false));
  }
  
  public JournalPanel(TableConfig config)
  {
    super(new BorderPane());
    // A null config, as from the factory path, falls back to the same default as the no-arg
    // constructor.
    if (config == null)
      config = new TableConfig(CommonUtil.toList(Columns.Journal.ALL), Columns.Journal.TIME, false);
    setFactoryName("journalPanelFactory");
    setIcon(Icon.LOG);

    addAction("EXPORT_JOURNAL_CSV", Icon.EXPORT_EXCEL, e -> {
      new JournalExportDialog(table).show();
    });

    addAction("CLEAR_JOURNAL", Icon.DELETE_ALL, e -> {
      try {
        // Clearing goes through the directory; the table empties only when onJournalCleared is
        // called back.
        JournalDirectory.clear();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    });

    addAction("OPEN_SEPARATE_WINDOW", Icon.POPOUT, e -> {
      try {
        DockItem panel = createFactory().fromJson(new JSONObject(createFactory().toJson(this)));
        ((MainWindow) UIUtil.getMainWindow()).openStation(new TabbedStationPanel(panel));
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    });

    table = new TableView();
    table.setFocusTraversable(false);
    table.setTableMenuButtonVisible(true);
    table.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    // An empty label replaces the table's default empty-table text.
    table.setPlaceholder(new Label());
    applyTableSettings(table);
    config.configure(table);
    config.configureSort(table);
    ((BorderPane) getContent()).setCenter(table);
    // The title starts at 0, and the hook then keeps it current on every item change, including
    // the setAll below.
    setTitle(getString("LBL_JOURNAL") + " (0)");
    onItemsChanged(table, () -> setTitle(getString("LBL_JOURNAL") + " (" + table.getItems().size() + ")"));
    // The first load uses the trimmed list, as the overflow reload does.
    table.getItems().setAll(JournalDirectory.getAllTrimmed());
    UIUtil.refreshTable(table);
    // The listener is registered last, so callbacks only ever see a fully built table.
    JournalDirectory.addListener(this);
  }

  @Override
  public void destroy()
  {
    JournalDirectory.removeListener(this);
    table = null;
    super.destroy();
  }

  @Override
  public void updated(ConfigOption opt)
  {
    UIUtil.runLater(() -> applyTableSettings(table));
  }

  @Override
  public void onJournalEntryAdded(JournalEntry entry)
  {
    UIUtil.runOnFxThread(() -> {
      // Rows are appended until the table holds the linear bar limit plus 10; with a limit of 100,
      // once 110 rows are shown the next entry reloads the trimmed list instead of appending.
      if (table.getItems().size() >= AppConfig.getLinearBarLimit() + 10)
        table.getItems().setAll(JournalDirectory.getAllTrimmed());
      else
        table.getItems().add(entry);
      UIUtil.refreshTable(table);
    });
  }

  @Override
  public void onJournalRefreshed()
  {
    UIUtil.runOnFxThread(() -> {
      // A refresh loads the full, untrimmed list, unlike construction and overflow.
      table.getItems().setAll(JournalDirectory.getAll());
      UIUtil.refreshTable(table);
    });
  }

  @Override
  public void onJournalCleared()
  {
    UIUtil.runOnFxThread(() -> table.getItems().clear());
  }

  public static DockFactory createFactory()
  {
    return new JournalFactory();
  }

}
