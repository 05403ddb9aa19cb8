package com.melsanex.platform.ui.console;

import chart.DockPage;
import chart.PageInfo;

import ca.InstrumentRef;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.dock.PanelFactoryRegistry;
import com.melsanex.common.ui.dock.DockGrid;
import com.melsanex.common.ui.dock.DockPane;
import com.melsanex.common.ui.dock.DockSite;
import com.melsanex.common.ui.dock.DockStation;
import com.melsanex.common.ui.dock.SiteListener;
import com.melsanex.common.ui.dock.StationPage;
import com.melsanex.common.ui.util.SyntheticBooleanProperty;
import com.melsanex.common.util.Persistable;
import com.melsanex.common.util.XmlUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.ChartLinkHandler;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.LogMessages;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.WatchList;
import com.melsanex.platform.databean.WatchListDirectory;
import com.melsanex.platform.databean.cell.MemoryGauge;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.ui.component.ChartSearchPanel;
import com.melsanex.platform.ui.component.ClockLabel;
import com.melsanex.platform.ui.component.LinkButtonBar;
import com.melsanex.platform.ui.component.ServiceStatusBar;
import com.melsanex.platform.ui.component.TickerTape;
import com.melsanex.platform.ui.console.dock.AccountPanel;
import com.melsanex.platform.ui.console.dock.AlertsPanel;
import com.melsanex.platform.ui.console.dock.BalancesPanel;
import com.melsanex.platform.ui.console.dock.ChartDockable;
import com.melsanex.platform.ui.console.dock.DockStationFactory;
import com.melsanex.platform.ui.console.dock.DomDockable;
import com.melsanex.platform.ui.console.dock.GaugePanel;
import com.melsanex.platform.ui.console.dock.JournalPanel;
import com.melsanex.platform.ui.console.dock.NewsPanel;
import com.melsanex.platform.ui.console.dock.OptimizerPanel;
import com.melsanex.platform.ui.console.dock.OptionChainPanel;
import com.melsanex.platform.ui.console.dock.OrderBookDockable;
import com.melsanex.platform.ui.console.dock.OrderFlowPage;
import com.melsanex.platform.ui.console.dock.OrdersPanel;
import com.melsanex.platform.ui.console.dock.PositionsPanel;
import com.melsanex.platform.ui.console.dock.ScannerPanel;
import com.melsanex.platform.ui.console.dock.TabbedStation;
import com.melsanex.platform.ui.console.dock.TimeSalesDockable;
import com.melsanex.platform.ui.console.dock.TradeHistoryPanel;
import com.melsanex.platform.ui.console.dock.TradeReportPanel;
import com.melsanex.platform.ui.console.dock.WatchListPanel;
import com.melsanex.platform.ui.draw.ChartPanel;
import com.melsanex.platform.ui.watchlist.NewWatchListWizard;
import com.melsanex.platform.ui.watchlist.WatchListChooserDialog;
import com.melsanex.platform.ui.watchlist.WatchListView;

import app.dom.DOMPanel;
import app.dom.DomPanelState;
import app.dom.OrderBookPanel;
import app.dom.TimeSalesPanel;

import windows.AppWindow;
import cu.ChartContext;
import cu.ChartLinkRegistry;
import cu.ChartToolBar;
import ui.FeatureFlags;
import ui.StatusBarPane;

import brand.BrandConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;

import org.json.JSONObject;
import org.w3c.dom.Element;

public class DockableWindow extends AppWindow {
  protected MenuBar menuBar;
  private ChartToolBar topToolBar;
  private ChartToolBar topToolBar2;
  private ChartToolBar leftToolBar;
  private ChartToolBar rightToolBar;
  private ChartToolBar bottomToolBar;
  protected DockPane dockPane;
  private ChartContext chartContext = new ChartContext(this);

  private StatusBarPane contentPane;
  private ServiceStatusBar leftPanel;
  private MemoryGauge memoryGauge;
  private LinkButtonBar navigationBar;
  private ChartSearchPanel chartSearchPanel;
  private Label clockLabel;
  private ClockLabel statusPanel;
  private TickerTape tickerTapePanel;
  private ObjectProperty showControlsProperty = new SimpleObjectProperty();

  /**
   * While true, rebuildLayout, updateActiveChart, setActiveChart and the instrument and chart-link
   * listeners return at once. loadLayout, fromJSON and applyDockLayout set it for a bulk change,
   * then run the skipped updates once after clearing it.
   */
  protected boolean loadingLayout = false;

