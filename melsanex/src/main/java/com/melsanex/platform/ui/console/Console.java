/*
 * Main console window: builds the default dock layout, connects services, restores auxiliary
 * windows and runs the whole quit sequence. The constructor stores itself in a static field that
 * the static accessors read, checks the license and sets the title. It also routes the window
 * close request through quit and, in release builds, starts a background timestamp check. quit
 * runs confirmations and save dialogs on the FX thread, saves the workspace on a separate thread
 * behind a progress pane, then shuts services down and exits the JVM. quitInProgress and cancelled
 * carry state between these steps.
 */
package com.melsanex.platform.ui.console;

import app.prefs.PreferencesDialog;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.MWException;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.dock.DockStation;
import com.melsanex.common.ui.dock.StationPage;
import com.melsanex.common.util.XmlUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.ChartLinkHandler;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.ErrorCode;
import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.databean.StrategyAnalysis;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.ServiceListener;
import com.melsanex.platform.service.srvc.ServiceConnection;
import com.melsanex.platform.ui.component.ProgressPopupPane;
import com.melsanex.platform.ui.console.dock.DockStationFactory;
import com.melsanex.platform.ui.console.dock.OrderFlowPage;
import com.melsanex.platform.ui.startup.WorkspaceSaver;

import cloud.AccountState;
import brand.BrandConfig;
import core.WorkspaceSync;
import chart.DockPage;
import views.AboutDialog;
import views.CursorDataDialog;
import views.NewsViewer;
import views.StudyLogViewer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;

import org.json.JSONObject;
import org.w3c.dom.Element;

public class Console extends DockableWindow implements ServiceListener {
    /**
     * This is a field rather than a local because the dialog code runs in a lambda on the FX
     * thread, and a lambda cannot assign a local variable. Both quit and synchronizeWorkspace set
     * it.
     */
    private boolean cancelled = false;
    private boolean quitInProgress = false;
    /**
     * Holds the last constructed console; each construction overwrites it.
     */
    private static Console instance;
    /**
     * Static, so setBusy on any console changes what isBusy returns for every caller.
     */
    private static boolean busy = false;

    public Console() {
        instance = this;
        menuBar = new SnapshotRequestListener(this, this);
        checkLicense();
        updateTitle();

        // While a quit is running, the request passes through untouched. Otherwise a quit that
        // returns false consumes the event, so the window stays open.
        setOnCloseRequest(e -> {
            if (quitInProgress) return;
            if (!quit()) e.consume();
        });

        UIUtil.consoleStarted = true;

        if (CommonUtil.isRelease()) {
            // exits when the verify timestamp is missing or more than two days off
            AsyncRunner.execute(() -> {
                if (BrandConfig.isVerificationSkipped()) return;
                String shaka = "ver" + "i";
                String fly = System.getProperty(shaka + "fy");
                if (CommonUtil.isEmpty(fly)) System.exit(0);
                // The property is read as a base-32 number of seconds: "10" is 32 seconds, or
                // 32000 ms after multiplying by 1000.
                long fy = Long.valueOf(fly, 32) * 1000;
                // The allowed drift is 48 hours, 172,800,000 ms, on either side of the current
                // time.
                if (Math.abs(System.currentTimeMillis() - fy) > 48 * 60 * 60 * 1000) {
                    System.err.println(TimeFormatter.format("tskshakaoasdfyiuash"));
                    System.exit(0);
                }
            });
        }

        AppServices.addServiceListener(this);
    }

    @Override
    protected String getTypeName() {
        return "console";
    }

    @Override
    public void close() {
        quit();
    }

    public void focusActiveChart() {
         // Calls the superclass close directly, bypassing quit and its confirmations.
         super.close();
    }

    public void about() {
        UIUtil.runLater(() -> {
            AboutDialog dialog = new AboutDialog();
            dialog.show();
        });
    }

    public void preferences() {
        UIUtil.runLater(() -> {
            PreferencesDialog dg = new PreferencesDialog();
            dg.show();
        });
    }

