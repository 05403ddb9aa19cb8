/*
 * Builds the console's preset page layouts from split panes, grids and tabbed stations. Every
 * chart is made by one helper that takes the next symbol from the dock settings, so the order in
 * which the layout code creates charts decides which symbol each chart shows. Trading, account and
 * other panel groups are tabbed stations whose first panel is selected. The class is also a row
 * format source that gives alert history rows the format of their alert.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.ui.dock.DockGrid;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.common.ui.dock.DockStation;
import com.melsanex.common.ui.dock.StationPage;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Enums.DockLayout;
import com.melsanex.platform.databean.AlertHistory;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.RowFormat;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.ui.console.DockSettings2;
import com.melsanex.platform.ui.console.DockableWindow;

import app.dom.DOMPanel;
import app.dom.OrderBookPanel;
import app.dom.TimeSalesPanel;
import chart.DockPage;

import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableRow;

/**
 * Builds the stations of the console's preset page layouts: charts opened on the layout symbols in
 * turn, the trading panels and the panels of the page's kind. As the alerts panel's history source
 * it gives each history row the format of its alert.
 */
public class DockStationFactory implements RowFormatSource
{
  DockStationFactory(AlertsPanel panel)
  {
  }

  @Override
  public RowFormat getFormat(TableRow row)
  {
    Object obj = row.getItem();
    // Rows holding anything other than an alert history entry, or holding no item, get null.
    return obj instanceof AlertHistory ? ((AlertHistory)obj).getFormat() : null;
  }

  /** A station of n charts, the first one selected. */
  public static DockStation create(DockableWindow window, int n, DockSettings2 settings)
  {
    DockStation s = station();
    // Each chart takes the next settings symbol, so n charts use up n symbols in order.
    for (int i = 0; i < n; i++) s.addPanel(chart(window, settings));
    // With n of zero the station stays empty and nothing is selected.
    if (!s.getSites().isEmpty()) s.select(s.getSites().get(0));
    return s;
  }

  /** Lays the page out in the preset layout. */
  public static void buildLayout(DockableWindow window, StationPage page, DockLayout layout, DockSettings2 settings)
  {
    // Java evaluates arguments left to right, so charts take symbols in reading order; in CHART3
    // the left chart gets the first symbol, the top right chart the second and the bottom right
    // chart the third.
    Node root;
    switch (layout) {
      case CHART2:
        root = split(Orientation.HORIZONTAL, create(window, 1, settings), create(window, 1, settings));
        break;
      case CHART3:
        root = split(Orientation.HORIZONTAL, create(window, 1, settings),
            split(Orientation.VERTICAL, create(window, 1, settings), create(window, 1, settings)));
        break;
      case CHART6:
        // Three columns by two rows: six charts.
        root = grid(window, settings, 3, 2);
        break;
      case TSU_CHARTS:
        // Two columns by two rows: four charts.
        root = grid(window, settings, 2, 2);
        break;
      case CHART1_BOTTOM:
        root = split(Orientation.VERTICAL, create(window, 1, settings), trading());
        break;
      case CHART3_BOTTOM_RIGHT:
        root = split(Orientation.VERTICAL,
            split(Orientation.HORIZONTAL, create(window, 1, settings), create(window, 1, settings), create(window, 1, settings)),
            split(Orientation.HORIZONTAL, trading(), station(new AccountPanel(), new BalancesPanel())));
        break;
      case DIAMOND: {
        DockStation chart = create(window, 1, settings);
        // The single-chart station just built holds a ChartDockable at index 0; its instrument is
        // handed to the DOM, time and sales and order book panels, so all four open on one symbol.
        MWInstrument instr = ((ChartDockable)chart.getSites().get(0)).getChart().getInstrument();
        root = split(Orientation.HORIZONTAL, station(new DomDockable(new DOMPanel(instr))), chart,
            split(Orientation.VERTICAL, station(new TimeSalesDockable(new TimeSalesPanel(instr))), station(new OrderBookDockable(new OrderBookPanel(instr)))));
        break;
      }
      case ACCOUNT:
        root = split(Orientation.VERTICAL, station(new AccountPanel(), new BalancesPanel()),
            station(new OrdersPanel(), new PositionsPanel(), new TradeHistoryPanel(), new JournalPanel(), new AlertsPanel(),
                new TradeReportPanel(new app.strategy.report.TradeReportPanel())));
        break;
      case NEWS:
        root = split(Orientation.HORIZONTAL, station(new NewsPanel()), create(window, 1, settings));
        break;
      case OPTIMIZE:
        root = split(Orientation.VERTICAL, create(window, 1, settings), station(new OptimizerPanel()));
        break;
      case OPTION2A:
        root = split(Orientation.VERTICAL, station(new OptionChainPanel()), split(Orientation.HORIZONTAL, create(window, 1, settings), trading()));
        break;
      case SCAN2_CHART_BOTTOM:
        root = split(Orientation.VERTICAL, split(Orientation.HORIZONTAL, station(new ScannerPanel()), station(new ScannerPanel())), create(window, 1, settings));
        break;
      default:
        // Any layout not listed gets a single chart station.
        root = create(window, 1, settings);
    }
    page.setRootNode(root);
  }

  private static DockItem chart(DockableWindow window, DockSettings2 settings)
  {
    String symbol = settings.nextSymbol();
    // With no symbol left, the chart opens with a null instrument.
    MWInstrument instr = symbol == null ? null : MWInstrument.get(symbol, (String)null);
    return new ChartDockable(DockPage.forInstrument(window.getChartContext(), instr));
  }

  /** The orders and positions panels in one station. */
  private static DockStation trading()
  {
    return station(new OrdersPanel(), new PositionsPanel());
  }

  private static DockStation station(DockItem... items)
  {
    // initialize builds the context menu of new-tab actions before any panel is added.
    TabbedStation s = new TabbedStation(Enums.Action.NEW_TAB_ACTIONS);
    s.initialize();
    for (DockItem item : items) s.addPanel(item);
    // The first given panel becomes the selected tab; a station given no panels selects nothing.
    if (items.length > 0) s.select(items[0]);
    return s;
  }

  private static SplitPane split(Orientation o, Node... nodes)
  {
    // Nodes are placed in argument order, left to right or top to bottom depending on the
    // orientation.
    SplitPane sp = new SplitPane(nodes);
    sp.setOrientation(o);
    return sp;
  }

  private static DockGrid grid(DockableWindow window, DockSettings2 settings, int cols, int rows)
  {
    DockGrid grid = new DockGrid();
    // Row-major fill: the whole first row takes symbols left to right before the next row starts.
    for (int r = 0; r < rows; r++)
      for (int c = 0; c < cols; c++) grid.add(create(window, 1, settings), c, r);
    // Called once, after every cell is filled.
    grid.updateSettings();
    return grid;
  }
}