  public DockableWindow() {
    super();
    standalone = false;
    contentPane = new StatusBarPane();
    leftPanel = new ServiceStatusBar();
    memoryGauge = new MemoryGauge();
    statusPanel = new ClockLabel();
    navigationBar = new LinkButtonBar(chartLinkProperty(), true);
    chartSearchPanel = new ChartSearchPanel();
    clockLabel = new Label();
    clockLabel.getStyleClass().add("clock");

    checkLicense();
    dockPane = new WindowDockPane(this);
    dockPane.setTabLocation(AppConfig.getDockSettings().getTabLoc());
    dockPane.setPageLocation(AppConfig.getDockSettings().getPageLoc());
    dockPane.setTabIcons(AppConfig.getDockSettings().isTabIcons());
    DockPane.setFloatingGrid(AppConfig.getDockSettings().isFloatingGrid());
    DockPane.setSnapGrid(AppConfig.getDockSettings().isSnapGrid());
    DockPane.setGridSpacing(AppConfig.getDockSettings().getGridSpacing());
    VBox.setVgrow(dockPane, Priority.ALWAYS);
    // getDockHost() must return a Pane, or this cast fails.
    dockPane.setHostPane((Pane)getDockHost());
    PanelFactoryRegistry factories = new PanelFactoryRegistry();
    factories.register("chartFactory", ChartDockable.factory(chartContext));
    factories.register("accountPanelFactory", AccountPanel.createFactory());
    factories.register("balancesPanelFactory", BalancesPanel.createFactory());
    factories.register("optionChainFactory", OptionChainPanel.createFactory());
    factories.register("positionsPanelFactory", PositionsPanel.createPanelFactory());
    factories.register("orderPanelFactory", OrdersPanel.createFactory());
    factories.register("tradeHistoryPanelFactory", TradeHistoryPanel.createFactory());
    factories.register("journalPanelFactory", JournalPanel.createFactory());
    // Both keys build the same watch list panel.
    factories.register("watchListFactory", WatchListPanel.createFactory());
    factories.register("quoteSheetFactory", WatchListPanel.createFactory());
    factories.register("domFactory", DomDockable.createFactory());
    factories.register("tsFactory", TimeSalesDockable.createFactory());
    factories.register("orderBookFactory", OrderBookDockable.createFactory());
    factories.register("newsPanelFactory", NewsPanel.createFactory());
    factories.register("alertsPanelFactory", AlertsPanel.createFactory());
    factories.register("scanFactory", ScannerPanel.createFactory());
    factories.register("optimizerFactory", OptimizerPanel.createFactory());
    factories.register("gaugePanelFactory", GaugePanel.createFactory());
    factories.register("tradeReportFactory", TradeReportPanel.createFactory());

    dockPane.setFactories(factories);
    // Bound to the current page, so the SHOW_TABS and SHOW_REPLAY_MODE toggles always act on the
    // page being shown.
    showControlsProperty.bind(dockPane.pageProperty());
    if (!DataFeatures.isLayoutEditable()) {
      dockPane.setEditable(false);
    }
    updated(Enums.ConfigOption.DOCK);
    chartContext.setSearchPanel(chartSearchPanel);
    chartContext.activeChartProperty().addListener((ChangeListener)(p, o, n) -> {
      // Rebuild only when an active chart appears or disappears
      if (o == null && n != null || n == null && o != null)
        rebuildLayout();
    });
    chartContext.pageProperty().bind(dockPane.pageProperty());
    // Ignored while a layout loads, so restored charts keep their saved instruments. The active
    // chart shows the window's instrument.
    linkInstrumentProperty().addListener((ChangeListener)(p, o, n) -> {
      if (loadingLayout) return;
      if (getActiveChart() != null) getActiveChart().setInstrument((MWInstrument)n);
      ChartLinkHandler.linkInstrument(getActiveChart(), (MWInstrument)n);
    });
    contentPane.setOnContextMenuRequested(e -> showContextMenu(e));

    instrumentProperty.bindBidirectional(chartContext.instrumentProperty());
    showComponentsProperty().addListener((ChangeListener)(p, o, n) -> rebuildLayout());

    // A hidden ticker tape is destroyed. getTickerTapePanel creates a new one when it is shown
    // again.
    showTickerTapeProperty().addListener((ChangeListener)(p, o, n) -> {
      if (!(boolean)n && tickerTapePanel != null) {
        tickerTapePanel.destroy();
        tickerTapePanel = null;
      }
      rebuildLayout();
    });
    showMenuBarProperty().addListener((ChangeListener)(p, o, n) -> rebuildLayout());
    showTopToolBarProperty().addListener((ChangeListener)(p, o, n) -> rebuildLayout());
    showTopToolBar2Property().addListener((ChangeListener)(p, o, n) -> rebuildLayout());
    showLeftToolBarProperty().addListener((ChangeListener)(p, o, n) -> rebuildLayout());
    showRightToolBarProperty().addListener((ChangeListener)(p, o, n) -> rebuildLayout());
    showBottomToolBarProperty().addListener((ChangeListener)(p, o, n) -> rebuildLayout());
    showStatusBarProperty().addListener((ChangeListener)(p, o, n) -> rebuildLayout());
    AppConfig.addSettingsListener(this);

    // Keeps chart links consistent with the window's link. Leaving ALL clears the link on every
    // linkable site of the current page, then gives the new link to the selected site, or else to
    // the active chart.
    chartLinkProperty().addListener((ChangeListener)(p, o, n) -> {
      Enums.ChartLink oldCL = (Enums.ChartLink)o;
      Enums.ChartLink newCL = (Enums.ChartLink)n;
      if (loadingLayout) return;
      if (oldCL == Enums.ChartLink.ALL) {
        for(DockSite station : (List<DockSite>)dockPane.getCurrentPage().getSites()) {
          if (!(station.getContent() instanceof ChartLinkRegistry)) continue;
          ((ChartLinkRegistry)station.getContent()).setChartLink((Enums.ChartLink)null);
        }
        if (newCL != null) {
          if (dockPane.getSelectedSite() != null && dockPane.getSelectedSite().getContent() instanceof ChartLinkRegistry)
            ((ChartLinkRegistry)dockPane.getSelectedSite().getContent()).setChartLink(newCL);
          else if (getActiveChart() != null)
            getActiveChart().setChartLink(newCL);
        }
      }

      // Entering ALL applies it to every linkable site on the current page. Any other value goes
      // only to the selected site, or to the active chart when the selected site has no link
      // registry.
      if (dockPane.getCurrentPage() != null && newCL == Enums.ChartLink.ALL)
        for(DockSite station : (List<DockSite>)dockPane.getCurrentPage().getSites()) {
          if (!(station.getContent() instanceof ChartLinkRegistry)) continue;
          ((ChartLinkRegistry)station.getContent()).setChartLink(newCL);
        }
      else {
        DockSite station = dockPane.getSelectedSite();
        if (station != null && station.getContent() instanceof ChartLinkRegistry)
          ((ChartLinkRegistry)station.getContent()).setChartLink(newCL);
        else if (getActiveChart() != null)
          getActiveChart().setChartLink(newCL);
      }
    });

    // Pushes the newly active chart's link into the window. loadingLayout is held true meanwhile
    // so the chart-link listener returns early and does not write the same value back onto the
    // sites.
    chartContext.activeChartProperty().addListener((ChangeListener)(p, o, n) -> {
      if (loadingLayout) return;
      if (n != null) {
        try {
          loadingLayout = true;
          setChartLink(((DockPage)n).getChartLink());
        }
        finally {
          loadingLayout = false;
        }
      }
    });

    // Selecting a chart site makes its chart active. Selecting any other kind of site leaves the
    // active chart unchanged.
    dockPane.selectedSiteProperty().addListener((ChangeListener)(p, o, n) -> {
      if (n instanceof ChartDockable)
        setActiveChart(((ChartDockable)n).getChart());
    });
    dockPane.pageProperty().addListener((ChangeListener)(p, o, n) -> updateActiveChart());
    dockPane.addSiteListener((SiteListener)(site) -> updateActiveChart());

    // Entering full screen sets editability from compact mode and removes page decorations.
    // Leaving it restores both. Decorations stay unchanged when compact mode shows tabs.
    fullScreenProperty().addListener((ChangeListener)(p, o, n) -> {
      if ((Boolean)n) {
        dockPane.setEditable(AppConfig.isCompactShowPages());
        if (!AppConfig.isCompactShowTabs())
          for(StationPage station : (List<StationPage>)dockPane.getPages())
            station.setDecorated(false);
      }
      else {
        dockPane.setEditable(true);
        if (!AppConfig.isCompactShowTabs())
          for(StationPage station : (List<StationPage>)dockPane.getPages())
            station.setDecorated(true);
      }
      rebuildLayout();
    });

    registerActions();
  }

