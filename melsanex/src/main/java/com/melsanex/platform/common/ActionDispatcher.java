/*
 * Turns menu and toolbar actions into calls: perform switches over Action values, and the public
 * helpers open windows, build menus, run dialogs, and call AppServices and the directories of
 * alerts, positions, watch lists and analyses. Anything that builds or shows a window is posted
 * through UIUtil.runLater; closing positions goes to AsyncRunner; reloads and trade-history work
 * run on the caller's thread and then post their done callback to the JavaFX thread. Helpers that
 * show a JavaFX dialog with showAndWait, such as editStudy, must themselves run on the JavaFX
 * thread. The console from Console.getTickerTapePanel supplies the active chart and its
 * instrument.
 */
package com.melsanex.platform.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.Alert;
import com.melsanex.platform.databean.AlertDirectory;
import com.melsanex.platform.databean.ChartTemplate;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.databean.PositionDirectory;
import com.melsanex.platform.databean.StrategyAnalysis;
import com.melsanex.platform.databean.StudyInfo;
import com.melsanex.platform.databean.TradeHistoryDirectory;
import com.melsanex.platform.databean.WatchList;
import com.melsanex.platform.databean.WatchListDirectory;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.study.Study;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.ui.component.ProgressPopupPane;
import com.melsanex.platform.ui.console.Console;
import com.melsanex.platform.ui.console.dock.TimeSalesDockable;
import com.melsanex.platform.ui.draw.ChartPanel;
import com.melsanex.platform.ui.draw.Graph;
import com.melsanex.platform.ui.startup.WorkspaceSaver;
import com.melsanex.platform.ui.strategy_analysis.StrategyAnalysisEditor;
import com.melsanex.platform.ui.watchlist.TabbedStationPanel;
import com.melsanex.platform.ui.watchlist.WatchListView;

import alerts.AlertHistoryWindow;
import app.dom.DOMPanel;
import app.dom.DomWindow;
import app.dom.OrderBookWindow;
import app.dom.TimeSalesPanel;
import app.settings.ui.CursorDataDialog;
import chart.DockPage;
import controls.BaseDialog;
import dialog.InstrumentSearchDialog;
import dialogs.AlertDialog;
import editor.InstrumentEditor;
import javafx.collections.ObservableList;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.ToggleGroup;
import javafx.stage.FileChooser;
import javafx.stage.Window;
import studies.AppDirectory;
import studies.StudyContext;
import studies.StudySelectDialog;
import windows.AppWindow;

/**
 * Carries out the actions of the menus, toolbars and context menus: it opens the windows (DOM,
 * order book, charts, dialogs), and runs the account, position, alert and watch-list operations.
 * Windows open on the JavaFX thread; the service calls run where they are called.
 */
public class ActionDispatcher {

