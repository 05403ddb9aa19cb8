/*
 * Keeps the state a window's charts share, as observable properties that toolbars and menus bind
 * to or read: the active chart, its chart panel, the page shown and the instrument. Only the
 * cross-hair flag is persisted, written by getNVPs and read back by fromJSON. destroy unbinds the
 * page and clears the chart references so this object no longer holds the window's charts.
 */
package cu;

import com.melsanex.common.util.Persistable;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.ui.component.ChartSearchPanel;
import com.melsanex.platform.ui.draw.ChartPanel;

import app.dom.DomPanelState;
import chart.DockPage;
import windows.AppWindow;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.json.JSONObject;

/**
 * What the console's charts share: the active chart with its chart panel and instrument, the page
 * shown, the search panel and the cross-hair setting. The toolbars and menus act through it on the
 * active chart.
 */
public class ChartContext implements Persistable {
  private final AppWindow window;
  private final ObjectProperty<DockPage> activeChart = new SimpleObjectProperty<>();
  private final ObjectProperty<ChartPanel> chartPanel = new SimpleObjectProperty<>();
  /**
   * Raw type, holding whatever the dock pane shows.
   */
  private final ObjectProperty page = new SimpleObjectProperty();
  private final ObjectProperty<MWInstrument> instrument = new SimpleObjectProperty<>();
  private ChartSearchPanel searchPanel;
  /**
   * Starts off; fromJSON restores it.
   */
  private boolean crossHair = false;

  public ChartContext(AppWindow window) {
    this.window = window;
  }

  public AppWindow getWindow() {
    return window;
  }

  public ObjectProperty<DockPage> activeChartProperty() {
    return activeChart;
  }

  public ObjectProperty<ChartPanel> chartPanelProperty() {
    return chartPanel;
  }

  /** The page shown by the window's dock pane. */
  public ObjectProperty pageProperty() {
    return page;
  }

  public ObjectProperty<MWInstrument> instrumentProperty() {
    return instrument;
  }

  public void setSearchPanel(ChartSearchPanel panel) {
    this.searchPanel = panel;
  }

  public ChartSearchPanel getSearchPanel() {
    return searchPanel;
  }

  /** The cross hair shown on every chart of the window. */
  public void setCrossHair(boolean b) {
    // Only stored here; this is the value getNVPs saves.
    crossHair = b;
  }

  /** The toolbars work on the context itself: its window's actions and its active chart. */
  public ChartContext getToolBarModel() {
    return this;
  }

  /** The order state of the active chart, or null without one. */
  public DomPanelState getState() {
    // A null active chart gives null.
    return (DomPanelState)activeChart.get();
  }

  /** Lays out the active chart again. */
  public void refresh() {
    // Without an active chart nothing happens.
    if (activeChart.get() != null) activeChart.get().updateLayout();
  }

  public void destroy() {
    // Unbinding does no harm when the page was never bound.
    page.unbind();
    activeChart.set(null);
    chartPanel.set(null);
    searchPanel = null;
  }

  @Override
  public List getNVPs() {
    List list = new ArrayList();
    // One name-value pair, such as "crossHair":true, with the name quoted by JSONObject.quote.
    list.add(JSONObject.quote("crossHair") + ":" + crossHair);
    return list;
  }

  @Override
  public void fromJSON(JSONObject obj) {
    // A missing key reads as false, the field's starting value.
    crossHair = obj.optBoolean("crossHair", false);
  }
}