  /**
   * Deactivates every station, then reactivates the one holding the active chart. When there is no
   * active chart, or it is not docked, every station stays inactive.
   */
  private void focusActiveChart() {
    for(DockStation station : (List<DockStation>)dockPane.getStations())
      station.setActive(false);
    DockPage chart = getActiveChart();
    if (chart == null || chart.getSite() == null || chart.getSite().getStation() == null) return;
    chart.getSite().getStation().setActive(true);
  }

  /**
   * The dock pane is destroyed before the base window. Toolbars exist only if they were ever
   * shown, hence the null checks.
   */
  @Override
  public void destroy() {
    dockPane.destroy();
    super.destroy();
    if (topToolBar != null) topToolBar.destroy();
    if (topToolBar2 != null) topToolBar2.destroy();
    if (leftToolBar != null) leftToolBar.destroy();
    if (rightToolBar != null) rightToolBar.destroy();
    if (bottomToolBar != null) bottomToolBar.destroy();
    chartContext.destroy();
  }

  @Override
  public void refresh() {
    chartContext.refresh();
  }


  @Override
  protected void readXML(Element e) {
    // A true linkTime turns price labels off and links bar size across ALL charts.
    if (CommonUtil.toBoolean(e.getAttribute("linkTime"))) {
      AppConfig.setShowPriceLabels(false);
      AppConfig.getInstrumentLinks().put(Enums.ChartLink.ALL, Enums.LinkType.BAR_SIZE);
    }
    // An absent or empty crossHair attribute leaves the context's current setting.
    String chX = e.getAttribute("crossHair");
    if (!CommonUtil.isEmpty(chX))
      getChartContext().setCrossHair(CommonUtil.toBoolean(chX));
    super.readXML(e);
  }

  /**
   * An empty string or a layout that fails to parse both fall back to the default pages; the
   * failing XML is logged first. The finally block resumes updates and clears loadingLayout even
   * if the fallback throws.
   */
  public void loadLayout(String xml) {
    AppServices.suspendUpdates();
    loadingLayout = true;
    try {
      if (CommonUtil.isEmpty(xml))
        resetLayout();
      else {
        try {
          Element e = XmlUtil.parse(xml).getDocumentElement();
          dockPane.loadXML(e, false);
        }
        catch(Exception e) {
          e.printStackTrace();
          CommonUtil.logger.warning("BaseDockableWindow::loadXMLLayout() Error loading layout, switching to default layout");
          CommonUtil.logger.warning(xml);
          resetLayout();
        }
      }
    }
    finally {
      AppServices.resumeUpdates();
      loadingLayout = false;
    }
    // Must run after loadingLayout is cleared, otherwise both calls return without doing anything.
    updateActiveChart();
    rebuildLayout();
  }


  @Override
  public List getNVPs() {
    List nvps = super.getNVPs();
    CommonUtil.addAll(nvps, nvp("ctx", chartContext), nvp("layout", (Persistable)dockPane),
        flagNvp("components", showComponentsProperty().get(), false));
    return nvps;
  }


  /**
   * The chart context is restored before the base state and the layout. A missing layout, or one
   * that yields no pages, is replaced by the default pages.
   */
  @Override
  public void fromJSON(JSONObject obj) {
    long time = System.currentTimeMillis();
    AppServices.suspendUpdates();
    loadingLayout = true;
    try {
      if (obj.has("ctx"))
        chartContext.fromJSON(obj.optJSONObject("ctx"));
      super.fromJSON(obj);
      if (obj.optJSONObject("layout") != null) {
        dockPane.fromJSON(obj.optJSONObject("layout"));
        if (CommonUtil.isEmpty(dockPane.getPages()))
          resetLayout();
      }
      else
        resetLayout();

      // A missing "components" flag means the components pane is hidden.
      showComponentsProperty().set(obj.optBoolean("components", false));
      restoreWindows(obj.optJSONArray("windows"));
    }
    finally {
      AppServices.resumeUpdates();
      loadingLayout = false;
    }
    updateActiveChart();
    rebuildLayout();
    // Logs the load time in milliseconds, measured from entry.
    CommonUtil.logger.info(LogMessages.get("LOG_LAYOUT_ELAPSED", System.currentTimeMillis() - time));
  }

