/*
 * Wires the menu and toolbar actions of one window to handlers that act on whichever chart is
 * active when the action fires. register creates one instance per window and binds each Action to
 * a lambda. The handlers look up the active page, panel, graph and instrument afresh on every call
 * and return quietly when one is missing. Dialogs are owned by the window and use its localized
 * strings, and choices flow back into the DockPage, Graph, BrandConfig or the analysis store.
 */
package chart;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.databean.ChartTemplate;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.StrategyAnalysis;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums.BarData;
import com.melsanex.platform.sdk.common.Enums.BarSizeType;
import com.melsanex.platform.sdk.common.Enums.IntervalType;
import com.melsanex.platform.ui.draw.ChartPanel;
import com.melsanex.platform.ui.draw.Graph;

import brand.BrandConfig;
import dataio.DataExportWindow;
import dataio.DataImportWindow;
import dataio.TickDataImportWindow;
import windows.AppWindow;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * The chart actions of a window's menus and toolbars, carried out on the window's active chart:
 * its bar size and bar type, the data its bars follow, its view (zoom, grid, volume, scale,
 * scrolling, cursor data, cross hair, font size), its alerts, its link group, its template, its
 * picture and its data; and the export and import of analyses.
 */
public class ChartActions {
  private final AppWindow window;

  private ChartActions(AppWindow window) {
    this.window = window;
  }

  /** Registers the chart actions with the window's actions. */
  public static void register(AppWindow window, AppWindow.Actions actions) {
    ChartActions c = new ChartActions(window);
    // The new chart and data windows need an instrument and are skipped without one; the DOM,
    // order book and time and sales openers get it even when it is null.
    actions.register(Action.NEW_CHART_WINDOW, e -> { if (c.instrument() != null) new ChartFrame(c.instrument()).show(); });
    actions.register(Action.NEW_DOM_WINDOW, e -> ActionDispatcher.openDOM(c.instrument()));
    actions.register(Action.NEW_ORDER_BOOK_WINDOW, e -> ActionDispatcher.openOrderBook(c.instrument()));
    actions.register(Action.NEW_TS_WINDOW, e -> ActionDispatcher.openTimeSales(c.instrument()));
    actions.register(Action.CREATE_ALERT, e -> ActionDispatcher.createAlert(c.graph()));
    actions.register(Action.NEXT_BAR_SIZE, e -> c.stepBarSize(1));
    actions.register(Action.PREV_BAR_SIZE, e -> c.stepBarSize(-1));
    // Both the toolbar type button and the interval action open the same bar size dialog.
    actions.register(Action.TB_CHOOSE_BAR_TYPE, e -> c.chooseBarSize());
    actions.register(Action.CHANGE_INTERVAL, e -> c.chooseBarSize());
    actions.register(Action.TB_BAR_DATA, e -> c.chooseBarData());
    actions.register(Action.TB_LINK_CHART, e -> c.chooseLink());
    actions.register(Action.TB_QUICK_SEARCH, e -> { if (window.getChartContext() != null && window.getChartContext().getSearchPanel() != null) window.getChartContext().getSearchPanel().requestFocus(); });
    actions.register(Action.ZOOM_OUT, e -> c.onGraph(Graph::zoomOut));
    actions.register(Action.SHOW_GRID, e -> c.onGraph(g -> g.setShowGrid(!g.isShowGrid())));
    actions.register(Action.SHOW_VOLUME, e -> c.onGraph(g -> g.setShowVolume(!g.isShowVolume())));
    actions.register(Action.SHOW_CURSOR_DATA, e -> c.onGraph(g -> g.setCursorData(!g.isCursorData())));
    actions.register(Action.AUTO_SCALE, e -> c.onGraph(g -> g.setAutoScale(!g.isAutoScale())));
    actions.register(Action.SEMI_LOG, e -> c.onGraph(g -> g.setSemiLog(!g.isSemiLog())));
    actions.register(Action.LOCK_SCROLL, e -> c.onGraph(g -> g.setScrollLocked(!g.isScrollLocked())));
    actions.register(Action.GOTO_DATE, e -> c.goToDate());
    actions.register(Action.TIME_SPAN, e -> c.chooseTimeSpan());
    actions.register(Action.SAVE_AS_IMAGE, e -> c.saveImage());
    actions.register(Action.EXPORT_DATA, e -> { if (c.instrument() != null) new DataExportWindow(c.instrument()).show(); });
    actions.register(Action.IMPORT_DATA, e -> { if (c.instrument() != null) new DataImportWindow(c.instrument()).show(); });
    actions.register(Action.IMPORT_TICK_DATA, e -> { if (c.instrument() != null) new TickDataImportWindow(c.instrument()).show(); });
    actions.register(Action.SHOW_CROSS_HAIR, e -> {
      // Cross hair is kept in the shared chart settings rather than on the graph; only the active
      // graph is repainted.
      AppConfig.getChartSettings().set("crossHair", !AppConfig.isCrossHair());
      c.onGraph(Graph::repaint);
    });
    actions.register(Action.INCREASE_FONT, e -> c.stepFontSize(1));
    actions.register(Action.DECREASE_FONT, e -> c.stepFontSize(-1));
    actions.register(Action.APPLY_TEMPLATE, e -> c.applyTemplate());
    actions.register(Action.EXPORT_ANALYSIS, e -> c.exportAnalysis());
    actions.register(Action.IMPORT_ANALYSIS, e -> c.importAnalysis());
  }

