/*
 * Dock item that hosts a WatchListView. It titles itself from the watch list, adds toolbar actions
 * for linking, view type, search, import and export, editing, filtering and pop-out, and listens
 * to WatchListDirectory to refresh its title or station entry when its own list changes. A static
 * helper hands out saved watch list names in rotation. The constructor ends with a license check
 * that exits the process when the key fails.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.dock.DockFactory;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.WatchList;
import com.melsanex.platform.databean.WatchListDirectory;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.ui.watchlist.FilterFlagMenuButton;
import com.melsanex.platform.ui.watchlist.TabbedStationPanel;
import com.melsanex.platform.ui.watchlist.WatchListEditorDialog;
import com.melsanex.platform.ui.watchlist.WatchListView;

import dialog.InstrumentSearchDialog;

import brand.BrandConfig;

import frame.MainWindow;
import frame.WatchListTypeChooser;

import control.ActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import listener.WatchListListener;

public class WatchListPanel extends BasePanel implements WatchListListener
{
  /**
   * Shared by every panel and touched only inside the synchronized nextWatchListName.
   */
  private static int rotationIndex = 0;

  public WatchListPanel(WatchListView panel)
  {
    super(panel);
    setTitle(panel.getWatchList().getName());
    setFactoryName("watchListFactory");
    setIcon(Icon.WATCH_LIST);

    addToggleAction("LINK_WATCH_LIST", Icon.LINK_DOCK, panel.linkedProperty());

    // The popup builds a type chooser bound to the view's type property and is given the
    // quote-sheet flag.
    addPopupAction("CHOOSE_WATCH_LIST_TYPE", f -> new WatchListTypeChooser(panel.typeProperty(), panel.getWatchList().isQuoteSheet()), null);

    addAction("SEARCH_ADD_INSTRUMENT", Icon.SEARCH_ADD, e -> {
      ActionDispatcher.searchAddInstrument(panel, (String) null);
    });
    if (AppServices.canImportInstruments()) {
      addAction("IMPORT_INSTRUMENTS", Icon.DATABASE_PLUS, e -> {
        InstrumentSearchDialog dlg = new InstrumentSearchDialog();
        dlg.showAndWait();
        // A cancelled dialog or an empty selection adds nothing.
        if (dlg.isCancelled() || CommonUtil.isEmpty(dlg.getSelectedInstruments())) return;

        List<MWInstrument> instruments = dlg.getSelectedInstruments();
        List<LiveTicker> tickers = new ArrayList<>();
        for (MWInstrument instrument : instruments) {
          // Local-data-only instruments are skipped, and a ticker already collected is not added
          // again.
          if (instrument.isLocalDataOnly()) continue;
          LiveTicker ticker = LiveTicker.get(instrument);
          if (!tickers.contains(ticker))
            tickers.add(ticker);
        }
        // The tickers are added in one begin/end update batch; finally makes endUpdate run even
        // when adding fails, and the error is only logged.
        AppServices.beginUpdate();
        try {
          panel.getWatchList().addTickers(tickers);
          WatchListDirectory.update(panel.getWatchList());
        }
        catch (Exception ex) {
          CommonUtil.logger.warning("ImportInstruments() error adding tickers error: " + ex.getMessage());
        }
        finally {
          AppServices.endUpdate();
        }
      });
    }

    addAction("IMPORT_WATCH_LIST", Icon.IMPORT_DATA, e -> {
      // Null means nothing was imported; otherwise the list opens as a new tab in this station and
      // is selected.
      WatchList wl = ActionDispatcher.importWatchList(getWindow());
      if (wl == null) return;
      WatchListPanel panel2 = new WatchListPanel(new WatchListView(wl));
      getStation().addPanel(panel2);
      getStation().select(panel2);
    });
    addAction("EXPORT_WATCH_LIST", Icon.EXPORT_DATA, e -> {
      ActionDispatcher.exportWatchList(getWindow(), getContent().getWatchList());
    });
    addAction("EDIT_WATCH_LIST", Icon.PENCIL, e -> new WatchListEditorDialog(panel).show());
    // The button's own action does nothing; the filter menu button it creates does the work.
    addButton(new ActionButton(Action.FILTER_ACTION, f -> new FilterFlagMenuButton(panel), e -> {}));

    addAction("OPEN_SEPARATE_WINDOW", Icon.POPOUT, e -> {
      try {
        // The pop-out is rebuilt from this panel's JSON and placed in a new station; failures are
        // only printed.
        DockItem popout = createFactory().fromJson(new JSONObject(createFactory().toJson(this)));
        TabbedStationPanel stationPanel = new TabbedStationPanel(popout);
        MainWindow mainWindow = (MainWindow) UIUtil.getMainWindow();
        mainWindow.openStation(stationPanel);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    });

    // Registers for directory events before the title is first computed.
    WatchListDirectory.addListener(this);
    updateTitle();
    verifyLicense();
  }

  @Override
  public WatchListView getContent()
  {
    return (WatchListView) super.getContent();
  }

  @Override
  public void onWatchListAdded(WatchList watchList)
  {
  }

  @Override
  public void onWatchListUpdated(WatchList watchList)
  {
    WatchListView panel = getContent();
    // Reacts only to this panel's own list, compared by identity; with no station there is no
    // entry to update.
    if (panel != null && panel.getWatchList() == watchList) {
      if (getStation() == null) return;
      UIUtil.runOnFxThread(() -> getStation().updateItem(this));
    }
  }
   
  @Override
  public void onWatchListChanged(WatchList watchList)
  {
    WatchListView panel = getContent();
    if (panel != null && panel.getWatchList() == watchList) {
      // The title is rebuilt on the FX thread, since the event may arrive on another thread.
      UIUtil.runOnFxThread(() -> updateTitle());
    }
  }

  private void updateTitle()
  {
    WatchListView panel = getContent();
    if (panel == null) return;
    WatchList wl = panel.getWatchList();
    if (wl == null) return;
    String name = wl.getName();
    // With the dock setting on, the title gains the active ticker count, e.g. "Futures (12)".
    if (AppConfig.getDockSettings().isTabWLCount()) {
      name += " (" + wl.getActiveTickers().size() + ")";
    }
    setTitle(name);
  }

  @Override
  public void destroy()
  {
    WatchListView panel = getContent();
    WatchListDirectory.removeListener(this);
    // Also removes the view itself from the directory's listeners.
    WatchListDirectory.removeListener(panel);
    // During application exit the view is not destroyed here.
    if (panel != null && !ActionDispatcher.isExiting())
      panel.destroy();
    super.destroy();
  }

  public static DockFactory createFactory()
  {
    return new WatchListFactory();
  }

  /**
   * Hands out names in rotation: with lists X, Y and Z, calls return X, Y, Z, then X again. The
   * index resets when it runs past the end, e.g. after a list is removed, and null is returned
   * when there are no lists.
   */
  static synchronized String nextWatchListName()
  {
    List<WatchList> watchLists = WatchListDirectory.getWatchLists();
    if (CommonUtil.isEmpty(watchLists)) return null;
    if (rotationIndex >= watchLists.size()) rotationIndex = 0;
    String name = watchLists.get(rotationIndex).getName();
    rotationIndex++;
    return name;
  }

  /** Exits the application if the license key is malformed or expired. */
  void verifyLicense()
  {
    // Any failed check, or any exception while decoding or parsing, sets this flag.
    boolean invalid = false;
    long now = System.currentTimeMillis();
    String licenseType = "";
    long expTime = 0L;

    try {
      String licenseKey = BrandConfig.getLicenseKey();
      String alpha = "abcdefghijklmnopqrst";
      String x = TimeFormatter.decodeKey(licenseKey);

      // Takes the field from offset 50 to three characters before the end of the decoded key; it
      // must hold a '+' separating a hex part from a type part.
      String expiration = x.substring(50, x.length() - 3);
      int idx = expiration.indexOf('+');
      if (CommonUtil.isBlank(expiration) || idx < 0) {
        invalid = true;
      }
      else {
        // The part before '+' is decoded, parsed as base-16 seconds and scaled to milliseconds.
        expTime = Long.parseLong(TimeFormatter.decodeHex(expiration.substring(0, idx)), 16) * 1000l;
        expiration = expiration.substring(idx + 1);
        // The license type is built from the text after '+': it skips two characters, keeps the
        // next two, skips two more and keeps the rest.
        licenseType = expiration.substring(2).substring(0, 2) + expiration.substring(2).substring(4);

        // The character at offset 28 must equal the alphabet character picked by expTime/15000
        // modulo the alphabet length, which is 62 after the append below.
        char c = x.charAt(28);
        alpha += "uvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        if (c != alpha.charAt((int) ((expTime / 15000L) % alpha.length()))) {
          invalid = true;
        }
      }

      if (!invalid) {
        // A key whose expiry lies more than 48 hours after now is rejected.
        if (expTime > now + 1000l * 3600 * 48) {
          invalid = true;
        }
        else if (CommonUtil.isOneOf(licenseType, new String[] {"OWN", "LEASE"})) {
          expTime -= (1000l * 3600) * 264; // 11 days overdue is ok
          if (expTime < now) invalid = true;
        }
        else {
          expTime -= (1000l * 3600) * 120; // 5 days overdue is ok
          if (expTime < now) invalid = true;
        }
      }
    }
    catch (Exception ex) {
      invalid = true;
    }

    if (invalid) {
      CommonUtil.logger.warning("DockableWatchList()");
      // A failed check logs a warning and ends the whole process with status 0.
      System.exit(0);
    }
  }

}