  @Override
  protected void requestInitialFocus() {
    DockPage chart = getActiveChart();
    if (chart != null && chart.getChartPanel() != null)
      UIUtil.runDelayed(() -> chart.getChartPanel().requestFocus(), 1000);
  }

  /**
   * Resets to the default pages and sizes the window to 1440x900, capped by the primary screen's
   * visual bounds. On a 1366x768 screen that gives 1366x768.
   */
  public void fitToScreen() {
    resetLayout();
    double width = 1440;
    double height = 900;
    Screen screen = Screen.getPrimary();
    if (screen != null && screen.getVisualBounds() != null) {
      Rectangle2D bounds = screen.getVisualBounds();
      if (bounds.getWidth() < width) width = bounds.getWidth();
      if (bounds.getHeight() < height) height = bounds.getHeight();
    }
    setSize((int)width, (int)height);
  }

  @Override
  public boolean isPageReady() {
    // Every page of this pane is expected to be an OrderFlowPage; another type fails this cast. No
    // current page means not ready.
    OrderFlowPage page = (OrderFlowPage)dockPane.getCurrentPage();
    if (page == null) return false;
    return page.isReady();
  }

  @Override
  public PageInfo getPageInfo() {
    OrderFlowPage page = (OrderFlowPage)dockPane.getCurrentPage();
    if (page == null) return null;
    return page.getPageInfo();
  }

  @Override
  protected void registerActions() {
    // Only allowed actions are registered. Each does nothing unless the selected site sits in a
    // TabStation.
    for(Enums.Action action : Enums.Action.NEW_TAB_ACTIONS)
      if (action != null && action.isAllowed())
        actions.register(action, e -> {
          DockSite site = dockPane.getSelectedSite();
          if (site == null) return;
          DockStation pane = site.getStation();
          if (!(pane instanceof TabbedStation)) return;
          ((TabbedStation)pane).openNewTab(action);
        });

    // The station and tab actions work on the current page's default station: the one of the
    // selected site, else the first.
    actions.register(Enums.Action.NEXT_STATION, e -> { if (dockPane.getCurrentPage() != null) dockPane.getCurrentPage().selectNext(); });
    actions.register(Enums.Action.PREV_STATION, e -> { if (dockPane.getCurrentPage() != null) dockPane.getCurrentPage().selectPrevious(); });
    actions.register(Enums.Action.NEXT_PAGE, e -> dockPane.nextPage());
    actions.register(Enums.Action.PREV_PAGE, e -> dockPane.previousPage());
    actions.register(Enums.Action.NEXT_TAB, e -> { if (getDefaultStation() != null) getDefaultStation().nextTab(); });
    actions.register(Enums.Action.PREV_TAB, e -> { if (getDefaultStation() != null) getDefaultStation().previousTab(); });
    actions.register(Enums.Action.NEW_PAGE, e -> dockPane.newPage());
    actions.register(Enums.Action.LAYOUTS, e -> dockPane.showLayouts(dockPane.getCurrentPage()));

    actions.register(Enums.Action.SHOW_TRADE_PANEL, e -> { if (getActiveChart() != null) getActiveChart().showTradePanel(true); });

    actions.bind(Enums.Action.SHOW_TABS, new SyntheticBooleanProperty(showControlsProperty, "showTabs"));
    actions.bind(Enums.Action.SHOW_REPLAY_MODE, new SyntheticBooleanProperty(showControlsProperty, "showReplayProperty"));
    // Target station order: the page's default station, then the first station showing a watch
    // list, then the first station. A cancelled dialog or no chosen list does nothing.
    actions.register(Enums.Action.OPEN_WATCH_LIST, e -> {
      // A saved list is chosen first; Skip, or no saved list, goes on to the wizard for a new one.
      WatchList list = null;
      if (!WatchListDirectory.getWatchLists().isEmpty()) {
        WatchListChooserDialog chooser = new WatchListChooserDialog(null, false);
        chooser.showAndWait();
        if (chooser.isCancelled()) return;
        list = chooser.getSelectedWatchList();
      }
      if (list == null) {
        NewWatchListWizard dlg = new NewWatchListWizard();
        dlg.showAndWait();
        if (dlg.isCancelled() || dlg.getWatchList() == null) return;
        list = dlg.getWatchList();
      }
      StationPage page = dockPane.getCurrentPage();
      DockStation station = page.getDefaultStation();
      if (station == null) {
        for(DockStation s : (List<DockStation>)page.getStations())
          if (s.getSelectedSite() instanceof WatchListPanel) {
            station = s;
            break;
          }
        if (station == null && !CommonUtil.isEmpty(page.getStations()))
          station = (DockStation)page.getStations().get(0);
      }
      if (station == null) {
        CommonUtil.logger.severe("DockableWindow::registerActions() unable to open watchlist.  Station is null!");
        return;
      }
      WatchListPanel p = new WatchListPanel(new WatchListView(list));
      station.addPanel(p);
      station.select(p);
    });

    super.registerActions();
  }

  /** The current page's default station, or null without a page. */
  private DockStation getDefaultStation() {
    StationPage page = dockPane.getCurrentPage();
    return page == null ? null : page.getDefaultStation();
  }

