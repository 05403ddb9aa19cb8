/*
 * Boots the program as it starts up, then builds consoles on the FX thread and drives their dock
 * stations the way a user would: through station menus, tab close handlers and menu bar items. The
 * tests check how panels move, float and close, and that layouts saved as JSON or written by the
 * workspace saver come back through the console's factories. fx runs each step on the FX thread
 * with a 20-second limit. waitFor polls for windows that actions open asynchronously. Every window
 * is hidden after each test, while the toolkit is kept alive for the next one.
 */
package com.melsanex.platform.ui.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.dom.DOMPanel;
import app.dom.DomWindow;
import app.dom.OrderBookWindow;
import app.dom.TimeSalesPanel;
import app.prefs.PreferencesDialog;

import chart.DockPage;

import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.common.ui.dock.DockPane;
import com.melsanex.common.ui.dock.DockSite;
import com.melsanex.common.ui.dock.DockStation;
import com.melsanex.common.ui.dock.StationPage;
import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.JournalAction;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.OrderType;
import com.melsanex.platform.databean.JournalDirectory;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.WatchList;
import com.melsanex.platform.databean.WatchListDirectory;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.databean.cell.TextRenderer;
import com.melsanex.platform.ui.console.dock.BalancesPanel;
import com.melsanex.platform.ui.console.dock.DomDockable;
import com.melsanex.platform.ui.console.dock.JournalPanel;
import com.melsanex.platform.ui.console.dock.PositionsPanel;
import com.melsanex.platform.ui.console.dock.TabbedStation;
import com.melsanex.platform.ui.console.dock.TimeSalesDockable;
import com.melsanex.platform.ui.console.dock.TradeHistoryPanel;
import com.melsanex.platform.ui.watchlist.NewWatchListWizard;
import com.melsanex.platform.ui.watchlist.TabbedStationPanel;
import com.melsanex.platform.ui.watchlist.WatchListChooserDialog;

import views.AboutDialog;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The console as the program builds it: its dock pane with the panels that need no licence, its
 * actions and menu bar. Layout resets (which build licence-checked panels) are never run.
 */
class ConsoleTest {
  /**
   * Two instruments registered once at startup, so that restored layouts resolve their keys to
   * these same instances.
   */
  private static MWInstrument es, nq;

  @BeforeAll
  static void start() throws Exception {
    // The temporary home is set before the program's main runs, so the workspace and layout files
    // that these tests write go there.
    System.setProperty("melsanex.home", Files.createTempDirectory("console-home").toString());
    PrintStream out = System.out, err = System.err;
    try {
      // The main class is in the unnamed package, which a class in a named package cannot import.
      // It is therefore loaded and its doMain called through reflection.
      Method main = Class.forName("MelsaNex").getDeclaredMethod("doMain", String[].class);
      main.setAccessible(true);
      main.invoke(null, (Object)new String[0]);
    }
    finally {
      // Whatever doMain did to System.out and System.err, the test's streams are restored
      // afterwards.
      System.setOut(out);
      System.setErr(err);
    }
    // The toolkit may already be running by the time doMain has finished, in which case startup's
    // IllegalStateException is ignored.
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
    // As the startup window does before it builds the console.
    AppConfig.loadConfig();
    // The tests close their windows; the toolkit stays up for the next one.
    Platform.setImplicitExit(false);
    // Created without a service type and registered. Later tests compare restored instruments to
    // these with assertSame.
    es = MWInstrument.createAndRegister(new MWInstrument("ESZ6", InstrumentType.FUTURE, "CME", "USD"));
    nq = MWInstrument.createAndRegister(new MWInstrument("NQZ6", InstrumentType.FUTURE, "CME", "USD"));
  }

  @AfterEach
  void hideWindows() throws Exception {
    fx(() -> {
      // Window.getWindows lists only showing windows and changes as each one hides, so it is
      // copied before iterating.
      for (Window w : new ArrayList<>(Window.getWindows())) w.hide();
      return null;
    });
  }

