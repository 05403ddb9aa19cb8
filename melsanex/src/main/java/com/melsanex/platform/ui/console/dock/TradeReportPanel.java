/*
 * Hosts the strategy trade report view as a dock item, registers itself with the view's refresh
 * listeners and builds its title from the view's selected account and instrument. Pop-out rebuilds
 * a copy through TradeReportFactory JSON.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.dock.DockFactory;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.ui.watchlist.TabbedStationPanel;

import frame.MainWindow;

import listener.WatchListListener;

import org.json.JSONObject;

/**
 * Dock wrapper around app.strategy.report.TradeReportPanel. The inner panel is destroyed
 * together with this item.
 */
public class TradeReportPanel extends BasePanel implements WatchListListener, TradeReportDock
{

  public TradeReportPanel(app.strategy.report.TradeReportPanel panel)
  {
    super(panel);
    panel.addRefreshListeners(this);
    setFactoryName("tradeReportFactory");
    setIcon(Icon.TRADE_REPORT);

    addAction("OPEN_SEPARATE_WINDOW", Icon.POPOUT, e -> {
      try {
        // The pop-out is a new panel built from this one's JSON and placed in a separate station;
        // failures are only printed.
        DockItem popout = createFactory().fromJson(new JSONObject(createFactory().toJson(this)));
        TabbedStationPanel stationPanel = new TabbedStationPanel(popout);
        MainWindow mainWindow = (MainWindow) UIUtil.getMainWindow();
        mainWindow.openStation(stationPanel);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    });

    updateTitle();
  }

  /**
   * The title is the label, then ": account" when an account is selected, then " - symbol" when an
   * instrument is selected; e.g. account Demo1 and symbol ES give "<label>: Demo1 - ES".
   */
  public void updateTitle()
  {
    app.strategy.report.TradeReportPanel panel = getContent();
    String title = getString("LBL_TRADE_REPORT");
    Account account = panel.getSelectedAccount();
    if (account != null) title += ": " + account.getDisplayName();
    MWInstrument instrument = panel.getSelectedInstrument();
    if (instrument != null)
      title += " - " + instrument.getSymbolDisplay();
    setTitle(title);
  }

  @Override
  public app.strategy.report.TradeReportPanel getContent()
  {
    // Narrows the content type so callers get the report panel without casting.
    return (app.strategy.report.TradeReportPanel) super.getContent();
  }

  @Override
  public void destroy()
  {
    app.strategy.report.TradeReportPanel panel = getContent();
    // With null content the inner destroy is skipped, but the base destroy still runs.
    if (panel != null) {
      panel.destroy();
    }
    super.destroy();
  }


  public static DockFactory createFactory()
  {
    return new TradeReportFactory();
  }

}