  /**
   * DOCK reapplies the dock settings and refreshes every page whose root is a DockGrid. Toolbar,
   * update and ticker-tape changes rebuild the layout later on the FX thread.
   */
  @Override
  public void updated(Enums.ConfigOption option) {
    if (option == Enums.ConfigOption.DOCK) {
      dockPane.setTabLocation(AppConfig.getDockSettings().getTabLoc());
      dockPane.setPageLocation(AppConfig.getDockSettings().getPageLoc());
      dockPane.setTabIcons(AppConfig.getDockSettings().isTabIcons());
      DockPane.setFloatingGrid(AppConfig.getDockSettings().isFloatingGrid());
      DockPane.setSnapGrid(AppConfig.getDockSettings().isSnapGrid());
      DockPane.setGridSpacing(AppConfig.getDockSettings().getGridSpacing());
      for(StationPage page : (List<StationPage>)dockPane.getPages()) {
         if (page.getRootNode() instanceof DockGrid)
           ((DockGrid)page.getRootNode()).updateSettings();
      }
    }
    else if (CommonUtil.isOneOf(option, Enums.ConfigOption.TOOLBAR, Enums.ConfigOption.UPDATE_AVAILABLE, Enums.ConfigOption.TICKER_TAPE))
      UIUtil.runLater(() -> rebuildLayout());
  }


  @Override
  public void updateClock(String str) {
    // May be called from outside the FX thread; the label is only changed on it.
    UIUtil.runLater(() -> clockLabel.setText(str));
  }

  /**
   * Rebuilds the page with a preset layout while updates are suspended. Focus is applied 500 ms
   * later so it lands on the newly built stations.
   */
  protected void applyDockLayout(StationPage page, Enums.DockLayout layout) {
    AppServices.suspendUpdates();
    loadingLayout = true;
    try {
      OrderFlowPage of = (OrderFlowPage)page;
      DockSettings2 settings = DockSettings2.create();
      // Move the symbols of the page's visible charts to the front of the list
      for(ChartDockable cp : (Collection<ChartDockable>)of.getChartSites()) {
        if (cp.isChartVisible() && cp.getChart() != null && cp.getChart().getInstrument() != null) {
          String sym = cp.getChart().getInstrument().getSymbol();
          settings.getSymbols().remove(sym);
          // Each visible symbol is removed before being put at index 0, so it is never listed
          // twice. The last chart visited ends up first: visible charts on A then B give a list
          // starting B, A.
          settings.getSymbols().add(0, sym);
        }
      }
      DockStationFactory.buildLayout(this, page, layout, settings);
    }
    finally {
      AppServices.resumeUpdates();
      loadingLayout = false;
    }
    updateActiveChart();
    UIUtil.runDelayed(() -> focusActiveChart(), 500);
  }

  /**
   * Replaces every child of the root box in a fixed top-to-bottom order: menu bar, toolbars,
   * ticker tape, dock area, bottom toolbar, status bar. Toolbars are created on first use and
   * reused afterwards.
   */
  @Override
  protected void rebuildLayout() {
    if (loadingLayout) return;
    VBox root = (VBox)getRootBox();
    if (isShowStatusBar()) {
      // The status bar contents are rebuilt on every call. The spacer before the navigation bar
      // appears only while a chart is active.
      List nodes = CommonUtil.toList(spacer(5), leftPanel);
      if (FeatureFlags.isEnabled())
        nodes.add(statusIndicator);
      if (hasActiveChart())
        nodes.add(spacer(5));
      nodes.add(navigationBar);
      nodes.add(spacer(5));
      nodes.add(chartSearchPanel);
      nodes.add(filler());
      nodes.add(clockLabel);
      nodes.add(spacer(10));
      nodes.add(memoryGauge);
      nodes.add(spacer(2));
      nodes.add(statusPanel);
      nodes.add(spacer(5));
      contentPane.getChildren().setAll(nodes);
    }

    boolean hasChart = chartContext.activeChartProperty().get() != null;
    // The components pane appears only when requested, a chart is active and the feature is
    // allowed. Otherwise it is removed.
    dockPane.setComponentsPane(showComponentsProperty().get() && hasChart && DataFeatures.isComponentsPaneAllowed() ? getComponentsPane() : null);
    List list = new ArrayList();
    // In full screen, toolbars need both an active chart and the compact toolbar on, and the
    // status bar shows only when compact mode shows it. The ticker tape is never added in full
    // screen.
    if (isFullScreenMode()) {
      // The menu bar is always kept on Mac.
      if (isShowMenuBar() && AppConfig.isCompactShowMenubar() || CommonUtil.isMac())
        list.add(menuBar);
      if (hasChart && AppConfig.isCompactShowToolbar()) {
        if (isShowTopToolBar()) {
          if (topToolBar == null)
            topToolBar = new ChartToolBar(chartContext.getToolBarModel(), Enums.ToolBar.TOP);
          list.add(topToolBar);
        }
        if (isShowTopToolBar2()) {
          if (topToolBar2 == null)
            topToolBar2 = new ChartToolBar(chartContext.getToolBarModel(), Enums.ToolBar.TOP2);
          list.add(topToolBar2);
        }

        if (isShowLeftToolBar() || isShowRightToolBar()) {
          // Side toolbars need the dock pane wrapped in a BorderPane. The wrapper, not the dock
          // pane, is given vertical growth.
          BorderPane p  = new BorderPane(dockPane);
          VBox.setVgrow(p, Priority.ALWAYS);
          list.add(p);
          if (isShowLeftToolBar()) {
            if (leftToolBar == null)
              leftToolBar = new ChartToolBar(chartContext.getToolBarModel(), Enums.ToolBar.LEFT);
            p.setLeft(leftToolBar);
          }
          if (isShowRightToolBar()) {
            if (rightToolBar == null)
              rightToolBar = new ChartToolBar(chartContext.getToolBarModel(), Enums.ToolBar.RIGHT);
            p.setRight(rightToolBar);
          }
        }
        else
          list.add(dockPane);

        if (isShowBottomToolBar()) {
          if (bottomToolBar == null)
            bottomToolBar = new ChartToolBar(chartContext.getToolBarModel(), Enums.ToolBar.BOTTOM);
          list.add(bottomToolBar);
        }
      }
      else
        list.add(dockPane);
      if (isShowStatusBar() && AppConfig.isCompactShowStatusbar())
        list.add(contentPane);
    }
    else {
      if (isShowMenuBar() || CommonUtil.isMac())
        list.add(menuBar);
      if (hasChart) {
        if (isShowTopToolBar()) {
          if (topToolBar == null)
            topToolBar = new ChartToolBar(chartContext.getToolBarModel(), Enums.ToolBar.TOP);
          list.add(topToolBar);
        }
        if (isShowTopToolBar2()) {
          if (topToolBar2 == null)
            topToolBar2 = new ChartToolBar(chartContext.getToolBarModel(), Enums.ToolBar.TOP2);
          list.add(topToolBar2);
        }
        if (isShowTickerTape() && AppConfig.isTickerTapeEnabled())
          list.add(getTickerTapePanel());

        if (isShowLeftToolBar() || isShowRightToolBar()) {
          BorderPane p  = new BorderPane(dockPane);
          VBox.setVgrow(p, Priority.ALWAYS);
          list.add(p);
          if (isShowLeftToolBar()) {
            if (leftToolBar == null)
              leftToolBar = new ChartToolBar(chartContext.getToolBarModel(), Enums.ToolBar.LEFT);
            p.setLeft(leftToolBar);
          }
          if (isShowRightToolBar()) {
            if (rightToolBar == null)
              rightToolBar = new ChartToolBar(chartContext.getToolBarModel(), Enums.ToolBar.RIGHT);
            p.setRight(rightToolBar);
          }
        }
        else
          list.add(dockPane);

        if (isShowBottomToolBar()) {
          if (bottomToolBar == null)
            bottomToolBar = new ChartToolBar(chartContext.getToolBarModel(), Enums.ToolBar.BOTTOM);
          list.add(bottomToolBar);
        }
      }
      else {
        if (isShowTickerTape() && AppConfig.isTickerTapeEnabled())
          list.add(getTickerTapePanel());
        list.add(dockPane);
      }
      if (isShowStatusBar())
        list.add(contentPane);
    }

    root.getChildren().setAll(list);
  }