  /** Carries out the actions in turn. Actions that belong to one window are ignored here. */
  public static void perform(Action... actions) {
    for (Action action : actions) {
      // A null or disallowed action is skipped without a word, and the actions after it still run.
      if (action == null || !action.isAllowed()) continue;
      // The console is looked up for each action; actions that need it do nothing while there is
      // none.
      Console console = Console.getTickerTapePanel();
      switch (action) {
        case HELP_ABOUT: if (console != null) UIUtil.runLater(() -> console.about()); break;
        case PREFERENCES: if (console != null) UIUtil.runLater(() -> console.preferences()); break;
        case NEW_DOM_WINDOW: openDOM(currentInstrument()); break;
        case NEW_ORDER_BOOK_WINDOW: openOrderBook(currentInstrument()); break;
        case NEW_TS_WINDOW: openTimeSales(currentInstrument()); break;
        // A separate chart frame, unlike NEW_CHART_TAB, which has the console open the chart.
        case NEW_CHART_WINDOW: if (currentInstrument() != null) UIUtil.runLater(() -> new chart.ChartFrame(currentInstrument()).show()); break;
        case NEW_CHART_TAB: openChart(currentInstrument()); break;
        case SEARCH_INSTRUMENT: if (console != null) UIUtil.runLater(() -> {
          InstrumentSearchDialog dlg = new InstrumentSearchDialog();
          dlg.showAndWait();
          // Of several chosen instruments, only the first gets a chart.
          if (!dlg.isCancelled() && !CommonUtil.isEmpty(dlg.getSelectedInstruments()))
            openChart((MWInstrument)dlg.getSelectedInstruments().get(0));
        });
          break;
        // The graph is passed only when the console, its active chart and that chart's panel all
        // exist; otherwise the alert starts with no instrument.
        case CREATE_ALERT: createAlert(console == null || console.getActiveChart() == null || ((DockPage)console.getActiveChart()).getChartPanel() == null
            ? null : ((DockPage)console.getActiveChart()).getChartPanel().getGraph()); break;
        case CANCEL_ALL_ALERTS: cancelAllAlerts(); break;
        case ALERT_HISTORY_WINDOW: UIUtil.runLater(() -> AlertHistoryWindow.showWindow()); break;
        // SAVE writes only the configuration, unlike SAVE_ALL.
        case SAVE: AppConfig.saveConfig(); break;
        // What quit saves: the configuration, the watch lists, the trade history and the layout.
        case SAVE_ALL: WorkspaceSaver.save(new ProgressPopupPane()); break;
        case NEW_ANALYSIS: UIUtil.runLater(() -> editAnalysis(new StrategyAnalysis(), true)); break;
        // Both actions show the same picker; the title key is built from the action's name, such
        // as TITLE_OPEN_ANALYSIS.
        case OPEN_ANALYSIS: case MANAGE_ANALYSES: UIUtil.runLater(() -> {
          List<StrategyAnalysis> saved = StrategyAnalysis.getAll();
          // The first saved analysis is preselected; with none saved, the dialog opens with no
          // choice made.
          ChoiceDialog<StrategyAnalysis> dlg = new ChoiceDialog<>(saved.isEmpty() ? null : saved.get(0), saved);
          dlg.setTitle(BaseDialog.getString("TITLE_" + action.name()));
          dlg.setHeaderText(null);
          // Closing the dialog without a choice leaves everything as it was.
          dlg.showAndWait().ifPresent(a -> editAnalysis(a, false));
        });
          break;
        default: CommonUtil.logger.warning("ActionDispatcher::perform() the action belongs to a window: " + action);
      }
    }
  }

  /** Adds the indicators the user picks from those of the add-on jars to the chart's selected panel. */
  public static void addStudy(DockPage chart) {
    // Without a chart or a panel, no dialog is shown.
    if (chart == null || chart.getChartPanel() == null) return;
    StudySelectDialog dlg = new StudySelectDialog(false);
    dlg.showAndWait();
    if (dlg.isCancelled()) return;
    // Cancel adds nothing; each chosen entry is made into a new study by AppDirectory and added to
    // the graph.
    for (StudyInfo info : dlg.getSelectedStudies()) chart.getChartPanel().getGraph().addStudy(AppDirectory.createStudy(info));
  }