  private DockPage page() {
    return window.getActiveChart();
  }

  private ChartPanel panel() {
    // Each accessor yields null when the one before it does, so each handler needs only one null
    // check.
    return page() == null ? null : page().getChartPanel();
  }

  private Graph graph() {
    return panel() == null ? null : panel().getGraph();
  }

  private MWInstrument instrument() {
    // Falls back to the window's instrument when no chart is active or the chart has none.
    return page() != null && page().getInstrument() != null ? page().getInstrument() : window.getInstrument();
  }

  private void onGraph(Consumer<Graph> action) {
    if (graph() != null) action.accept(graph());
  }

  /** Shows the next (or the previous) bar size of the selector, as the tabs list them. */
  void stepBarSize(int step) {
    DockPage page = page();
    // A locked page keeps its bar size.
    if (page == null || page.isLocked()) return;
    List<BarSize> sizes = AppConfig.getBarSizes(page.getInstrument());
    if (sizes.isEmpty()) return;
    int i = sizes.indexOf(page.getBarSize());
    // Example: with 5 sizes and the current one at index 4, a step of 1 gives floorMod(5, 5) = 0,
    // wrapping to the first, and a step of -1 from index 0 gives 4. A size not in the list starts
    // at the first when going forward or the last when going back.
    page.setBarSize(sizes.get(i < 0 ? (step > 0 ? 0 : sizes.size() - 1) : Math.floorMod(i + step, sizes.size())));
  }

  /**
   * Asks for a bar type of those the instrument offers and its interval, with a reversal for the
   * types that take one and a unit for time bars, and shows the chart at that size.
   */
  void chooseBarSize() {
    DockPage page = page();
    if (page == null || page.isLocked()) return;
    BarSize cur = page.getBarSize();
    ComboBox<BarSizeType> type = new ComboBox<>();
    type.getItems().setAll(AppConfig.getBarSizeTypes(page.getInstrument()));
    // Starts on the current type if the instrument offers it, else on LINEAR.
    type.setValue(type.getItems().contains(cur.getType()) ? cur.getType() : BarSizeType.LINEAR);
    ComboBox<IntervalType> unit = new ComboBox<>();
    unit.getItems().setAll(IntervalType.SECOND, IntervalType.MINUTE, IntervalType.DAY, IntervalType.WEEK, IntervalType.MONTH);
    unit.setValue(cur.getIntervalType() == null ? IntervalType.MINUTE : cur.getIntervalType());
    // The interval and reverse fields start at 1 or more, even for a size without a reverse.
    TextField interval = new TextField(String.valueOf(Math.max(1, cur.getInterval())));
    TextField reverse = new TextField(String.valueOf(Math.max(1, cur.getReverseInterval())));
    // Runs again on every type change: the unit applies only to time types and the reverse only to
    // types that read one.
    Runnable enable = () -> {
      unit.setDisable(!isTimeType(type.getValue()));
      reverse.setDisable(!hasReverse(type.getValue()));
    };
    type.valueProperty().addListener((o, a, b) -> enable.run());
    enable.run();
    GridPane grid = new GridPane();
    grid.setHgap(8);
    grid.setVgap(6);
    grid.addRow(0, new Label(window.getString("LBL_TYPE")), type);
    grid.addRow(1, new Label(window.getString("LBL_INTERVAL")), interval, unit);
    grid.addRow(2, new Label(window.getString("LBL_REVERSE")), reverse);
    Dialog<ButtonType> dlg = dialog("TB_CHOOSE_BAR_TYPE");
    dlg.getDialogPane().setContent(grid);
    if (dlg.showAndWait().orElse(ButtonType.CANCEL) != ButtonType.OK) return;
    int n = CommonUtil.toInt(interval.getText().trim()), r = CommonUtil.toInt(reverse.getText().trim());
    // An interval of zero or less cancels the change.
    if (n <= 0) return;
    BarSizeType t = type.getValue();
    // Time types take a unit and a count, such as LINEAR, MINUTE, 5. Other types take a count and
    // a reverse, forced to at least 1 where hasReverse holds and 0 otherwise. Example: REVERSAL
    // with interval 4 and a reverse field of 0 becomes 4 and 1.
    page.setBarSize(isTimeType(t) ? BarSize.getBarSize(t, unit.getValue(), n) : BarSize.getBarSize(t, n, hasReverse(t) ? Math.max(1, r) : 0));
  }