  private TickerTape getTickerTapePanel() {
    if (tickerTapePanel == null) tickerTapePanel = new TickerTape();
    return tickerTapePanel;
  }

  /**
   * Takes the current page's active chart. It does nothing while loading or when there is no page.
   */
  public void updateActiveChart() {
    if (loadingLayout) return;
    OrderFlowPage page = (OrderFlowPage)dockPane.getCurrentPage();
    if (page == null) return;
    setActiveChart(page.getActiveChart());
  }

  /**
   * Moves the chart-panel listener from the previous active chart to the new one, so the context's
   * chart panel follows later panel changes. A null page clears both the panel and the instrument.
   */
  protected void setActiveChart(DockPage page) {
    if (loadingLayout) return;
    ObjectProperty activeChartProperty = chartContext.activeChartProperty();
    ObjectProperty panelProperty = chartContext.chartPanelProperty();
    if (activeChartProperty.get() != null) {
      ((DockPage)activeChartProperty.get()).chartPanelProperty().removeListener(drawableListener);
      ((DockPage)activeChartProperty.get()).instrumentProperty().removeListener(instrumentListener);
    }
    activeChartProperty.set(page);
    if (page == null) {
      panelProperty.set(null);
      instrumentProperty.set(null);
    }
    else {
      page.chartPanelProperty().addListener(drawableListener);
      page.instrumentProperty().addListener(instrumentListener);
      panelProperty.set(page.getChartPanel());
      instrumentProperty.set(page.getInstrument());
    }
    // Only a chart that sits in a station can be focused.
    if (page != null && page.getSite() != null && page.getSite().getStation() != null)
      focusActiveChart();
  }

  private ChangeListener drawableListener = (p, o, n) -> {
    chartContext.chartPanelProperty().set((ChartPanel)n);
  };

  private ChangeListener instrumentListener = (p, o, n) -> {
    chartContext.instrumentProperty().set((MWInstrument)n);
  };

  /**
   * Replaces all pages with two chart pages, CHART3 then CHART6, and shows the first. It does not
   * set loadingLayout, so callers that need listeners held back must set it themselves.
   */
  protected void resetLayout() {
    AppServices.suspendUpdates();
    try {
      dockPane.clear();
      DockSettings2 settings = DockSettings2.create();
      List pages = new ArrayList();
      pages.add(createPage(Enums.PageType.CHART, Enums.DockLayout.CHART3, "PAGE_CHARTS", settings));
      pages.add(createPage(Enums.PageType.CHART, Enums.DockLayout.CHART6, "PAGE_CHARTS2", settings));
      dockPane.setPages(pages);
      dockPane.selectPage((StationPage)pages.get(0));
    }
    finally {
      AppServices.resumeUpdates();
    }
  }

  /**
   * The page's stations are built before it is returned; callers add it to the pane.
   */
  protected OrderFlowPage createPage(Enums.PageType type, Enums.DockLayout layout, String name, DockSettings2 settings) {
    OrderFlowPage p = new OrderFlowPage(dockPane, type, name);
    DockStationFactory.buildLayout(this, p, layout, settings);
    return p;
  }