  /**
   * Opens the settings dialog on a study of the chart, chosen by name when it has several. The
   * dialog edits a copy: OK keeps the copy's values with the study, Cancel drops them.
   */
  public static void editStudy(DockPage chart) {
    List<Study> studies = new ArrayList<>();
    List<String> names = new ArrayList<>();
    // Every panel of the chart is searched, and only studies that have settings can be chosen.
    for (Object p : chart == null ? List.of() : chart.getChartPanels())
      for (Object s : ((ChartPanel)p).getGraph().getStudies())
        if (s instanceof Study && ((Study)s).getSettings() != null) {
          studies.add((Study)s);
          // Numbering keeps two studies of the same name apart, as "1. RSI" and "2. RSI", so
          // indexOf maps the chosen label back to one study.
          names.add((studies.size()) + ". " + ((Study)s).getName());
        }
    if (studies.isEmpty()) return;
    Study study = studies.get(0);
    if (studies.size() > 1) {
      ChoiceDialog<String> choice = new ChoiceDialog<>(names.get(0), names);
      choice.setTitle(BaseDialog.getString("TITLE_STUDY_SETTINGS"));
      choice.setHeaderText(null);
      String name = choice.showAndWait().orElse(null);
      if (name == null) return;
      study = studies.get(names.indexOf(name));
    }
    // The dialog works on a clone, so the live study is not changed until OK.
    Settings copy = study.getSettings().clone();
    CursorDataDialog dlg = new CursorDataDialog(new StudyContext(copy));
    dlg.showAndWait();
    // The copy's values go back by way of its JSON map; on Cancel the study keeps its settings.
    if (!dlg.isCancelled()) study.getSettings().fromJson(copy.toJson().toMap());
  }

  /**
   * Opens the analysis editor on the analysis. OK, with a strategy and a name no other analysis has,
   * saves the analyses in the workspace; Cancel drops a new analysis and takes an existing one back
   * as saved.
   */
  public static void editAnalysis(StrategyAnalysis analysis, boolean isNew) {
    // A snapshot taken before any editing, used on Cancel to take an existing analysis back to how
    // it was.
    JSONObject saved = analysis.toJSON();
    BaseDialog dlg = new BaseDialog(true);
    dlg.setTitle(BaseDialog.getString(isNew ? "TITLE_NEW_ANALYSIS" : "TITLE_OPEN_ANALYSIS"));
    StrategyAnalysisEditor editor = new StrategyAnalysisEditor(null, analysis);
    editor.layoutWithNameField();
    dlg.setContent(editor);
    dlg.setButtons(dlg.createOkButton(e -> {
      String name = analysis.getName();
      // Returning without closing leaves the dialog open, so the user must supply a name and a
      // strategy.
      if (CommonUtil.isBlank(name) || analysis.getStrategy() == null) return;
      for (StrategyAnalysis a : StrategyAnalysis.getAll())
        if (a != analysis && name.equalsIgnoreCase(a.getName())) return;
      dlg.close(false);
    }), dlg.createCancelButton());
    dlg.showAndWait();
    if (!dlg.isCancelled()) StrategyAnalysis.save();
    else if (isNew) analysis.remove();
    else analysis.fromJSON(saved);
  }

  /** The instrument of the console's active chart, or null. */
  private static MWInstrument currentInstrument() {
    Console console = Console.getTickerTapePanel();
    if (console == null || console.getActiveChart() == null) return null;
    // The active chart is taken to be a DockPage, as elsewhere in this class.
    return ((DockPage)console.getActiveChart()).getInstrument();
  }

  /** Exiting, the panels keep their content for the workspace to save. */
  public static boolean isExiting() {
    return AppServices.isQuitting();
  }

  public static void openChart(MWInstrument instrument) {
    Console console = Console.getTickerTapePanel();
    // Without a console or an instrument, nothing opens.
    if (console != null && instrument != null) UIUtil.runLater(() -> console.openChart(instrument));
  }

  public static void openDOM(MWInstrument instrument) {
    // DOM and order-book windows open only while DataFeatures allows DOM data.
    if (instrument != null && DataFeatures.isDOMEnabled()) UIUtil.runLater(() -> new DomWindow(instrument).show());
  }

  public static void openOrderBook(MWInstrument instrument) {
    if (instrument != null && DataFeatures.isDOMEnabled()) UIUtil.runLater(() -> new OrderBookWindow(instrument).show());
  }

  /** Time and sales in a window of its own, as the console docks it. */
  public static void openTimeSales(MWInstrument instrument) {
    // The panel is wrapped in the same dockable the console uses, then shown in a station panel of
    // its own.
    if (instrument != null) UIUtil.runLater(() -> new TabbedStationPanel(new TimeSalesDockable(new TimeSalesPanel(instrument))).show());
  }