  static boolean isTimeType(BarSizeType t) {
    // Only these two types are time based, and their bar size is built with an IntervalType.
    return t == BarSizeType.LINEAR || t == BarSizeType.OFA_LINEAR;
  }

  /** The types whose builders read a reverse interval: reversal, point and figure, swing breakout, hybrid Renko. */
  static boolean hasReverse(BarSizeType t) {
    return t == BarSizeType.REVERSAL || t == BarSizeType.POINT_AND_FIGURE || t == BarSizeType.OFA || t == BarSizeType.HYBRID_RENKO;
  }

  /** Asks for the price data the bars follow: trades, bids, asks or the mid-point. */
  void chooseBarData() {
    DockPage page = page();
    if (page == null) return;
    // Starts on the page's current data and offers every BarData value; cancelling leaves it
    // unchanged.
    ChoiceDialog<BarData> dlg = new ChoiceDialog<>(page.getBarData(), BarData.values());
    dlg.initOwner(window);
    dlg.setTitle(window.getString("TB_BAR_DATA"));
    dlg.setHeaderText(null);
    dlg.showAndWait().ifPresent(page::setBarData);
  }

  /** Asks for the link group of the active chart. */
  void chooseLink() {
    DockPage page = page();
    if (page == null) return;
    List<Object> links = new ArrayList<>();
    // The localized none entry stands first and maps back to a null link.
    links.add(window.getString("LBL_NONE"));
    links.addAll(Enums.ChartLink.availableLinks());
    ChoiceDialog<Object> dlg = new ChoiceDialog<>(page.getChartLink() == null ? links.get(0) : page.getChartLink(), links);
    dlg.initOwner(window);
    dlg.setTitle(window.getString("TB_LINK_CHART"));
    dlg.setHeaderText(null);
    // Anything other than a ChartLink, that is the none entry, clears the link.
    dlg.showAndWait().ifPresent(l -> page.setChartLink(l instanceof Enums.ChartLink ? (Enums.ChartLink)l : null));
  }