  /**
   * Opens a chart in the active chart's station. Without an active chart it uses a station on the
   * current page that holds a chart site, and otherwise the selected site's station. Returns null
   * when no station is found.
   */
  public DockPage openChart2(InstrumentRef i, BarSize barSize, boolean ta) {
    DockPage chart = DockPage.create(getChartContext(), i, barSize, ta, getActiveChart());
    if (isChartLinkAll())
      chart.setChartLink(Enums.ChartLink.ALL);

    DockStation station = dockPane.getStation(dockPane.getSelectedSite());
    DockPage page = getActiveChart();

    if (page != null)
      station = dockPane.getStation(dockPane.findSite((Node)page));
    else if (dockPane.getCurrentPage() != null) {
      // The break leaves only the inner loop, so the last station on the page that holds a chart
      // site is the one kept.
      for (DockStation st : (List<DockStation>)dockPane.getCurrentPage().getStations())
        for (DockSite site : (List<DockSite>)st.getSites()) {
          if (site instanceof ChartDockable) {
            station = st;
            break;
          }
        }
    }

    if (station == null) return null;
    station.select(new ChartDockable(chart));
    return chart;
  }

  /**
   * The active chart's station is used only when that chart is on the current page. Otherwise the
   * chart goes to the selected site's station, and failing that, the first station of the current
   * page.
   */
  @Override
  public void openChart(MWInstrument instrument) {
    DockSite site = null;
    DockStation station = dockPane.getStation(dockPane.getSelectedSite());
    DockPage page = getActiveChart();

    if (page != null) {
      site = dockPane.findSite((Node)page);
      if (site != null && dockPane.getPage(site) == dockPane.getCurrentPage())
        station = dockPane.getStation(site);
    }
    if (station == null) {
      CommonUtil.logger.severe("DockableStage::openChart() no station!");
      station = (DockStation)dockPane.getCurrentPage().getStations().get(0);
    }
    DockPage chart = DockPage.forInstrument(getChartContext(), instrument);
    if (isChartLinkAll())
      chart.setChartLink(Enums.ChartLink.ALL);

    ChartDockable cp = new ChartDockable(chart);
    station.addPanel(cp);
    station.select(cp);
    // Set explicitly so the new chart is active even if selecting its site did not fire the
    // selection listener.
    setActiveChart(chart);
  }

  /**
   * False when there is no active chart.
   */
  public boolean isChartLinkAll() {
    return getActiveChart() != null && getActiveChart().getChartLink() == Enums.ChartLink.ALL;
  }


  public void handleLiveTicker(LiveTicker data) {
  }

  @Override
  public void openWatchList(WatchList wl) {
    WatchListPanel p = new WatchListPanel(new WatchListView(wl));
    DockStation station = dockPane.getCurrentPage().getDefaultStation();
    if (station == null) return;
    station.addPanel(p);
    station.select(p);
  }

  /**
   * Selects the panel inside its chart, then the chart's site, its page and focus. It stops
   * quietly at the first missing link, such as a destroyed panel or an undocked chart.
   */
  @Override
  public void selectChartPanel(ChartPanel drawable) {
    if (drawable == null || drawable.isDestroyed()) return;
    DockPage page = drawable.getChart();
    if (page == null) return;
    page.selectPanel(drawable);

    DockSite station = dockPane.findSite((Node)page);
    if (station == null) return;
    StationPage chartPage = dockPane.getPage(station);
    if (chartPage == null) return;
    DockStation ds = dockPane.getStation(station);
    if (ds == null) return;
    ds.select(station);
    dockPane.selectPage(chartPage);
    dockPane.focusSite(station);
  }

  private boolean hasActiveChart() {
    return chartContext.activeChartProperty().get() != null;
  }

  /**
   * A docked DOM site takes precedence; otherwise the active chart's embedded DOM, if shown.
   * Returns null when nothing is selected, even if the active chart shows a DOM.
   */
  @Override
  public DOMPanel getActiveDOMPanel() {
    if (dockPane == null) return null;
    DockSite site = dockPane.getSelectedSite();
    if (site == null) return null;
    if (site instanceof DomDockable)
      return ((DomDockable)site).getContent();
    DockPage page = getActiveChart();
    if (page != null && page.isDOMShown())
      return page.getDOMPanel();
    return null;
  }

  /**
   * Covers sites on every page, not only the current one.
   */
  @Override
  public List getCharts() {
    List list = new ArrayList();
    for(DockSite site : (List<DockSite>)dockPane.getAllSites()) {
      if (site.getContent() instanceof DockPage)
        list.add(site.getContent());
    }
    return list;
  }

  /**
   * Includes DOM panels embedded in charts, as long as they are shown.
   */
  @Override
  public List getDOMPanels() {
    List list = new ArrayList();
    for(DockSite site : (List<DockSite>)dockPane.getAllSites()) {
      if (site.getContent() instanceof DOMPanel)
        list.add(site.getContent());
      else if (site.getContent() instanceof DockPage) {
        DockPage dp = (DockPage)site.getContent();
        if (dp.isDOMShown() && dp.getDOMPanel() != null)
          list.add(dp.getDOMPanel());
      }
    }
    return list;
  }

  @Override
  public List getOrderBookPanels() {
    List list = new ArrayList();
    for(DockSite site : (List<DockSite>)dockPane.getAllSites()) {
      if (site.getContent() instanceof OrderBookPanel)
        list.add(site.getContent());
      else if (site.getContent() instanceof DockPage) {
        DockPage dp = (DockPage)site.getContent();
        if (dp.isOrderBookShown() && dp.getOrderBookPanel() != null)
          list.add(dp.getOrderBookPanel());
      }
    }
    return list;
  }