  public static void editInstrument(MWInstrument instrument) {
    if (instrument != null) UIUtil.runLater(() -> new InstrumentEditor(instrument).show());
  }

  /** One radio item per link group, and "None"; choosing one puts the window in that group. */
  public static void buildChartLinkMenu(Menu menu, AppWindow linked) {
    ToggleGroup group = new ToggleGroup();
    List<Enums.ChartLink> links = new ArrayList<>();
    links.add(null);
    links.addAll(Enums.ChartLink.availableLinks());
    // The menu is cleared and rebuilt on each call, so earlier items are not piled up.
    menu.getItems().clear();
    for (Enums.ChartLink link : links) {
      // The null entry, added first, stands for no link and carries no icon.
      RadioMenuItem item = new RadioMenuItem(link == null ? LogMessages.get("LBL_NONE") : link.toString());
      if (link != null) item.setGraphic(new javafx.scene.image.ImageView(link.getFXIcon()));
      item.setToggleGroup(group);
      // The window's current link picks the selected item; a window with no link selects None.
      item.setSelected(linked.getChartLink() == link);
      item.setOnAction(e -> linked.setChartLink(link));
      menu.getItems().add(item);
    }
  }

  /** Saves the DOM's settings as the default of new DOMs, or applies the default to the DOM. */
  public static void buildTemplateMenu(Menu menu, DOMPanel panel) {
    MenuItem save = new MenuItem(LogMessages.get("LBL_SAVE_AS_DEFAULT"));
    save.setOnAction(e -> {
      // The DOM's settings are read into the default through a new JSONObject, and the
      // configuration is saved at once; apply only changes the panel and saves nothing.
      AppConfig.getDomSettings().fromJSON(new JSONObject(panel.getDomSettings().toJSON()));
      AppConfig.saveConfig();
    });
    MenuItem apply = new MenuItem(LogMessages.get("LBL_APPLY_DEFAULT"));
    apply.setOnAction(e -> panel.getDomSettings().fromJSON(new JSONObject(AppConfig.getDomSettings().toJSON())));
    // setAll replaces whatever the menu held before.
    menu.getItems().setAll(save, apply);
  }

  /** One item per chart template; choosing one applies it to the chart panel. */
  public static void addMenuItems(ObservableList items, ChartPanel panel) {
    if (panel == null) return;
    List templates = ChartTemplate.getAll();
    // The separator is added only when there are templates to follow it.
    if (!CommonUtil.isEmpty(templates)) items.add(new SeparatorMenuItem());
    for (ChartTemplate template : (List<ChartTemplate>)templates) {
      MenuItem item = new MenuItem(template.getName());
      item.setOnAction(e -> panel.applyTemplate(template));
      items.add(item);
    }
  }

  /** Searches instruments and adds the chosen ones to the watch list (to the group, when given). */
  public static void searchAddInstrument(WatchListView view, String group) {
    InstrumentSearchDialog dlg = new InstrumentSearchDialog();
    dlg.showAndWait();
    if (dlg.isCancelled() || CommonUtil.isEmpty(dlg.getSelectedInstruments())) return;
    List<LiveTicker> tickers = new ArrayList<>();
    for (MWInstrument instrument : (List<MWInstrument>)dlg.getSelectedInstruments()) {
      LiveTicker ticker = LiveTicker.get(instrument);
      // Instruments giving the same ticker are added once, since contains compares with equals.
      if (!tickers.contains(ticker)) tickers.add(ticker);
    }
    WatchList wl = view.getWatchList();
    if (group == null) wl.addTickers(tickers);
    else wl.addTickers(tickers, group);
    // The directory is told after the tickers are added, whether or not a group was given.
    WatchListDirectory.update(wl);
  }

