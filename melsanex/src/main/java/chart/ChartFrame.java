/*
 * Shows one chart page in an application window, under a chart menu bar, and makes the window's
 * chart context and instrument follow that page. The constructor builds the page, makes it the
 * context's active chart, binds the context's chart panel and instrument to the page's, and
 * listens for the page's instrument so the window's instrument and title stay in step. Saving adds
 * the page's instrument and settings to the window's own values, and restoring hands the page its
 * settings before the window's. On destroy, the context is unbound before the page and then the
 * context are destroyed.
 */
package chart;

import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.databean.MWInstrument;

import cu.ChartContext;
import windows.AppWindow;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.json.JSONObject;

/**
 * A window that shows one chart page, under the chart menu bar. The page is the window's active
 * chart, and its instrument is the window's.
 */
public class ChartFrame extends AppWindow {
  /**
   * Made with this window as its owner; the page and menu bar are built against it.
   */
  private final ChartContext chartContext = new ChartContext(this);
  private final DockPage page;
  private final ChartMenuBar menuBar;

  public ChartFrame(MWInstrument instrument) {
    page = DockPage.forInstrument(chartContext, instrument);
    chartContext.activeChartProperty().set(page);
    // Bound rather than set, so that the context's chart panel and instrument change whenever the
    // page selects another panel or shows another instrument.
    chartContext.chartPanelProperty().bind(page.chartPanelProperty());
    chartContext.instrumentProperty().bind(page.instrumentProperty());
    // Seeds the window's instrument, since the listener added at the end of the constructor only
    // sees later changes.
    instrumentProperty.set(page.getInstrument());
    menuBar = new ChartMenuBar(this, this);
    VBox.setVgrow(page, Priority.ALWAYS);
    initialize();
    setDefaultSize((int)AppConfig.getDefaultWindowSize().getWidth(), (int)AppConfig.getDefaultWindowSize().getHeight());
    updateTitle();
    // Keeps the window's instrument and title following the page, whether the page's instrument
    // changes from this window or from its link group.
    page.instrumentProperty().addListener((p, o, n) -> {
      instrumentProperty.set((MWInstrument)n);
      updateTitle();
    });
  }

  /** Shows the instrument on the window's chart. */
  @Override
  public void setInstrument(MWInstrument instrument) {
    page.setInstrument(instrument);
  }

  @Override
  protected void rebuildLayout() {
    getRootBox().getChildren().setAll(menuBar, page);
    // Hiding alone would leave the bar's space in the VBox; setManaged(false) also takes it out of
    // the layout.
    menuBar.setVisible(isShowMenuBar());
    menuBar.setManaged(isShowMenuBar());
  }

  @Override
  protected void registerActions() {
    super.registerActions();
    // The panels beside the chart, as the console shows them beside its active chart.
    actions.register(Action.SHOW_TRADE_PANEL, e -> page.showTradePanel(true));
    // Toggles the time and sales panel, while SHOW_TRADE_PANEL only ever shows the trade panel.
    actions.register(Action.SHOW_TS_PANEL, e -> page.setPanelVisible(!page.isTimeSalesShown()));
    // Any change of the menu bar setting lays the root box out again, so the bar's visibility and
    // space follow it.
    showMenuBarProperty().addListener((p, o, n) -> rebuildLayout());
  }

  /** The title the menu bar is named by: the window's type with the instrument's symbol. */
  public String getMenuTitle() {
    MWInstrument instr = page.getInstrument();
    // With no instrument, an empty symbol is passed to the title text.
    return getString("TITLE_CHART", instr == null ? "" : instr.getSymbol());
  }

  @Override
  public void updateTitle() {
    setTitle(getMenuTitle());
  }

  @Override
  protected String getTypeName() {
    return "chart";
  }

  /** The window's bounds and bars, its instrument, and its chart's own settings. */
  @Override
  public List getNVPs() {
    List list = super.getNVPs();
    list.add(nvp("instr", page.getInstrument()));
    list.add(nvp("settings", page));
    return list;
  }

  /** Restores what getNVPs saved; the instrument is the one the window was made with. */
  @Override
  public void fromJSON(JSONObject obj) {
    if (obj.optJSONObject("settings") != null) page.fromJSON(obj.getJSONObject("settings"));
    super.fromJSON(obj);
  }

  @Override
  public ChartContext getChartContext() {
    return chartContext;
  }

  @Override
  public List getPanels() {
    List list = new ArrayList();
    list.add(page);
    return list;
  }

  @Override
  public void destroy() {
    super.destroy();
    // Unbinding first keeps the context's properties from following the page while its destroy
    // clears its selected chart panel.
    chartContext.chartPanelProperty().unbind();
    chartContext.instrumentProperty().unbind();
    page.destroy();
    chartContext.destroy();
  }
}