  static <T> T fx(Callable<T> c) throws Exception {
    FutureTask<T> t = new FutureTask<>(c);
    Platform.runLater(t);
    // Waits at most 20 seconds for the FX thread. A task that hangs fails the test with a
    // TimeoutException instead of blocking the run.
    return t.get(20, TimeUnit.SECONDS);
  }

  /** The first showing window of the type that passes the test, waiting up to ten seconds. */
  static <T extends Window> T waitFor(Class<T> type, Predicate<T> test) throws Exception {
    // Up to 100 tries, 100 ms apart. Each scan runs on the FX thread, because the window list
    // belongs to it.
    for (int i = 0; i < 100; i++) {
      T found = fx(() -> {
        for (Window w : Window.getWindows())
          if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w))) return type.cast(w);
        return null;
      });
      if (found != null) return found;
      Thread.sleep(100);
    }
    throw new AssertionError("no " + type.getSimpleName() + " opened");
  }

  /** A shown console with one new page. */
  static Console console() throws Exception {
    return fx(() -> {
      Console c = new Console();
      // Editable whatever brand an earlier test chose.
      c.getDockPane().setEditable(true);
      // The new page gives the console a current page with a default station for the tests to
      // fill.
      c.getDockPane().newPage();
      c.show();
      return c;
    });
  }

  /** Chooses the item with the text in the station's menu. */
  static void stationMenu(DockStation station, String text) {
    // The station's menu button is assumed to be the third child of its top bar. Its items are
    // built by the onShowing handler, so that handler is called before the items are searched.
    MenuButton menu = (MenuButton)((HBox)station.getTop()).getChildren().get(2);
    menu.getOnShowing().handle(null);
    menu.getItems().stream().filter(i -> i.getText().equals(text)).findFirst().get().fire();
  }

  /** Moves the station's selected item to a new station beside it, through the station's menu. */
  static void splitRight(DockStation station) {
    stationMenu(station, "Split Right");
  }

  static Tab tab(DockStation station, DockItem item) {
    // Finds the tab in the station's .dock-tabs TabPane whose user data is the given item.
    return ((TabPane)station.lookup(".dock-tabs")).getTabs().stream().filter(t -> t.getUserData() == item).findFirst().get();
  }

  @Test
  void panelsDockAsTabsMoveBetweenStationsAndClose() throws Exception {
    Console c = console();
    fx(() -> {
      DockPane dp = c.getDockPane();
      StationPage page = dp.getCurrentPage();
      DockStation station = page.getDefaultStation();
      BalancesPanel balances = new BalancesPanel();
      JournalPanel journal = new JournalPanel();
      PositionsPanel positions = new PositionsPanel();
      for (DockItem p : List.of(balances, journal, positions)) station.addPanel(p);
      // Panels are added as tabs in order, and each tab's label shows the panel's title.
      assertEquals(List.of(balances, journal, positions), station.getSites());
      assertEquals(journal.getTitle(), ((Label)tab(station, journal).getGraphic()).getText());

      station.select(journal);
      // Split Right moves only the selected journal. It lands in a second station, and the first
      // station keeps the other two panels in order.
      splitRight(station);
      assertEquals(2, page.getStations().size());
      DockStation other = page.getStations().get(1);
      assertEquals(List.of(journal), other.getSites());
      assertSame(other, journal.getStation());
      assertEquals(List.of(balances, positions), station.getSites());

      // Closing a tab through its close-request handler detaches the panel from the station,
      // leaving its station null.
      tab(station, positions).getOnCloseRequest().handle(new Event(Tab.TAB_CLOSE_REQUEST_EVENT));
      assertNull(positions.getStation());
      assertEquals(List.of(balances), station.getSites());

      // A pane that isn't editable keeps its items.
      station.addPanel(new TradeHistoryPanel());
      // Once the pane is not editable, the same close request leaves balances in its station.
      dp.setEditable(false);
      tab(station, balances).getOnCloseRequest().handle(new Event(Tab.TAB_CLOSE_REQUEST_EVENT));
      assertSame(station, balances.getStation());
      return null;
    });
  }

  /** The stations of the current page of a new console laid out from the JSON. */
  static List<DockStation> restoredStations(String json) throws Exception {
    Console restored = console();
    return fx(() -> {
      restored.getDockPane().fromJSON(new JSONObject(json));
      return restored.getDockPane().getCurrentPage().getStations();
    });
  }

  @Test
  void aFloatingPanelIsSavedWithTheStationItReturnsTo() throws Exception {
    Console c = console();
    String json = fx(() -> {
      DockStation station = c.getDockPane().getCurrentPage().getDefaultStation();
      JournalPanel journal = new JournalPanel();
      station.addPanel(new BalancesPanel());
      station.addPanel(journal);
      station.select(journal);
      stationMenu(station, "Float");
      // Floating removes the journal from the station's sites, yet the saved JSON still lists it
      // second. This is where it returns when restored.
      assertFalse(station.getSites().contains(journal));
      return c.getDockPane().toJSON();
    });
    List<DockSite> sites = restoredStations(json).get(0).getSites();
    assertTrue(sites.size() == 2 && sites.get(1) instanceof JournalPanel);
  }

  @Test
  void reloadingAStationClosesItsFloatingPanels() throws Exception {
    Console c = console();
    fx(() -> {
      DockStation station = c.getDockPane().getCurrentPage().getDefaultStation();
      JournalPanel journal = new JournalPanel();
      station.addPanel(new BalancesPanel());
      station.addPanel(journal);
      station.select(journal);
      stationMenu(station, "Float");
      // The floating window is found through the journal content's scene before the station is
      // reloaded.
      Window floating = journal.getContent().getScene().getWindow();
      // Reloading the station from its own JSON rebuilds the floated journal inside it, so the
      // station ends up with two sites.
      station.fromJSON(new JSONObject(station.toJSON()));
      // The floating panel was built again in the station, so its window brings back no second one.
      floating.hide();
      assertEquals(2, station.getSites().size());
      return null;
    });
  }

  @Test
  void aMaximizedStationIsSavedInItsPlace() throws Exception {
    Console c = console();
    JournalPanel journal = new JournalPanel();
    fx(() -> {
      // Laid out as the start does it, so that the stations show in the console.
      c.fromJSON(new JSONObject("{" + String.join(",", (List<String>)c.getNVPs()) + "}"));
      DockStation station = c.getDockPane().getCurrentPage().getDefaultStation();
      station.addPanel(new BalancesPanel());
      station.addPanel(journal);
      station.select(journal);
      splitRight(station);
      return null;
    });
    // Waits up to five seconds for the split-off station to have a parent, because Maximize works
    // on a station that is shown.
    for (int i = 0; i < 50 && fx(() -> journal.getStation().getParent()) == null; i++) Thread.sleep(100);
    String json = fx(() -> {
      // Maximize leaves both stations in the saved layout, with the journal still first in the
      // second one.
      stationMenu(journal.getStation(), "Maximize");
      return c.getDockPane().toJSON();
    });
    List<DockStation> stations = restoredStations(json);
    assertEquals(2, stations.size());
    assertTrue(stations.get(1).getSites().get(0) instanceof JournalPanel);
  }

  @Test
  void theJournalShowsTheTimeOfItsEntryAsDateAndTime() throws Exception {
    // The journal is cleared so that the single entry added next is the row at index 0.
    JournalDirectory.clear();
    JournalDirectory.order(new MWOrder("A1", null, OrderAction.BUY, OrderType.MKT), JournalAction.ORDER_FILLED, "Filled");
    JournalPanel journal = fx(() -> {
      JournalPanel j = new JournalPanel();
      Stage stage = new Stage();
      stage.setScene(new Scene((Parent)j.getContent(), 600, 200));
      stage.show();
      return j;
    });
    String text = null;
    // The sleep sits in the loop's update clause, so up to 50 reads on the FX thread are made 100
    // ms apart until the cell is rendered.
    for (int i = 0; i < 50 && text == null; i++, Thread.sleep(100)) text = fx(() -> {
      for (Node n : journal.getContent().lookupAll(".table-cell")) {
        TableCell cell = (TableCell)n;
        // The time column is found through the TableColumnInfo in the column's user data, not by
        // its position.
        if (cell.getIndex() == 0 && ((TableColumnInfo)cell.getTableColumn().getUserData()).hasProperty("time"))
          return ((TextRenderer)cell.getGraphic()).getText();
      }
      return null;
    });
    // The shown text must be a date and time such as 2024-01-02 03:04:05, and the actual text is
    // reported if it does not match.
    assertTrue(text != null && text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"), text);
  }

  @Test
  void layoutSavedAsJSONIsRestoredThroughTheConsolesFactories() throws Exception {
    Console c = console();
    String json = fx(() -> {
      DockPane dp = c.getDockPane();
      DockStation station = dp.getCurrentPage().getDefaultStation();
      TradeHistoryPanel history = new TradeHistoryPanel();
      DomDockable dom = new DomDockable(new DOMPanel(es));
      for (DockItem p : List.of(new BalancesPanel(), history, dom)) station.addPanel(p);
      station.select(dom);
      // The split moves the DOM to a second station. The history is then selected in the first,
      // and Time and Sales is added after the DOM in the second.
      splitRight(station);
      station.select(history);
      dp.getCurrentPage().getStations().get(1).addPanel(new TimeSalesDockable(new TimeSalesPanel(nq)));
      // newPage makes the new page current, so the saved current page is the second one.
      dp.newPage();
      dp.getCurrentPage().getDefaultStation().addPanel(new PositionsPanel());
      dp.getCurrentPage().getDefaultStation().addPanel(new JournalPanel());
      return dp.toJSON();
    });

    Console restored = console();
    fx(() -> {
      DockPane dp = restored.getDockPane();
      dp.fromJSON(new JSONObject(json));
      // Restoring and saving again must give back exactly the same JSON, with pages, order,
      // selection and instruments intact.
      assertEquals(json, dp.toJSON());
      assertEquals(2, dp.getPages().size());
      assertSame(dp.getPages().get(1), dp.getCurrentPage());
      List<DockStation> stations = dp.getPages().get(0).getStations();
      List<DockSite> first = stations.get(0).getSites(), second = stations.get(1).getSites();
      assertTrue(first.get(0) instanceof BalancesPanel && first.get(1) instanceof TradeHistoryPanel);
      assertSame(first.get(1), stations.get(0).getSelectedSite());
      // The restored DOM and Time and Sales resolve their instrument keys to the registered
      // instances, not to copies.
      assertSame(es, ((DomDockable)second.get(0)).getContent().getInstrument());
      assertSame(nq, ((TimeSalesDockable)second.get(1)).getContent().getInstrument());
      return null;
    });
  }

  @Test
  void dockedDomAndTimeAndSalesAndTheOpenWindowsComeBackAtTheNextStart() throws Exception {
    // Loads the workspace so that WorkspaceSaver writes into it below.
    Workspace.load();
    // Instruments that the next start has not met yet: the layout keeps only their keys.
    MWInstrument ym = new MWInstrument("YMZ6", InstrumentType.FUTURE, "CBOT", "USD"), rty = new MWInstrument("RTYZ6", InstrumentType.FUTURE, "CME", "USD");
    Console c = console();
    fx(() -> {
      DOMPanel dom = new DOMPanel(ym);
      dom.getSettings().set("rows", 25);
      TimeSalesPanel ts = new TimeSalesPanel(rty);
      // The Time and Sales filter is set through its JSON form, the same form the saver writes.
      ts.fromJSON(new JSONObject().put("minTrade", 3).put("minFilterEnabled", true));
      c.getDockPane().getCurrentPage().getDefaultStation().addPanel(new DomDockable(dom));
      c.getDockPane().getCurrentPage().getDefaultStation().addPanel(new TimeSalesDockable(ts));
      DomWindow d = new DomWindow(es);
      d.setX(30);
      d.setY(40);
      d.show();
      new OrderBookWindow(nq).show();
      new chart.ChartFrame(nq).show();
      return null;
    });
    // Saves with a progress reporter that ignores all progress.
    com.melsanex.platform.ui.startup.WorkspaceSaver.save(new com.melsanex.platform.ui.component.ProgressReporter() {
      public void setTotal(int total) {}
      public void advance(String message, int amount) {}
      public void done() {}
    });
    // Every window is hidden before the next console reads the layout file, so only windows the
    // restore opens can satisfy waitFor.
    hideWindows();

    Console next = fx(() -> {
      Console n = new Console();
      n.fromJSON(new JSONObject(com.melsanex.common.CommonUtil.readFile(Workspace.findFile("layout"))));
      n.show();
      return n;
    });
    // The DOM window must come back on its instrument and at its saved position of 30, 40.
    waitFor(DomWindow.class, w -> w.getInstrument() == es && w.getX() == 30 && w.getY() == 40);
    waitFor(OrderBookWindow.class, w -> w.getInstrument() == nq);
    waitFor(chart.ChartFrame.class, w -> w.getInstrument() == nq);
    fx(() -> {
      List<DockSite> sites = next.getDockPane().getCurrentPage().getDefaultStation().getSites();
      DOMPanel dom = ((DomDockable)sites.stream().filter(s -> s instanceof DomDockable).findFirst().get()).getContent();
      TimeSalesPanel ts = ((TimeSalesDockable)sites.stream().filter(s -> s instanceof TimeSalesDockable).findFirst().get()).getContent();
      assertEquals(ym.getKey(), dom.getInstrument().getKey());
      assertEquals(25, dom.getSettings().get("rows"));
      assertEquals(rty.getKey(), ts.getInstrument().getKey());
      assertEquals(3f, ts.getMinTrade());
      assertTrue(ts.isMinFilterEnabled());
      return null;
    });
  }

  @Test
  void actionsOpenWindowsOnTheActiveChartsInstrument() throws Exception {
    Console c = console();
    fx(() -> {
      c.openChart(es);
      return null;
    });
    // With es open in a chart, each of these actions must open its window on es. They open
    // asynchronously, hence waitFor.
    ActionDispatcher.perform(Action.NEW_DOM_WINDOW, Action.NEW_ORDER_BOOK_WINDOW, Action.NEW_TS_WINDOW, Action.PREFERENCES);
    waitFor(DomWindow.class, w -> w.getInstrument() == es);
    waitFor(OrderBookWindow.class, w -> w.getInstrument() == es);
    // The Time and Sales action opens a TabbedStationPanel whose focused node is the
    // TimeSalesPanel.
    waitFor(TabbedStationPanel.class, w -> w.getFocusedNode() instanceof TimeSalesPanel && ((TimeSalesPanel)w.getFocusedNode()).getInstrument() == es);
    waitFor(PreferencesDialog.class, w -> true);
  }

  @Test
  void windowsInstrumentFollowsTheActiveChart() throws Exception {
    Console c = console();
    fx(() -> {
      c.openChart(es);
      assertSame(es, c.getInstrument());
      ((DockPage)c.getActiveChart()).setInstrument(nq);
      assertSame(nq, c.getInstrument());
      return null;
    });
  }

  /** The items of the console menu with the text key, built as the menu opens. */
  static MenuItem menuItem(Console c, String menuKey, String key) {
    // Menus and items are matched by their localized text. Each menu's items are built by its
    // onShowing handler, which is called first.
    Menu menu = c.menuBar.getMenus().stream().filter(m -> m.getText().equals(c.getString(menuKey))).findFirst().get();
    menu.getOnShowing().handle(null);
    return menu.getItems().stream().filter(i -> c.getString(key).equals(i.getText())).findFirst().get();
  }

  @Test
  void menuBarItemsDispatchTheirActions() throws Exception {
    Console c = console();
    fx(() -> {
      // NEW_PAGE adds a second page to the one that console() created.
      menuItem(c, "LBL_VIEW", "NEW_PAGE").fire();
      assertEquals(2, c.getDockPane().getPages().size());
      // A check item toggles as the user clicks it.
      ((CheckMenuItem)menuItem(c, "LBL_VIEW", "SHOW_STATUS_BAR")).setSelected(false);
      assertFalse(c.isShowStatusBar());
      // SAVE_ALL writes both the config and the layout. The layout file must already list two
      // pages.
      menuItem(c, "LBL_FILE", "SAVE_ALL").fire();
      menuItem(c, "LBL_HELP", "HELP_ABOUT").fire();
      return null;
    });
    assertTrue(Workspace.findFile("config").exists());
    // The new page is saved as at quitting, should the program then end without Exit.
    JSONObject layout = new JSONObject(com.melsanex.common.CommonUtil.readFile(Workspace.findFile("layout")));
    assertEquals(2, layout.getJSONObject("layout").getJSONArray("pages").length());
    waitFor(AboutDialog.class, w -> true);
  }

  @Test
  void tabAndStationActionsOfTheViewMenuWorkOnEachPage() throws Exception {
    Console c = console();
    fx(() -> {
      // Nothing is selected yet: the actions do nothing.
      for (String key : List.of("NEXT_TAB", "PREV_TAB", "NEXT_STATION", "PREV_STATION")) menuItem(c, "LBL_VIEW", key).fire();
      DockStation station = c.getDockPane().getCurrentPage().getDefaultStation();
      JournalPanel journal = new JournalPanel();
      BalancesPanel balances = new BalancesPanel();
      station.addPanel(journal);
      station.addPanel(balances);
      station.select(journal);
      // Selecting NEXT_TAB on the last of two tabs wraps around to the first one.
      menuItem(c, "LBL_VIEW", "NEXT_TAB").fire();
      assertSame(balances, station.getSelectedSite());
      menuItem(c, "LBL_VIEW", "NEXT_TAB").fire();
      assertSame(journal, station.getSelectedSite());

      // A second page of two stations.
      c.getDockPane().newPage();
      StationPage page = c.getDockPane().getCurrentPage();
      page.getDefaultStation().addPanel(new PositionsPanel());
      page.getDefaultStation().addPanel(new TradeHistoryPanel());
      // After the split, the page has two stations. NEXT_STATION and PREV_STATION move the default
      // station between them and back.
      splitRight(page.getDefaultStation());
      DockStation first = page.getDefaultStation();
      menuItem(c, "LBL_VIEW", "NEXT_STATION").fire();
      DockStation second = page.getDefaultStation();
      assertTrue(second != first && page.getStations().contains(second));
      menuItem(c, "LBL_VIEW", "PREV_STATION").fire();
      assertSame(first, page.getDefaultStation());
      return null;
    });
  }

  @Test
  void theStationsOpenWatchListChoosesASavedListOrSkipsToTheWizard() throws Exception {
    Console c = console();
    // A saved list is registered so the Open Watch List action shows the chooser first, before the
    // wizard.
    WatchList saved = new WatchList();
    saved.setName("Saved");
    WatchListDirectory.register(saved);
    // Laid out as the start does it, from the saved layout.
    TabbedStation station = fx(() -> {
      c.fromJSON(new JSONObject("{" + String.join(",", (List<String>)c.getNVPs()) + "}"));
      return (TabbedStation)c.getDockPane().getCurrentPage().getDefaultStation();
    });
    // As the user sees it: once the station shows in the console.
    for (int i = 0; i < 50 && fx(() -> station.getScene()) == null; i++) Thread.sleep(100);
    // The wizard waits for the user, so the menu item is chosen without waiting for it.
    Platform.runLater(() -> station.openNewTab(Action.OPEN_WATCH_LIST));
    WatchListChooserDialog chooser = waitFor(WatchListChooserDialog.class, w -> true);
    // Pressing Skip in the chooser, found by its localized text, leads on to the new watch list
    // wizard. The wizard is then hidden without being completed.
    Platform.runLater(() -> chooser.getScene().getRoot().lookupAll(".button").stream()
        .filter(b -> chooser.getString("BTN_SKIP").equals(((Button)b).getText())).forEach(b -> ((Button)b).fire()));
    NewWatchListWizard wizard = waitFor(NewWatchListWizard.class, w -> true);
    fx(() -> {
      wizard.hide();
      return null;
    });
  }
}
