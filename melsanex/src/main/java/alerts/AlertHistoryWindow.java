/*
 * Shows the alert history in one reused dialog whose table follows AlertDirectory changes.
 * showWindow either creates the window on the FX thread or brings the open one forward. The
 * constructor restores the saved table layout, fills the rows and registers for directory events.
 * Static fields hold the open instance and the last window bounds, so the bounds outlive the
 * dialog. close and saveState write the table state and the bounds into the alert history
 * settings.
 */
package alerts;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.SettingsProvider;
import com.melsanex.platform.databean.Alert;
import com.melsanex.platform.databean.AlertDirectory;
import com.melsanex.platform.databean.AlertHistory;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.Settings;
import com.melsanex.platform.databean.TableConfig;

import listeners.AlertDirectoryListener;

import controls.BaseDialog;

import javafx.collections.ObservableList;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.TableView;

import org.json.JSONObject;

public class AlertHistoryWindow extends BaseDialog implements AlertDirectoryListener {
    private TableView historyTable;
    private static AlertHistoryWindow instance;
    private static boolean opening = false;
    private static Rectangle2D savedBounds;

    private AlertHistoryWindow(Settings settings) {
        super(null, true);
        // Set here so that getInstance and saveState see the window from construction onward.
        instance = this;

        setTitle(getString("TITLE_ALERT_HISTORY"));
        setMessage("MSG_ALERT_HISTORY", 800);
        setIcon(Enums.Icon.ALERTS);
        setSize(500,200);
        setButtons(new ButtonBase[] {
                createButton("BTN_CLOSE"),
                createButton("BTN_CLEAR_HISTORY", evt -> ActionDispatcher.clearAlertHistory())
        });
        // A null config, for example when no table layout has been saved, falls back to every
        // history column with a descending default sort.
        TableConfig tc = new HistoryTableLoader(this).readTableConfig((JSONObject)settings.get("table"), CommonUtil.toList(Columns.AlertHistory.ALL));
        if (tc == null) {
            // Fall back to the default layout
            tc = new TableConfig(Columns.AlertHistory.ALL);
            tc.setDefaultSortColumn(8);
            tc.setDefaultSortAscending(false);
        }

        historyTable = createTableView(false);
        historyTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tc.configure(historyTable, new HistoryRowFormatSource(this));
        tc.configureSort(historyTable);
        setContent(historyTable);

        reloadItems();

        AlertDirectory.addListener(this);
    }

    /**
     * Replaces every row with the directory's current history on the FX thread. Both change
     * callbacks use this full reload, while a removal drops only the one entry.
     */
    private void reloadItems() {
        UIUtil.runOnFxThread(() -> {
            ObservableList items = historyTable.getItems();
            items.setAll(AlertDirectory.getHistory());
         });
    }

    @Override
    public void close() {
        // The bounds are captured before saveState runs, because saveState only reads the window's
        // bounds when savedBounds is null. saveState also needs instance, so instance is cleared
        // last.
        savedBounds = getBounds();
        saveState();
        super.close();
        AlertDirectory.removeListener(this);
        instance = null;
    }

    @Override
    public void onAlertChanged(Alert alert, AlertHistory hist) {
        reloadItems();
    }

    @Override
    public void onHistoryChanged() {
        reloadItems();
    }

    @Override
    public void onHistoryRemoved(AlertHistory hist) {
        UIUtil.runOnFxThread(()-> {
           historyTable.getItems().remove(hist);
        });
    }

    @Override
    protected void onOpened() {
        enableFields();
        // Reopening reuses the last bounds, whether from this session or from settings; with none,
        // the window is centered.
        if (savedBounds != null) setBounds(savedBounds);
        else centerWindow();
    }

    public static AlertHistoryWindow getInstance() {
        return instance;
    }

    public static void showWindow() {
        // A call made after one is scheduled but before it has run returns at once, so repeated
        // requests do not build two windows.
        if (opening) return;
        opening = true;
        UIUtil.runOnFxThread(()-> {
            AlertHistoryWindow window = instance;
            if (window == null) {
                Settings settings = AppConfig.getAlertHistorySettings();
                // Saved bounds are read from settings only when a new window is built.
                if (settings.has("bounds")) {
                    savedBounds = (Rectangle2D)settings.get("bounds");
                }

                window = new AlertHistoryWindow(settings);

                window.setParentWindow(UIUtil.getActiveWindow());
                window.show();
                window.toFront();
            } else {
                if (window.isIconified()) window.setIconified(false);
                window.toFront();
            }
            opening = false;
        });
    }

    public static void saveState() {
        // With no window open, nothing is saved.
        if (instance == null) return;
        Settings settings = AppConfig.getAlertHistorySettings();

        SettingsProvider stateProvider = new TableStateSerializer();
        // A failure to serialize the table is printed, and the bounds are still saved.
        try {
            settings.set("table", new JSONObject(stateProvider.serialize(instance.historyTable)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (savedBounds == null) savedBounds = instance.getBounds();
        if (savedBounds != null) settings.set("bounds", savedBounds);
    }
}
