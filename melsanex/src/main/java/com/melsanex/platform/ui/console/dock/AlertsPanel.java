/*
 * Shows a dock panel with two fixed tabs, active alerts and alert history, each a table laid out
 * from a TableConfig or from a default. The constructor wires toolbar and context-menu actions,
 * registers the panel as an AlertDirectory listener and loads both tables. Listener callbacks then
 * reload the tables on the FX thread through refreshAlerts and refreshHistory. Two boolean
 * properties enable or disable the edit and cancel-all actions. Table layouts are saved and
 * restored through AlertsPanelFactory, and the constructor ends with a license check that can stop
 * the process.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.common.ui.dock.DockFactory;
import com.melsanex.common.ui.dock.DockStation;
import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.Alert;
import com.melsanex.platform.databean.AlertDirectory;
import com.melsanex.platform.databean.AlertHistory;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.TableConfig;
import com.melsanex.platform.ui.console.DockableWindow;
import com.melsanex.platform.ui.draw.Graph;
import com.melsanex.platform.ui.watchlist.TabbedStationPanel;

import dialogs.AlertDialog;
import alerts.AlertHistoryWindow;
import brand.BrandConfig;
import listeners.AlertListener;
import frame.MainWindow;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;

import org.json.JSONObject;

public class AlertsPanel extends BasePanel implements AlertListener
{
  /**
   * Package-visible so that AlertsPanelFactory can serialize the layouts of both tables.
   */
  TableView alertsTable;
  TableView historyTable;
  private DockStation dockStation;
  /**
   * alertSelected follows the table selection and gates EDIT_ALERT; hasAlerts is set by
   * refreshAlerts and gates CANCEL_ALL_ALERTS.
   */
  private BooleanProperty alertSelected = new SimpleBooleanProperty(false);
  private BooleanProperty hasAlerts = new SimpleBooleanProperty(false);

  public AlertsPanel()
  {
    // Passing null configs makes the other constructor build the default layouts.
    this(null, null);
  }

  AlertsPanel(TableConfig alertsConfig, TableConfig historyConfig)
  {
    super("LBL_ALERTS", new DockStation());

    setFactoryName("alertsPanelFactory");
    setIcon(com.melsanex.common.Enums.Icon.ALERTS);

    if (alertsConfig == null)
      alertsConfig = new TableConfig(Columns.Alert.ALL);

    if (historyConfig == null)
    {
      historyConfig = new TableConfig(Columns.AlertHistory.ALL);
      // By default, history sorts descending on column index 8; this applies only when no saved
      // history layout is given.
      historyConfig.setDefaultSortColumn(8);
      historyConfig.setDefaultSortAscending(false);
      historyConfig.setDefaultSorted(true);
    }

    addAction(Enums.Action.ALERT_HISTORY_WINDOW, (EventHandler)event -> AlertHistoryWindow.showWindow());
    addAction(Enums.Action.CREATE_ALERT, (EventHandler)event -> ActionDispatcher.createAlert((Graph)null));
    // Edit acts on the current selection, and the binding to alertSelected keeps the action
    // disabled while no row is selected.
    addBoundAction(Enums.Action.EDIT_ALERT, alertSelected, (EventHandler)event -> new AlertDialog((Alert)alertsTable.getSelectionModel().getSelectedItem(), false, true).show());
    addBoundAction(Enums.Action.CANCEL_ALL_ALERTS, hasAlerts, (EventHandler)event -> ActionDispatcher.cancelAllAlerts());
    addAction("CLEAR_ALERT_HISTORY", com.melsanex.common.Enums.Icon.DELETE_ALL, event -> ActionDispatcher.clearAlertHistory());

    addAction("OPEN_SEPARATE_WINDOW", com.melsanex.common.Enums.Icon.POPOUT, event ->
    {
      try
      {
        // Serializing this panel and rebuilding it with the factory gives a new panel with the
        // same column layouts, hosted in a new station; any failure is only printed.
        JSONObject json = new JSONObject(createFactory().toJson(AlertsPanel.this));
        DockItem content = createFactory().fromJson(json);
        ((MainWindow)UIUtil.getMainWindow()).openStation(new TabbedStationPanel(content));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    });

    alertsTable = createTable(false);
    alertsTable.setPlaceholder(new Label());
    alertsTable.getStyleClass().remove("hidden-hscroll");
    alertsTable.setOnContextMenuRequested(event ->
    {
      // A right-click outside a row, or on an empty row, shows no menu; the menu actions capture
      // that row's alert rather than the table selection.
      TableRow row = (TableRow)UIUtil.findParent(event.getTarget(), TableRow.class);
      if (row == null) return;
      final Alert alert = (Alert)row.getItem();
      if (alert == null) return;
      ContextMenu menu = new ContextMenu();
      addMenuAction(menu, Enums.Action.EDIT_ALERT, (EventHandler)e -> new AlertDialog(alert, false, true).show());
      addMenuAction(menu, Enums.Action.CREATE_ALERT, (EventHandler)e -> ActionDispatcher.createAlert((Graph)null));
      addMenuAction(menu, Enums.Action.CANCEL_ALL_ALERTS, (EventHandler)e -> ActionDispatcher.cancelAllAlerts());
      addMenuItem(menu, "LOAD_CHART", (EventHandler)e -> ((DockableWindow)getWindow()).openChart(alert.getInstrument()));
      UIUtil.showContextMenu(menu, event);
    });

    alertsTable.setOnMouseClicked(event ->
    {
      // Only a double-click on a filled row opens the edit dialog for that row's alert.
      if (!UIUtil.isDoubleClick(event)) return;
      TableRow row = (TableRow)UIUtil.findParent(event.getTarget(), TableRow.class);
      if (row == null) return;
      final Alert alert = (Alert)row.getItem();
      if (alert == null) return;
      new AlertDialog(alert, false, true).show();
    });

    alertsTable.getSelectionModel().selectedItemProperty().addListener((ChangeListener<Alert>)(observable, oldValue, newValue) -> alertSelected.set(newValue != null));

    alertsConfig.setBindWidth(false);
    alertsConfig.configure(alertsTable, new TrustAllCertificates(AlertsPanel.this));
    alertsConfig.configureSort(alertsTable);

    // The tab title carries a row count that starts at (0) and is rebuilt on every item change, so
    // three alerts give the label followed by " (3)".
    DockItem activeAlertsTab = new DockItem(getString("LBL_ALERTS") + " (0)", alertsTable);
    onItemsChanged(alertsTable, () -> activeAlertsTab.setTitle(getString("LBL_ALERTS") + " (" + alertsTable.getItems().size() + ")"));

    historyTable = createTable(false);
    historyTable.getStyleClass().remove("hidden-hscroll");
    historyTable.setPlaceholder(new Label());

    historyConfig.setBindWidth(false);
    historyConfig.configure(historyTable, new DockStationFactory(AlertsPanel.this));
    historyConfig.configureSort(historyTable);

    DockItem historyTab = new DockItem(getString("LBL_HISTORY") + " (0)", historyTable);
    onItemsChanged(historyTable, () -> historyTab.setTitle(getString("LBL_HISTORY") + " (" + historyTable.getItems().size() + ")"));

    // The content is the DockStation passed to super, locked to two fixed tabs that cannot float,
    // close, drag or split.
    dockStation = (DockStation)getContent();
    dockStation.setFloatable(false);
    dockStation.setClosable(false);
    dockStation.setMaximizable(false);
    dockStation.setDraggable(false);
    dockStation.setSplittable(false);
    dockStation.setTabsAlwaysVisible(true);
    dockStation.setShowTitle(false);
    dockStation.setShowToolbar(false);
    dockStation.setFillSpace(true);
    dockStation.addPanel(activeAlertsTab);
    dockStation.addPanel(historyTab);
    dockStation.select(activeAlertsTab);

    registerStation(dockStation);

    // The listener is registered before the first load, so directory changes from this point on
    // also reload the tables.
    AlertDirectory.addListener(AlertsPanel.this);
    refreshAlerts();
    refreshHistory();
    // Runs after the panel is fully built; if it fails, the whole application exits.
    verifyLicense();
  }

  @Override
  public void destroy()
  {
    // The listener is removed before the station is destroyed, so later directory events no longer
    // reach this panel.
    AlertDirectory.removeListener(AlertsPanel.this);
    dockStation.destroy();
    super.destroy();
  }

  @Override
  public void alertAdded(Alert alert)
  {
    refreshAlerts();
  }

  @Override
  public void alertRemoved(Alert alert)
  {
    refreshAlerts();
  }

  /**
   * Changes to an existing alert cause no reload here.
   */
  @Override
  public void alertChanged(Alert alert)
  {
  }

  @Override
  public void alertTriggered(Alert alert, AlertHistory history)
  {
    refreshAlerts();
    refreshHistory();
  }

  @Override
  public void historyChanged()
  {
    refreshHistory();
  }

  @Override
  public void historyRemoved(AlertHistory history)
  {
    // Removes just the one history entry instead of reloading the whole list.
    UIUtil.runOnFxThread(() -> historyTable.getItems().remove(history));
  }

  private void refreshAlerts()
  {
    // Replaces every row with the directory's current alerts, then updates hasAlerts, so an empty
    // directory disables cancel-all.
    UIUtil.runOnFxThread(() ->
    {
      List<Alert> alerts = AlertDirectory.getAll();
      alertsTable.getItems().setAll(alerts);
      hasAlerts.set(alerts.size() > 0);
      UIUtil.refreshTable(alertsTable);
    });
  }

  private void refreshHistory()
  {
    UIUtil.runOnFxThread(() ->
    {
      historyTable.getItems().setAll(AlertDirectory.getHistory());
      UIUtil.refreshTable(historyTable);
    });
  }

  public static DockFactory createFactory()
  {
    return new AlertsPanelFactory();
  }

  // Exits the application when the license key is missing, malformed or out of its allowed time range.
  void verifyLicense()
  {
    boolean expired = false;
    long now = System.currentTimeMillis();
    // An expiry more than 48 hours in the future is rejected outright.
    long maxFuture = now + 48 * 60 * 60 * 1000;
    try
    {
      Object[] vals = parseLicenseKey(BrandConfig.getLicenseKey());
      if (CommonUtil.isEmpty(vals))
        expired = true;
      else
      {
        long expiry = CommonUtil.toLong(vals[0]);
        String type = CommonUtil.asString(vals[1]);
        if (expiry > maxFuture)
        {
          expired = true;
        }
        else if (CommonUtil.isOneOf(type, new String[]{ "LEASE", "OWN", "YYY" }))
        {
          // These three types stay valid for up to 12 days past expiry, and other types for 5
          // days; for example, a LEASE key that expired 10 days ago passes, but one that expired
          // 13 days ago fails.
          if (expiry < now - 12 * 24 * 60 * 60 * 1000)
            expired = true;
        }
        else
        {
          if (maxFuture < now) expired = true;
          else
          {
            if (expiry < now - 5 * 24 * 60 * 60 * 1000)
              expired = true;
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any exception while parsing, including a short or malformed key, counts as expired.
      expired = true;
    }
    if (expired)
    {
      CommonUtil.logger.warning("AlertsPanel()");
      // Logs a warning and exits with status 0.
      System.exit(0);
    }
  }

  // Decodes the expiry time and the license type from the key; returns null when the key fails its check character.
  Object[] parseLicenseKey(String key)
  {
    // Keys that are null, empty or shorter than 60 characters are rejected.
    if (CommonUtil.isEmpty(key) || key.length() < 60) return null;

    int shifts[] = { -1, 2, 1, -2, 4, 2, 0, -3 };
    // Reverses the cyclic per-character shifts; check keeps the whole decoded key for the final
    // character test.
    String check = shiftChars(key, shifts, true);
    key = check;
    // Drops the first 50 and last 3 characters; the rest must contain '+'.
    key = key.substring(50, key.length() - 3);
    int ix = key.indexOf('+');
    if (CommonUtil.isEmpty(key) || ix < 0) return null;
    String expPart = key.substring(0, ix);
    int shifts2[] = { -2, 3, 0, -1, 3, 4, -1, -2 };
    expPart = shiftChars(expPart, shifts2, true);
    // The text before '+' is unshifted again and read as hexadecimal seconds, then scaled to
    // milliseconds; unparsable text gives 0.
    long expiry = parseRadixLong(expPart, 16)*1000;
    String part2 = key.substring(ix + 1);
    // The type is the text after '+' minus two leading characters and then minus its third and
    // fourth characters, so "xxLEabASE" gives "LEASE".
    part2 = part2.substring(2);
    String t = part2.substring(0, 2) + part2.substring(4);
    String key2Store = t;
    String letters = "";
    // Builds a 62-character alphabet: a-z, then A-Z, then 0-9.
    for(char i='a'; i<='z'; i++)
      letters += i;
    for(char i='A'; i<='Z'; i++)
      letters += i;
    for(char i='0'; i<='9'; i++)
      letters += i;
    // Picks an alphabet index as expiry/46000 mod 62; for example, an expiry of 92000 gives index
    // 2, 'c', which must match character 35 of the decoded key.
    char key3 = letters.charAt((int)(expiry/46000%letters.length()));
    if (check.charAt(35) != key3) return null;
    return new Object[]{ expiry, key2Store };
  }

  /**
   * Parses like Long.parseLong, but returns 0 instead of throwing on a bad sign, a bad digit or an
   * overflow.
   */
  public static long parseRadixLong(String s, int radix)
  {
    long result = 0;
    boolean negative = false;
    int i = 0, len = s.length();
    // Digits accumulate as a negative number bounded by limit, -Long.MAX_VALUE for positive input
    // or Long.MIN_VALUE for negative input, so MIN_VALUE itself can be parsed.
    long limit = -Long.MAX_VALUE;
    long multmin;
    int digit;

    // An empty string throws here.
    char firstChar = s.charAt(0);
    if (firstChar < '0')
    { // Possible leading "+" or "-"
      if (firstChar == '-')
      {
        negative = true;
        limit = Long.MIN_VALUE;
      }
      else if (firstChar != '+') return 0L;

      if (len == 1) // Cannot have lone "+" or "-"
        return 0L;
      i++;
    }
    multmin = limit / radix;
    while (i < len)
    {
      // Accumulating negatively avoids surprises near MAX_VALUE
      digit = Character.digit(s.charAt(i++), radix);
      if (digit < 0)
      {
        return 0;
      }
      // result below multmin means the next multiplication would overflow.
      if (result < multmin)
      {
        return 0L;
      }
      result *= radix;
      // Checks before subtracting the digit so that the subtraction cannot overflow; for example,
      // "ff" in radix 16 goes -15, then -255, and returns 255.
      if (result < limit + digit)
      {
        return 0L;
      }
      result -= digit;
    }
    return negative ? result : -result;

  }

  /**
   * Adds shifts[j] to each character, cycling j through the array; inverse negates each offset, so
   * {1,2} turns "ab" into "bd" and the inverse turns it back. Null or empty input is returned as
   * is.
   */
  public static String shiftChars(String s, int shifts[], boolean inverse)
  {
    if (CommonUtil.isEmpty(s)) return s;
    StringBuffer sb = new StringBuffer();
    for(int i=0, j=0; i<s.length(); i++)
    {
      int shift = shifts[j];
      if (inverse) shift *= -1;
      sb.append((char)(s.charAt(i)+shift));
      j++;
      if (j >= shifts.length) j = 0;
    }
    return sb.toString();
  }


}
