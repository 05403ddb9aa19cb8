/*
 * Window that hosts one TabbedStation of dockable panels. The constructor registers panel
 * factories under string keys, creates and initializes the station, places it in the centre of the
 * BorderPane content, registers new-tab actions, and keeps the window title and icon in step with
 * the selected tab. Saved state holds the station's JSON under "station"; fromJSON and readXML
 * restore the station before the base window's own state. Focus and DOM state queries are
 * forwarded to whichever tab is selected.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.common.ui.dock.PanelFactoryRegistry;
import com.melsanex.common.util.XmlUtil;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.ui.console.dock.AccountPanel;
import com.melsanex.platform.ui.console.dock.AlertsPanel;
import com.melsanex.platform.ui.console.dock.BalancesPanel;
import com.melsanex.platform.ui.console.dock.DomDockable;
import com.melsanex.platform.ui.console.dock.GaugePanel;
import com.melsanex.platform.ui.console.dock.JournalPanel;
import com.melsanex.platform.ui.console.dock.MarketDataPanel;
import com.melsanex.platform.ui.console.dock.NewsPanel;
import com.melsanex.platform.ui.console.dock.OptimizerPanel;
import com.melsanex.platform.ui.console.dock.OptionChainPanel;
import com.melsanex.platform.ui.console.dock.OrderBookDockable;
import com.melsanex.platform.ui.console.dock.OrdersPanel;
import com.melsanex.platform.ui.console.dock.PositionsPanel;
import com.melsanex.platform.ui.console.dock.ScannerPanel;
import com.melsanex.platform.ui.console.dock.TabbedStation;
import com.melsanex.platform.ui.console.dock.TimeSalesDockable;
import com.melsanex.platform.ui.console.dock.TradeHistoryPanel;
import com.melsanex.platform.ui.console.dock.TradeReportPanel;
import com.melsanex.platform.ui.console.dock.WatchListPanel;

import app.dom.DomPanelState;

import windows.AppWindow;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Window that hosts a single tabbed station of dockable panels.
 */
public class TabbedStationPanel extends AppWindow
{
  private TabbedStation station;

  public TabbedStationPanel()
  {
    PanelFactoryRegistry factories = new PanelFactoryRegistry();

    factories.register("accountPanelFactory", AccountPanel.createFactory());
    factories.register("balancesPanelFactory", BalancesPanel.createFactory());
    factories.register("optionChainFactory", OptionChainPanel.createFactory());
    factories.register("positionsPanelFactory", PositionsPanel.createPanelFactory());
    factories.register("orderPanelFactory", OrdersPanel.createFactory());
    factories.register("tradeHistoryPanelFactory", TradeHistoryPanel.createFactory());
    factories.register("journalPanelFactory", JournalPanel.createFactory());

    factories.register("watchListFactory", WatchListPanel.createFactory());
    // The same WatchListPanel factory is registered under both the watch list and quote sheet
    // keys.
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

    // The station must exist before factories are set, it is initialized, and addNewTabActions
    // registers actions that open tabs in it.
    station = new TabbedStation(Enums.Action.SINGLE_STATION_NEW_TAB_ACTIONS);
    station.setFactories(factories);

    station.initialize();

    ((BorderPane)getContentPane()).setCenter(station);

    addNewTabActions();

    // When no tab is selected the title becomes empty and the icon keeps its last value.
    station.selectedSiteProperty().addListener((ChangeListener)(array, oldValue, newValue) ->
    {
      updateTitle();
      if (newValue != null) setIcon(((DockItem)newValue).getIcon());
    });

    setDefaultSize(800, 400);
  }

  /**
   * Builds the window as usual, then adds the given panel as its first tab; null leaves the
   * station empty.
   */
  public TabbedStationPanel(DockItem po)
  {
    this();
    if (po != null) station.addPanel(po);
  }

  @Override
  protected Pane createContentPane()
  {
    // The constructor casts the content pane to BorderPane, which relies on this method.
    return new BorderPane();
  }

  @Override
  public Node getFocusedNode()
  {
    // Returns the selected tab's content, or null when there is no station or no selected tab.
    if (station != null && station.getSelectedSite() != null) {
      return station.getSelectedSite().getContent();
    }
    return null;
  }

  @Override
  public void destroy()
  {
    // The station is torn down before the base window.
    station.destroy();
    super.destroy();
  }

  @Override
  protected String getTypeName()
  {
    return "single_station";
  }

  @Override
  public List getNVPs()
  {
    List l = super.getNVPs();
    final List nvps = l;
    // Stored under the key "station", which fromJSON reads back.
    nvps.add(jsonNvp("station", station.toJSON()));
    return nvps;
  }

  @Override
  public void fromJSON(JSONObject obj)
  {
    // beginLoad and endLoad bracket the restore; endLoad sits in finally so it runs even if
    // restoring throws.
    AppServices.beginLoad();
    try
    {
      station.fromJSON(obj.optJSONObject("station"));
      super.fromJSON(obj);
    }
    finally
    {
      AppServices.endLoad();
    }
  }

  @Override
  protected void readXML(Element element)
  {
    Element node = XmlUtil.getChild("tabbed_station", element);
    // A missing tabbed_station element leaves the station as it is, and the base state is still
    // read.
    if (node != null) station.fromXML(node);
    super.readXML(element);
  }

  @Override
  public void updateTitle()
  {
    DockItem panel = station.getSelectedSite();
    // The selected tab is read now but the title is set later through runLater; no tab gives an
    // empty title.
    UIUtil.runLater(() -> setTitle(panel == null ? "" : panel.getTitle()));
  }

  @Override
  protected void addNewTabActions()
  {
    super.addNewTabActions();

    for (Enums.Action na : Enums.Action.NEW_TAB_ACTIONS)
    {
      // Null entries and actions that are not allowed are skipped; each remaining action opens a
      // new tab of its kind in this station.
      if (na == null || !na.isAllowed()) continue;
      actions.register(na, r -> station.openNewTab(na));
    }
  }

  @Override
  public DomPanelState getFocusedState()
  {
    // Returns state only when the selected tab is a DOM, market data or order book panel; for any
    // other tab, or none, it returns null.
    DockItem po = station.getSelectedSite();
    if (po instanceof DomDockable) return ((DomDockable)po).getContent();
    if (po instanceof MarketDataPanel) return ((MarketDataPanel)po).getDataSource();
    if (po instanceof OrderBookDockable) return ((OrderBookDockable)po).getContent();
    return null;
  }
}