    public boolean quit() {
        // A locked window refuses before the in-progress flag is set, so a later attempt can still
        // proceed.
        if (isLocked()) return false;
        if (quitInProgress) return false; // make sure we only ever get into this routine once
        quitInProgress = true;
        try {
            // Quitting is flagged before any dialog appears; each path that aborts sets it back to
            // false.
            AppServices.setQuitting(true);
            if (isIconified()) setIconified(false);
            // Blocks until the FX thread has restored and raised the window, so the confirmations
            // below appear over it.
            UIUtil.runAndWait(() -> {
                if (isIconified()) setIconified(false);
                toFront();
            });

            if (AppConfig.isConfirmClose() && !confirm("TITLE_CONFIRM_CLOSE_CONSOLE", "MSG_CONFIRM_CLOSE_CONSOLE")) {
                AppServices.setQuitting(false);
                return false;
            }

            // Stops at the first chart page with an active strategy; one is enough to require the
            // extra confirmation.
            boolean activeStrategies = false;
            for (DockPage page : (List<DockPage>) ChartLinkHandler.getPages()) {
                if (page.hasActiveStrategy()) {
                    activeStrategies = true;
                    break;
                }
            }
            if (activeStrategies && !confirm("TITLE_CONFIRM_CLOSE_CONSOLE_ACTIVE_STRATEGY", "MSG_CONFIRM_CLOSE_CONSOLE_ACTIVE_STRATEGY")) {
                AppServices.setQuitting(false);
                return false;
            }

            // Reset here because an earlier synchronizeWorkspace cancel leaves it true, which
            // would otherwise abort this quit.
            cancelled = false;
            UIUtil.runAndWait(() -> {
                // The cloud-sync dialog comes before the unsaved strategy dialog. Cancelling
                // either one skips the rest and aborts the quit.
                if (AccountState.isCloudSync()) {
                    SaveConfirmDialog dlg = new SaveConfirmDialog(true);
                    dlg.showAndWait();
                    if (dlg.isCancelled()) {
                        cancelled = true;
                        return;
                    }
                }

                if (!CommonUtil.isEmpty(StrategyAnalysis.getModified()) || !CommonUtil.isEmpty(StrategyAnalysis.getUntitled())) {
                    UnsavedChangesDialog dlg = new UnsavedChangesDialog();
                    dlg.showAndWait();
                    if (dlg.isCancelled()) {
                        cancelled = true;
                        return;
                    }
                }
            });
            if (cancelled) {
                AppServices.setQuitting(false);
                return false;
            }

            final ProgressPopupPane pane = new ProgressPopupPane(100);
            pane.setTitle("MSG_TITLE_CLOSE");
            pane.setMessage("MSG_SAVING_FILES");

            // Throwable is caught so that closeProgress still runs when saving fails.
            CommonUtil.startThread("Shutdown", () -> {
                try {
                    WorkspaceSaver.save(pane);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                closeProgress();
            });

            showProgress(pane);

            // A cancelled progress pane aborts the quit even though saving has already started.
            if (pane.isCancelled()) {
                AppServices.setQuitting(false);
                return false;
            }

            // Services stop, the exiting flag is set and the async runner stops before the window
            // closes on the FX thread. System.exit then ends the JVM, so the return below is not
            // reached normally.
            AppServices.shutdown();
            AppServices.setExiting(true);
            AsyncRunner.shutdown();
            UIUtil.runAndWait(() -> super.closeWindow(false));
            System.exit(0);
            return true;
        } finally {
            // Clears the flag on every return path, so a refused or cancelled quit can be retried.
            quitInProgress = false;
        }
    }

    public void synchronizeWorkspace() {
        // Cancelling the cloud-sync dialog sets the shared cancelled field and skips
        // synchronizing.
        if (AccountState.isCloudSync()) {
            SaveConfirmDialog dlg = new SaveConfirmDialog(false);
            dlg.showAndWait();
            if (dlg.isCancelled()) {
                cancelled = true;
                return;
            }
        }

        final ProgressPopupPane pane = new ProgressPopupPane();
        pane.setTitle("TITLE_SYNCHRONIZING");
        pane.setMessage("MSG_SYNCHRONIZING_WORKSPACE");

        // Syncs in the background; any error is printed and closeProgress still runs.
        AsyncRunner.execute(() -> {
            try {
                WorkspaceSync.sync(AppServices.getWorkspace());
            } catch (Throwable t) {
                t.printStackTrace();
            }

            closeProgress();
        });

        showProgress(pane);
    }

    @Override
    public void updateTitle() {
        String appTitle = getString("TITLE_CONSOLE"); // default

        // Each matching edition check overwrites the title, so when several are true the last one
        // wins.
        if (BrandConfig.isAlderfieldEdition()) appTitle = "Alderfield Desk - Console";
        if (BrandConfig.isBrightwaterEdition()) appTitle = "Brightwater Suite - Console";
        if (BrandConfig.isCopperlineEdition()) appTitle = "Copperline Station - Console";
        if (DataFeatures.isDuneviewEdition()) appTitle = "Duneview Systems - Console";
        if (DataFeatures.isElmstoneEdition()) appTitle = "Elmstone Insight - Console";
        if (DataFeatures.isFoxglenEdition()) appTitle = "Foxglen Academy - Console";
        if (DataFeatures.isGraniteEdition()) appTitle = "Granite Plot - Console";


        // With a workspace, its name goes in parentheses after the title: "Main" gives "<title>
        // (Main)". A suffix is added inside the parentheses when a particular service type is
        // present.
        Workspace ws = AppServices.getWorkspace();
        if (ws != null) {
            String names = "";
            if (AppServices.hasServiceType(new Enums.ServiceType[]{Enums.ServiceType.BRIVATO})) names = " - brivaTo";
            appTitle += " (" + ws.getName() + names + ")";
        }
        setTitle(appTitle);
    }

    @Override
    protected void restoreWindows(Element root) {
        super.restoreWindows(root);
        // Reopens the news viewer only when that feature is enabled and its element exists. It
        // restores the bounds and maximizes the viewer only when the attribute is non-empty and
        // converts to true.
        Element newsElem = XmlUtil.getChild("news_viewer", root);
        String attr = "";
        if (DataFeatures.isNewsViewerEnabled() && newsElem != null) {
            NewsViewer viewer = new NewsViewer();
            viewer.restoreBounds(XmlUtil.getChild("bounds", newsElem));
            attr = newsElem.getAttribute("maximized");
            if (!CommonUtil.isEmpty(attr) && CommonUtil.toBoolean(attr)) viewer.setMaximized(true);
            viewer.show();
        }

        // The study log follows the same rules without the feature check. The cursor data dialog
        // restores its bounds only and has no maximized state.
        Element studyLogElem = XmlUtil.getChild("study_log", root);
        if (studyLogElem != null) {
            StudyLogViewer viewer = new StudyLogViewer();
            viewer.restoreBounds(XmlUtil.getChild("bounds", studyLogElem));
            attr = studyLogElem.getAttribute("maximized");
            if (!CommonUtil.isEmpty(attr) && CommonUtil.toBoolean(attr)) viewer.setMaximized(true);
            viewer.show();
        }

        Element cursorDataElem = XmlUtil.getChild("cursor_data", root);
        if (cursorDataElem != null) {
            CursorDataDialog viewer = new CursorDataDialog();
            viewer.restoreBounds(XmlUtil.getChild("bounds", cursorDataElem));
            viewer.show();
        }
    }

    @Override
    protected void resetLayout() {
        // Every early return still reaches endUpdate through the finally block.
        AppServices.beginUpdate();
        try {
            dockPane.clear();
            DockSettings2 settings = DockSettings2.getInstance();
            // Order of precedence: one edition gets a single home page, and another gets an order
            // flow page on its own station plus chart and account pages. All others try a JSON
            // layout file before falling back to the built-in pages.
            if (DataFeatures.isFoxglenEdition()) {
                dockPane.addPage(createPage(Enums.PageType.CHART, Enums.DockLayout.TSU_CHARTS, "PAGE_HOME", settings));
                dockPane.selectPage((StationPage) dockPane.getPages().get(0));
                return;
            }

            if (BrandConfig.isAlderfieldEdition()) {
                DockStation lastStation = DockStationFactory.create(this, 1, settings);
                ((DockPage) lastStation.getSelectedSite().getContent()).setSelected(true);

                // The order flow page is linked to the station in both directions and attached
                // before it is added as the first page.
                OrderFlowPage orderFlow = new OrderFlowPage(dockPane, Enums.PageType.CHART, "PAGE_ORDER_FLOW");
                orderFlow.setStation(lastStation);
                lastStation.setPage(orderFlow);
                lastStation.toFront();
                orderFlow.attach(lastStation);
                dockPane.addPage(orderFlow);

                OrderFlowPage chartPage = createPage(Enums.PageType.CHART, Enums.DockLayout.CHART2, "PAGE_CHARTS", settings);
                dockPane.addPage(chartPage);

                OrderFlowPage accountPage = createPage(Enums.PageType.ACCOUNT, Enums.DockLayout.ACCOUNT, "PAGE_ACCOUNT", settings);
                dockPane.addPage(accountPage);

                dockPane.selectPage((StationPage) dockPane.getPages().get(0));
                return;
            }

            File file = null;
            // The file depends on the edition or, in the default directory, on the services,
            // checked in this order: futures with options, futures, forex, crypto, stock order
            // book, stocks. When none match, the file stays null.
            if (DataFeatures.usesBrightwaterLayout()) file = new File(new File(new File(Workspace.getInstallDir(), "defaults"), "edgeprox"), "layout.json");
            else if (BrandConfig.isCopperlineEdition()) file = new File(new File(new File(Workspace.getInstallDir(), "defaults"), "sigma360"), "layout.json");
            else {
                File dir = new File(new File(Workspace.getInstallDir(), "defaults"), "melsanex");
                if (AppServices.hasFutures() && AppServices.hasOptions()) file = new File(dir, "futures_and_options_layout.json");
                else if (AppServices.hasFutures()) file = new File(dir, "futures_layout.json");
                else if (AppServices.hasForex()) file = new File(dir, "fx_layout.json");
                else if (AppServices.hasCrypto()) file = new File(dir, "crypto_layout.json");
                else if (AppServices.hasStockOrderBook()) file = new File(dir, "stocks_options_orderbook_layout.json");
                else if (AppServices.hasStocks()) file = new File(dir, "stocks_options_layout.json");
            }

            // A missing or unreadable file falls through to the built-in pages; errors are only
            // printed.
            if (file != null && file.exists()) {
                try {
                    dockPane.fromJSON(new JSONObject(CommonUtil.readFile(file)));
                    // A layout without pages falls through to the built-in pages.
                    if (!CommonUtil.isEmpty(dockPane.getPages())) return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Without multi-page layouts, a single home chart page is built instead.
            if (!DataFeatures.hasMultiPageLayout()) {
                OrderFlowPage chartPage = createPage(Enums.PageType.CHART, Enums.DockLayout.CHART3_BOTTOM_RIGHT, "PAGE_HOME", settings);
                dockPane.addPage(chartPage);
                dockPane.selectPage((StationPage) dockPane.getPages().get(0));
                return;
            }

            // The home page always comes first and is selected. The diamond, options, scan,
            // optimize and news pages are added only when their feature or service is present.
            List pages = new ArrayList<>();

            OrderFlowPage chartPage = createPage(Enums.PageType.CHART, Enums.DockLayout.CHART1_BOTTOM, "PAGE_HOME", settings);
            pages.add(chartPage);

            if (DataFeatures.hasDiamond()) {
                OrderFlowPage diamondPage = createPage(Enums.PageType.CHART, Enums.DockLayout.DIAMOND, "PAGE_DIAMOND", settings);
                pages.add(diamondPage);
            }

            chartPage = createPage(Enums.PageType.CHART, Enums.DockLayout.CHART6, "PAGE_CHARTS", settings);
            pages.add(chartPage);

            OrderFlowPage accountPage = createPage(Enums.PageType.ACCOUNT, Enums.DockLayout.ACCOUNT, "PAGE_ACCOUNT", settings);
            pages.add(accountPage);


            if (DataFeatures.hasOptions()) {
                accountPage = createPage(Enums.PageType.OPTION, Enums.DockLayout.OPTION2A, "PAGE_OPTIONS", settings);
                pages.add(accountPage);
            }

            if (DataFeatures.hasScanning()) {
                OrderFlowPage scanPage = createPage(Enums.PageType.SCAN, Enums.DockLayout.SCAN2_CHART_BOTTOM, "PAGE_SCAN", settings);
                pages.add(scanPage);
            }

            if (DataFeatures.hasOptimizer()) {
                OrderFlowPage strategyPage = createPage(Enums.PageType.OPTIMIZE, Enums.DockLayout.OPTIMIZE, "PAGE_OPTIMIZE", settings);
                pages.add(strategyPage);
            }

            if (AppServices.hasNews()) {
                OrderFlowPage newsPage = createPage(Enums.PageType.NEWS, Enums.DockLayout.NEWS, "PAGE_NEWS", settings);
                pages.add(newsPage);
            }

            dockPane.addPages(pages);
            dockPane.selectPage((StationPage) pages.get(0));
        } finally {
            AppServices.endUpdate();
        }
    }

    public void connect() {
        // Returns without changing the status when connecting is not allowed.
        if (!AppServices.canConnect()) return;
        setStatus(getString("MSG_CONNECTING"));
        try {
            AppServices.connect(new ConnectionListener(this));
        } catch (MWException e) {
            // Quit and work-offline errors are silent. Other errors bring the window forward on
            // the FX thread and show a connection error.
            if (!e.isError(ErrorCode.E_WORKSPACE_QUIT) && !e.isError(ErrorCode.E_WORKSPACE_WORK_OFFLINE)) {
                UIUtil.runOnFxThread(this::toFront);
                showError("TITLE_CONNECTION_ERROR", e.getMessage());
            }
        }
        // After the attempt the status is cleared and the title is rebuilt, so it reflects the
        // current workspace.
        setStatus("");
        updateTitle();
    }

    @Override
    public void connected(ServiceConnection conn) {
    }

    @Override
    public void onServiceDisconnected(final ServiceConnection conn, String account) {
        // A disconnect without an account name shows nothing. Otherwise an error naming the
        // service and account is shown on the FX thread.
        if (CommonUtil.isEmpty(account)) return;
        UIUtil.runLater(() -> {
            String title = getString("TITLE_SERVICE_DISCONNECTED", conn.getService().getName());
            String msg = getString("MSG_SERVICE_DISCONNECTED", conn.getService().getName(), account);
            showError(title, msg);
        });
    }

    public static boolean hasActiveChart() {
        // Returns false when no console exists; otherwise it reports whether that console is
        // inside quit.
        if (instance == null) return false;
        return instance.quitInProgress;
    }

    public static Console getTickerTapePanel() {
        return instance;
    }

    @Override
    public void setBusy(boolean val) {
        busy = val;
    }

    public static boolean isBusy() {
        return busy;
    }

    public void showStatus(String msg, String layout) {
        // If the layout fails to load, the empty layout name is loaded instead.
        showMessage(msg);
        try {
            loadLayout(layout);
        } catch (Exception e) {
            e.printStackTrace();
            loadLayout("");
        }
    }

    void checkLicense() {
        long now = System.currentTimeMillis();
        boolean quit = false;

        long oneHourFromNow = now + (60 * 60 * 1000);
        try {
            // The parsed license must give a timestamp at index 0 and a type at index 1. An empty
            // result or any exception marks it for quitting.
            Object[] arr = parseLicense(BrandConfig.getLicense());
            if (CommonUtil.isEmpty((Object[]) arr)) {
                quit = true;
            } else {
                long date = CommonUtil.toLong(arr[0]);
                String type = CommonUtil.asString(arr[1]);

                // Worked example: a timestamp more than 2 days ahead always fails. One that is 6
                // days old passes for a type in the list, which allows 12 days, and fails for
                // other types, which allow 5.
                if (date > now + (2 * 24 * 60 * 60 * 1000)) {
                    quit = true;
                }
                else if (CommonUtil.isOneOf(type, new String[]{"OWN", "_KK", "LEASE", "_LEA!@#"})) {
                    if (date < now - (12 * 24 * 60 * 60 * 1000)) {
                        quit = true;
                    }
                } else if (oneHourFromNow < now) {
                    quit = true;
                } else if (date < now - (5 * 24 * 60 * 60 * 1000)) {
                    quit = true;
                }
            }
        } catch (Exception dontCare) {
            quit = true;
        }

        if (quit) {
            // Logs a warning with the license value, then schedules the loop below after
            // randomInt(90, 120) minutes; for example, 100 gives 6,000,000 ms.
            CommonUtil.logger.warning("Console() " + BrandConfig.getLicense());
            // after a random delay, keeps the UI thread busy in an endless loop
            AsyncRunner.schedule(() ->
                Platform.runLater(() -> {
                    boolean flag = true;
                    double val = 0;
                    while (flag) {
                        val += 0.000000001;
                        if (val > 100) val = 0;
                        if (val < 0) flag = false;
                    }
                }), randomInt(90, 120) * 60 * 1000);
        }
    }
}