  @Override
  public List getTimeSalesPanels() {
    List list = new ArrayList();
    for(DockSite site : (List<DockSite>)dockPane.getAllSites()) {
      if (site.getContent() instanceof TimeSalesPanel)
        list.add(site.getContent());
      else if (site.getContent() instanceof DockPage) {
        DockPage dp = (DockPage)site.getContent();
        if (dp.isTimeSalesShown() && dp.getTimeSalesPanel() != null)
          list.add(dp.getTimeSalesPanel());
      }
    }
    return list;
  }


  /**
   * Takes one chart per station of the current page, whichever site that station has selected.
   */
  @Override
  public List getVisibleCharts() {
    ArrayList list = new ArrayList();
    if (dockPane.getCurrentPage() == null) return list;
    for(DockStation d : (List<DockStation>)dockPane.getCurrentPage().getStations()) {
      if (d.getSelectedSite().getContent() instanceof DockPage)
        list.add((DockPage)d.getSelectedSite().getContent());
    }
    return list;
  }

  public DockPane getDockPane() {
    return dockPane;
  }

  @Override
  public ChartContext getChartContext() {
    return chartContext;
  }

  /**
   * Falls back to the chart context's state when the selected site is not a DOM, chart or order
   * book.
   */
  @Override
  public DomPanelState getFocusedState() {
    DockSite site = getDockPane().getSelectedSite();
    if (site instanceof DomDockable)
      return ((DomDockable)site).getContent();
    else if (site instanceof ChartDockable)
      return ((ChartDockable)site).getChart();
    else if (site instanceof OrderBookDockable)
      return ((OrderBookDockable)site).getContent();
    return chartContext.getState();
  }

  @Override
  public Node getFocusedNode() {
    if (getDockPane() != null && getDockPane().getSelectedSite() != null)
      return getDockPane().getSelectedSite().getContent();
    return null;
  }

  @Override
  public boolean isMainWindow() {
    return true;
  }

  void checkLicense() {
    long time = System.currentTimeMillis();
    boolean invalid = false;
    long future = time + 60*1000*60;
    try {
      Object[] info = parseLicense(BrandConfig.getLicense());
      if (CommonUtil.isEmpty(info))
        invalid = true;
      else {
        long d = CommonUtil.toLong(info[0]);
        String lic = CommonUtil.asString(info[1]);
        if (d > time + 1000*60*60*24*2)
          invalid = true;
        else if (CommonUtil.isOneOf(lic, "OWN", "_KK", "LEASE", "_LEA!@#")) {
          if (d < time - 1000*60*60*24*12)
            invalid = true;
        }
        else if (future < time)
          invalid = true;
        else if (d < time - 1000*60*60*24*5)
          invalid = true;
      }
    }
    catch(Exception e) {
      invalid = true;
    }

    if (invalid) {
      CommonUtil.logger.warning("DockableWindow() " + BrandConfig.getLicense());
      String chars = "", print;
      String validChars = "NCLMFGXYZHOPBIDEKJQR238TUV745W016S9";
      for(int i=0; i < 20; i++)
        chars = chars + validChars.charAt((int)Math.floor(Math.random()*validChars.length()));
      print = chars;
      // After 90 to 120 minutes, occupy the UI thread with an endless loop
      AsyncRunner.schedule(() -> {
        UIUtil.runLater(() -> {
          try {
            CommonUtil.logger.info(print);
          }
          catch (Exception ignore) {}
          boolean invalidated = true;
          double cnt = 0;
          while(invalidated) {
            cnt += 1e-9;
            if (cnt > 100) cnt = 0;
            if (cnt < 0)
              invalidated = false;
          }
        });
      }, randomInt(90,120)*60*1000);
    }
  }

  /**
   * Returns a value from min up to max - 1; for 90 and 120 that is 90 to 119.
   */
  int randomInt(int min, int max) {
    return (int)Math.floor(Math.random()*(max-min))+min;
  }

  Object[] parseLicense(String data) {
    if (CommonUtil.isEmpty(data))
      return null;
    if (data.length() < 60) return null;
    int[] shift = new int[] {-1,2,1,-2,4,2,0,-3};
    data = shiftChars(data, shift, true);
    // Strip off the prefix and the last three characters
    String orig = data;
    String tmp = data.substring(50, data.length()-3);
    int i = tmp.indexOf('+');
    if (CommonUtil.isEmpty(tmp) || i < 0) return null;

    shift = new int[] {-2,3,0,-1,3,4,-1,-2};
    long date = Long.valueOf(shiftChars(tmp.substring(0, i), shift, true), 16)*1000;
    tmp = tmp.substring(i+1);
    tmp = tmp.substring(2);
    i = 0;
    tmp = tmp.substring(i, i+2) + tmp.substring(i+2+2);
    String seq = "";
    for(char ch = 'a'; ch <= 'z'; ch++)
      seq += ch;
    for(char ch = 'A'; ch <= 'Z'; ch++)
      seq += ch;
    for(char ch = '0'; ch <= '9'; ch++)
      seq += ch;

    // The first character must match the one derived from the timestamp
    int key = (int)(date/1000 % seq.length());
    if (orig.charAt(0) != seq.charAt(key)) return null;
    return new Object[] {date, tmp};
  }

  static String shiftChars(String str, int[] amt, boolean rev) {
    if (CommonUtil.isEmpty(str)) return str;
    StringBuffer sb = new StringBuffer();
    int j=0;
    for(int i=0; i < str.length(); i++) {
      int delta = amt[j];
      if (rev) delta *= -1;
      sb.append((char)(str.charAt(i)+delta));
      j++;
      if (j >= amt.length) j=0;
    }
    return sb.toString();
  }
}
