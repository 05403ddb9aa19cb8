/*
 * Shows a small undecorated window with a status line and an indeterminate bar, and starts the
 * platform once it is on screen. start loads the workspace and configuration, starts the table
 * updater and loads the watch lists, trade history and strategy analysis. It then offers a login
 * for each service listed in the workspace, builds the console from the saved layout or fits it to
 * the screen, shows it and closes this window. Every step runs on the thread the start was handed
 * to, and the login dialogs block it until they close.
 */
package com.melsanex.platform.ui.startup;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.StrategyAnalysis;
import com.melsanex.platform.databean.TradeHistoryDirectory;
import com.melsanex.platform.databean.WatchListDirectory;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.databean.cell.UIUpdater;
import com.melsanex.platform.service.LoginDialog;
import com.melsanex.platform.service.ServiceManager;
import com.melsanex.platform.service.srvc.ServiceConnection;
import com.melsanex.platform.ui.console.Console;

import brand.BrandConfig;

import java.io.File;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONObject;

/**
 * The window shown while the platform starts: it opens the workspace and its configuration, offers
 * the login to each service chosen in setup (or working offline), then builds the console with the
 * layout saved last, or the default one, shows it and closes itself.
 */
public class StartupWindow extends Stage
{
  private final Label status = new Label();

  public StartupWindow()
  {
    super(StageStyle.UNDECORATED);
    // An empty configured product name falls back to a built-in one, used both as the title and as
    // the heading.
    String product = CommonUtil.isEmpty(BrandConfig.getProductName()) ? "MelsaNex" : BrandConfig.getProductName();
    setTitle(product);
    Label name = new Label(product);
    name.setStyle("-fx-font-size: 20px; -fx-font-weight: bold;");
    ProgressBar bar = new ProgressBar(ProgressBar.INDETERMINATE_PROGRESS);
    bar.setPrefWidth(360);
    VBox root = new VBox(10, name, status, bar);
    root.setPadding(new Insets(20));
    setScene(new Scene(root));
    // The start runs once the window shows, so the user sees it while the workspace opens.
    setOnShown(e -> UIUtil.runLater(this::start));
  }

  private void start()
  {
    status.setText("Opening workspace...");
    // The workspace is loaded first because the list of services is read from it below.
    Workspace.load();
    AppConfig.loadConfig();
    // The tables' batched redraws (order book rows, time & sales ticks, totals) run on this thread.
    UIUpdater.start();
    WatchListDirectory.load();
    TradeHistoryDirectory.load();
    StrategyAnalysis.load();

    // Each service chosen in setup is offered for login; Quit exits, Work Offline skips the rest.
    String services = Workspace.get(StartupWizard.SERVICES);
    // With no services recorded no login is offered and startup goes on to the layout.
    if (!CommonUtil.isEmpty(services)) {
      // Names are split on commas and trimmed, so "A, B" gives A and B.
      for (String s : services.split(",")) {
        ServiceConnection conn;
        try {
          // valueOf throws for a name that is not a service type, and such a name is skipped.
          conn = ServiceManager.getConnection(ServiceType.valueOf(s.trim()));
        }
        catch (IllegalArgumentException ex) {
          continue;
        }
        // Services with no connection or one already connected are not offered a login.
        if (conn == null || conn.isConnected()) continue;
        status.setText("Logging in to " + conn + "...");
        LoginDialog dlg = new LoginDialog(this, conn, false);
        // showAndWait blocks the start until the user closes the dialog.
        dlg.showAndWait();
        // Quitting ends the process at once; no layout is loaded and no console shown.
        if (dlg.isCancelled()) System.exit(0);
        // Working offline stops offering the remaining services, but startup still goes on.
        if (dlg.isOfflineMode()) break;
      }
    }

    status.setText("Loading layout...");
    // Instruments are resolved after the logins and before the console is built from the layout.
    AppConfig.resolveInstruments();
    Console console = new Console();
    File layout = WorkspaceSaver.getLayoutFile();
    boolean restored = false;
    if (layout.exists()) {
      try {
        console.fromJSON(new JSONObject(CommonUtil.readFile(layout)));
        restored = true;
      }
      catch (Exception ex) {
        // A layout that cannot be read or parsed prints its stack trace, and restored stays false
        // so the default layout is used.
        ex.printStackTrace();
      }
    }
    if (!restored) console.fitToScreen();
    console.show();
    // This window closes only after the console is shown.
    close();
  }
}