  /** Writes the watch list to a file the user chooses. */
  public static void exportWatchList(Window owner, WatchList wl) {
    FileChooser fc = new FileChooser();
    fc.setInitialFileName(wl.getName() + ".json");
    File f = fc.showSaveDialog(owner);
    // Cancelling the chooser writes nothing; the suggested name is the watch list's name plus
    // ".json".
    if (f != null) CommonUtil.writeFile(f, wl.toJSON());
  }

  /** Reads a watch list from a file the user chooses and registers it; null when none is read. */
  public static WatchList importWatchList(Window owner) {
    File f = new FileChooser().showOpenDialog(owner);
    if (f == null) return null;
    try {
      // The list is registered only when reading and parsing both succeed; any failure is logged
      // and gives null.
      WatchList wl = WatchList.fromJSON(new JSONObject(CommonUtil.readFile(f)));
      WatchListDirectory.register(wl);
      return wl;
    }
    catch (Exception e) {
      CommonUtil.logger.warning("ActionDispatcher::importWatchList() error: " + e.getMessage());
      return null;
    }
  }

  public static void reloadAccounts(Runnable done) {
    // The reload runs on the caller's thread, and done is posted to the JavaFX thread only after
    // it returns.
    AppServices.reloadAccounts();
    if (done != null) UIUtil.runLater(done);
  }

  public static void reloadBalances(Runnable done) {
    AppServices.reloadBalances();
    if (done != null) UIUtil.runLater(done);
  }

  public static void reloadPositions(Runnable done) {
    AppServices.reloadPositions();
    if (done != null) UIUtil.runLater(done);
  }

  /** Closes the position at the market without asking. */
  public static void closePositionNow(Position position) {
    // The close runs on AsyncRunner, so this returns before the position is closed.
    AsyncRunner.execute(() -> AppServices.closePosition(position, null));
  }

  /** Flattens the account's position in the instrument. */
  public static void closeInstrument(MWInstrument instrument, Account account) {
    AsyncRunner.execute(() -> AppServices.flattenPosition(account, instrument, false, null));
  }

  public static void closeAllPositions() {
    AsyncRunner.execute(() -> {
      // The open positions are read when the task runs, and each is flattened for its own account
      // and instrument.
      for (Position p : (List<Position>)PositionDirectory.getOpen())
        AppServices.flattenPosition(p.getAccount(), p.getInstrument(), false, null);
    });
  }

  /** Purges the stored trade history, or loads it again, then runs done on the JavaFX thread. */
  public static void runTradeHistoryAction(boolean purge, Runnable done) {
    // Either branch runs on the caller's thread before done is posted.
    if (purge) TradeHistoryDirectory.deleteAll();
    else TradeHistoryDirectory.load();
    if (done != null) UIUtil.runLater(done);
  }

  /** Opens the alert dialog on a new alert, for the graph's instrument when a graph is given. */
  public static void createAlert(Graph graph) {
    Alert alert = new Alert();
    if (graph != null) alert.setInstrument(graph.getInstrument());
    // Only the dialog is opened here; the alert holds an instrument only when a graph was given.
    UIUtil.runLater(() -> new AlertDialog(alert, true, false).show());
  }

  /** Removes the alerts drawn on the chart. */
  public static void cancelAlerts(String chartKey) {
    // The loop walks a copy, so removing from the directory does not disturb it.
    for (Alert a : new ArrayList<Alert>(AlertDirectory.getAll())) {
      if (CommonUtil.isEqual(chartKey, a.getChartKey())) AlertDirectory.remove(a);
    }
  }

  public static void cancelAllAlerts() {
    for (Alert a : new ArrayList<Alert>(AlertDirectory.getAll())) AlertDirectory.remove(a);
  }

  public static void clearAlertHistory() {
    // The history list is cleared in place through the directory's getter.
    AlertDirectory.getHistory().clear();
  }
}