  /** Asks for a date and shows the chart's bars of that date. */
  void goToDate() {
    Graph g = graph();
    if (g == null) return;
    DatePicker date = new DatePicker(LocalDate.now());
    Dialog<ButtonType> dlg = dialog("GOTO_DATE");
    dlg.getDialogPane().setContent(date);
    if (dlg.showAndWait().orElse(ButtonType.CANCEL) == ButtonType.OK && date.getValue() != null)
      g.goTo(date.getValue().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
  }

  /** Asks for a number of days and shows the bars of those last days across the chart. */
  void chooseTimeSpan() {
    Graph g = graph();
    if (g == null) return;
    ChoiceDialog<Integer> dlg = new ChoiceDialog<>(1, Arrays.asList(1, 2, 5, 10, 20, 30, 90, 180, 365));
    dlg.initOwner(window);
    dlg.setTitle(window.getString("TIME_SPAN"));
    dlg.setHeaderText(null);
    dlg.setContentText(window.getString("LBL_DAYS"));
    // Days become milliseconds at 86,400,000 per day, so 5 days gives 432,000,000. The long
    // literal keeps 365 days, 31,536,000,000, from overflowing int.
    dlg.showAndWait().ifPresent(days -> g.showSpan(days * 86400000L));
  }

  /** Writes the active chart as it is drawn now to a PNG file the user chooses. */
  void saveImage() {
    ChartPanel p = panel();
    // No chart or no image ends here, before any file dialog opens.
    BufferedImage image = p == null ? null : p.createImage();
    if (image == null) return;
    FileChooser fc = new FileChooser();
    // Suggests the symbol as the file name, such as ES.png, or chart.png without an instrument.
    fc.setInitialFileName(page().getInstrument() == null ? "chart.png" : page().getInstrument().getSymbol() + ".png");
    File f = fc.showSaveDialog(window);
    if (f == null) return;
    try {
      ImageIO.write(image, "png", f);
    }
    catch (Exception ex) {
      CommonUtil.logger.warning("ChartActions::saveImage() " + f + " error: " + ex.getMessage());
    }
  }

  /** Makes the fonts of the user's font size (FontProvider) a step larger or smaller. */
  void stepFontSize(int step) {
    BrandConfig.FontSize[] sizes = BrandConfig.FontSize.values();
    // Clamped to the enum's range: LARGE plus one gives EXTRA_LARGE, EXTRA_LARGE plus one stays
    // EXTRA_LARGE, and SMALL minus one stays SMALL.
    BrandConfig.setFontSize(sizes[Math.max(0, Math.min(sizes.length - 1, BrandConfig.getFontSize().ordinal() + step))]);
    // The size is stored globally in BrandConfig; only the active graph is repainted here.
    onGraph(Graph::repaint);
  }

  /** Asks for one of the chart templates and applies it to the active chart, as the Template menu does. */
  void applyTemplate() {
    List<ChartTemplate> templates = ChartTemplate.getAll();
    // Does nothing with no chart or no templates; the first template is preselected.
    if (panel() == null || templates.isEmpty()) return;
    ChoiceDialog<ChartTemplate> dlg = new ChoiceDialog<>(templates.get(0), templates);
    dlg.initOwner(window);
    dlg.setTitle(window.getString("APPLY_TEMPLATE"));
    dlg.setHeaderText(null);
    // The panel is looked up after the dialog closes.
    dlg.showAndWait().ifPresent(panel()::applyTemplate);
  }

  /** Writes an analysis the user chooses to a JSON file. */
  void exportAnalysis() {
    List<StrategyAnalysis> all = StrategyAnalysis.getAll();
    if (all.isEmpty()) return;
    ChoiceDialog<StrategyAnalysis> dlg = new ChoiceDialog<>(all.get(0), all);
    dlg.initOwner(window);
    dlg.setTitle(window.getString("EXPORT_ANALYSIS"));
    dlg.setHeaderText(null);
    StrategyAnalysis a = dlg.showAndWait().orElse(null);
    if (a == null) return;
    FileChooser fc = new FileChooser();
    fc.setInitialFileName(a.getName() + ".json");
    File f = fc.showSaveDialog(window);
    // The file holds the analysis's toJSON form, which importAnalysis reads back.
    if (f != null) CommonUtil.writeFile(f, a.toJSON().toString());
  }

  /** Reads an analysis from a JSON file; it takes the place of one of the same name. */
  void importAnalysis() {
    File f = new FileChooser().showOpenDialog(window);
    if (f == null) return;
    try {
      JSONObject o = new JSONObject(CommonUtil.readFile(f));
      // Every existing analysis whose name equals the file's name, ignoring case, is removed
      // before the new one is read.
      for (StrategyAnalysis a : StrategyAnalysis.getAll()) if (a.getName().equalsIgnoreCase(o.optString("name"))) a.remove();
      // fromJSON fills the new analysis, and save then writes the whole store.
      new StrategyAnalysis().fromJSON(o);
      StrategyAnalysis.save();
    }
    catch (Exception ex) {
      CommonUtil.logger.warning("ChartActions::importAnalysis() " + f + " error: " + ex.getMessage());
    }
  }

  private Dialog<ButtonType> dialog(String titleKey) {
    Dialog<ButtonType> dlg = new Dialog<>();
    dlg.initOwner(window);
    dlg.setTitle(window.getString(titleKey));
    // OK and Cancel are the only buttons, and callers treat anything but OK, including closing the
    // dialog, as cancel.
    dlg.getDialogPane().getButtonTypes().setAll(ButtonType.OK, ButtonType.CANCEL);
    return dlg;
  }
}
