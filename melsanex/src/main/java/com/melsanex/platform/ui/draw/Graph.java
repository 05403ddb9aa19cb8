package com.melsanex.platform.ui.draw;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.themes.BarTheme;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.databean.Alert;
import com.melsanex.platform.databean.AlertDirectory;
import com.melsanex.platform.databean.AlertHistory;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.Enums.BarInput;
import com.melsanex.platform.ui.draw.component.graph.AlertProxy;
import com.melsanex.platform.ui.draw.component.graph.CompactScaleFormatter;
import com.melsanex.platform.ui.draw.component.graph.ValueScale;
import com.melsanex.platform.ui.draw.component.graph.ZoomComponent;

import bars.Bar2;
import listeners.AlertListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import javafx.geometry.Point2D;
import javafx.scene.control.ContextMenu;

/**
 * The price graph of a chart panel: the panel's bars drawn as candles with their volume below, a
 * value scale for prices and one for volume, the studies applied to the chart and the figures
 * placed on it (alerts, orders, drawings). It paints with Java 2D; the panel copies the result
 * onto its canvas.
 */
public class Graph extends DrawComponent
{
  /** The looks of a graph: the chart theme and the bar theme. */
  public static class GraphSettings
  {
    private ChartTheme theme;
    private BarTheme barTheme;

    public ChartTheme getTheme() { return theme != null ? theme : ChartTheme.getTheme(); }
    public void setTheme(ChartTheme theme) { this.theme = theme; }
    public BarTheme getBarTheme() { return barTheme != null ? barTheme : BarTheme.getTheme(); }
    public void setBarTheme(BarTheme barTheme) { this.barTheme = barTheme; }
  }

  /** The plot rectangle in whole pixels. */
  public static class PlotArea
  {
    private final Rectangle r;

    PlotArea(Rectangle r) { this.r = r; }

    public int getLeft() { return r.x; }
    public int getRight() { return r.x + r.width; }
    public int getTop() { return r.y; }
    public int getBottom() { return r.y + r.height; }
  }

  /** The horizontal room given to each bar. */
  static final int BAR_SPACING = 8;
  private static final int TIME_AXIS_HEIGHT = 18;
  private static final Color UP = new Color(38, 166, 91), DOWN = new Color(214, 48, 49);

  private final ChartPanel panel;
  private final List<Figure> figures = new ArrayList<>();
  private final List<Object> studies = new ArrayList<>();
  private final GraphSettings settings = new GraphSettings();
  private final ValueScale priceScale = new ValueScale();
  private final ValueScale volumeScale = new CompactScaleFormatter();
  private final String chartKey = UUID.randomUUID().toString();
  private Rectangle plotBounds = new Rectangle();
  private boolean initialized, replay, dropping;
  private Figure dragged, hovered;
  /** What the view shows: grid, volume, the cursor's bar, a price range fitted to the bars. */
  private boolean showGrid = true, showVolume = true, cursorData, autoScale = true;
  /** The room of a bar and the index of the last bar shown; -1 follows the latest bar. */
  private int barSpacing = BAR_SPACING, endIndex = -1;
  /** The views a zoom left, for ZOOM_OUT: bar spacing and end index. */
  private final Deque<int[]> zooms = new ArrayDeque<>();
  private ZoomComponent zoom;
  private double zoomStart, cursorX = -1, cursorY = -1;
  /** Shows the alerts of the chart's instrument as they come and go. */
  private final AlertListener alertListener = new AlertListener() {
    public void alertAdded(Alert alert) { UIUtil.runOnFxThread(() -> showAlerts()); }
    public void alertRemoved(Alert alert) { UIUtil.runOnFxThread(() -> hideAlert(alert, true)); }
    public void alertChanged(Alert alert) { UIUtil.runOnFxThread(() -> showAlerts()); }
    public void alertTriggered(Alert alert, AlertHistory history) { UIUtil.runOnFxThread(() -> hideAlert(alert, true)); }
    public void historyChanged() {}
    public void historyRemoved(AlertHistory history) {}
  };

  public Graph(ChartPanel panel)
  {
    this.panel = panel;
    setContainer(panel);
    AlertDirectory.addListener(alertListener);
  }

  public ChartPanel getPanel() { return panel; }
  public MWInstrument getInstrument() { return panel.getInstrument(); }
  public GraphSettings getSettings() { return settings; }
  public BarTheme getBarTheme() { return settings.getBarTheme(); }
  /** Studies are drawn in the colours of the chart theme. */
  public ChartTheme getStudyTheme() { return settings.getTheme(); }

  /** The key that ties chart alerts to this graph. */
  public String getChartKey() { return chartKey; }

  public boolean isReplay() { return replay; }

  /** Starts or stops replay; each figure is told. */
  public void setReplay(boolean replay)
  {
    if (this.replay == replay) return;
    this.replay = replay;
    for (Figure f : getFigures()) {
      if (replay) f.onReplayStart();
      else f.onReplayStop();
    }
    repaint();
  }

  /** True once the graph has been laid out on a canvas with a size. */
  public boolean isInitialized() { return initialized; }

  public Rectangle getPlotBounds() { return plotBounds; }
  public PlotArea getPlotArea() { return new PlotArea(plotBounds); }
  public int getPlotWidth() { return plotBounds.width; }

  /** The scale the input is drawn against: volume has its own, every price input the price scale. */
  public ValueScale getScale(BarInput input)
  {
    return input == BarInput.VOLUME ? volumeScale : priceScale;
  }

  public List getStudies() { return new ArrayList<>(studies); }

  /** Applies the study to the chart. */
  public void addStudy(Object study) { studies.add(study); }

  // ---------------------------------------------------------------------------------------------
  // Figures

  public synchronized List<Figure> getFigures() { return new ArrayList<>(figures); }

  public synchronized void addFigure(Figure figure)
  {
    if (figure == null || figures.contains(figure)) return;
    figure.setContainer(this);
    figures.add(figure);
    if (initialized) figure.updateLayout();
    repaint();
  }

  /** Takes the figure off the graph and destroys it. */
  public void removeFigure(Figure figure)
  {
    synchronized (this) {
      if (!figures.remove(figure)) return;
    }
    if (figure == dragged) dragged = null;
    if (figure == hovered) hovered = null;
    boolean wasSelected = figure.isSelected();
    if (!figure.isDestroyed()) figure.destroy();
    if (wasSelected) fireSelection();
    repaint();
  }

  /** The figures that are selected now. */
  public List<Figure> getSelectedFigures()
  {
    List<Figure> list = new ArrayList<>();
    for (Figure f : getFigures()) if (f.isSelected()) list.add(f);
    return list;
  }

  /** Selects or deselects the figure; selecting it deselects the others. */
  public void setFigureSelected(Figure figure, boolean selected)
  {
    if (selected) {
      setSelectedComponent(figure);
      figure.setSelected(true);
    }
    else if (figure.isSelected()) {
      figure.setSelected(false);
      fireSelection();
      repaint();
    }
  }

  /** Makes the figure the only selected one and tells the panel's selection listeners. */
  public void setSelectedComponent(Figure figure)
  {
    List<Figure> sel = getSelectedFigures();
    if (sel.size() == 1 && sel.get(0) == figure) return;
    for (Figure f : sel) if (f != figure) f.setSelected(false);
    if (figure != null && !figure.isSelected()) figure.setSelected(true);
    if (figure != null) figure.onSelect();
    fireSelection();
    repaint();
  }

  private void clearSelection()
  {
    List<Figure> sel = getSelectedFigures();
    if (sel.isEmpty()) return;
    for (Figure f : sel) f.setSelected(false);
    fireSelection();
    repaint();
  }

  private void fireSelection()
  {
    panel.fireSelected(getSelectedFigures());
  }

  // ---------------------------------------------------------------------------------------------
  // Drag and drop of new figures

  public void startDrop() { dropping = true; }

  /** Moves the unplaced figure that is being dropped to the point. */
  public void dragTo(Point2D p)
  {
    if (!dropping || p == null) return;
    for (Figure f : getFigures()) {
      if (!f.isPlaced()) f.moveTo(p.getX(), p.getY());
    }
    repaint();
  }

  /** Keeps the dropped figure on the graph and lays it out. */
  public void commitFigure(Figure figure)
  {
    addFigure(figure);
    figure.setPlaced(true);
    figure.updateLayout();
    repaint();
  }

  public void finishDrop() { dropping = false; }

  public void cancelDrop() { dropping = false; }

  // ---------------------------------------------------------------------------------------------
  // Alerts

  /**
   * Shows each alert of the chart's instrument that is global or this chart's own, and takes off
   * those of another instrument.
   */
  public void showAlerts()
  {
    List<Alert> shown = new ArrayList<>();
    for (Figure f : getFigures()) {
      if (!(f instanceof AlertProxy)) continue;
      if (f.isApplicable(this)) shown.add(((AlertProxy)f).getAlert());
      else hideAlert(((AlertProxy)f).getAlert(), false);
    }
    MWInstrument inst = getInstrument();
    for (Alert a : AlertDirectory.getAll()) {
      if (inst == null || a.getInstrument() != inst || shown.contains(a) || !a.isGlobal() && !chartKey.equals(a.getChartKey())) continue;
      if (a.getConditions().isEmpty()) continue;
      addFigure(new AlertProxy(this, a));
    }
    repaint();
  }

  /** Takes the alert's proxy off: destroyed when the alert is gone, else only let go of. */
  private void hideAlert(Alert alert, boolean gone)
  {
    for (Figure f : getFigures()) {
      if (!(f instanceof AlertProxy) || ((AlertProxy)f).getAlert() != alert) continue;
      if (gone) removeFigure(f);
      else {
        synchronized (this) { figures.remove(f); }
        f.detach();
        if (alert.getGraph() == this) alert.setGraph(null);
      }
    }
    repaint();
  }

  /**
   * The chart closes: it no longer hears the alerts, and its figures are destroyed, except while
   * the program exits, when the alerts it shows are only let go of and stay in the directory.
   */
  void destroy()
  {
    AlertDirectory.removeListener(alertListener);
    for (Figure f : getFigures()) {
      if (f instanceof AlertProxy && ActionDispatcher.isExiting()) f.detach();
      else if (!f.isDestroyed()) f.destroy();
    }
  }

  // ---------------------------------------------------------------------------------------------
  // The view

  public boolean isShowGrid() { return showGrid; }
  public void setShowGrid(boolean b) { showGrid = b; repaint(); }
  public boolean isShowVolume() { return showVolume; }
  public void setShowVolume(boolean b) { showVolume = b; repaint(); }
  public boolean isCursorData() { return cursorData; }
  public void setCursorData(boolean b) { cursorData = b; repaint(); }
  public boolean isSemiLog() { return priceScale.isLog(); }
  public void setSemiLog(boolean b) { priceScale.setLog(b); repaint(); }

  /** With auto scale off, the price range stays where it is now. */
  public boolean isAutoScale() { return autoScale; }
  public void setAutoScale(boolean b) { autoScale = b; repaint(); }

  /** A locked scroll keeps the bars shown now in place as new bars come. */
  public boolean isScrollLocked() { return endIndex >= 0; }
  public void setScrollLocked(boolean b)
  {
    endIndex = b ? Math.max(0, panel.getBars().size() - 1) : -1;
    repaint();
  }

  public int getBarSpacing() { return barSpacing; }

  /** Shows the bars from the first index to the last one, both included, across the plot. */
  public void zoomTo(int first, int last)
  {
    int size = panel.getBars().size();
    last = Math.min(last, size - 1);
    first = Math.max(0, Math.min(first, last));
    if (last < 0 || plotBounds.width <= 0) return;
    zooms.push(new int[] {barSpacing, endIndex});
    barSpacing = Math.max(1, plotBounds.width / (last - first + 1));
    endIndex = last;
    repaint();
  }

  /** Shows the latest bars at the default spacing, as a new chart does. */
  void resetView()
  {
    zooms.clear();
    barSpacing = BAR_SPACING;
    endIndex = -1;
  }

  /** Goes back to the view before the last zoom. */
  public void zoomOut()
  {
    int[] v = zooms.isEmpty() ? new int[] {BAR_SPACING, -1} : zooms.pop();
    barSpacing = v[0];
    endIndex = v[1];
    repaint();
  }

  /** Shows the bar that holds the time (or the first after it) in the middle of the plot. */
  public void goTo(long time)
  {
    List<Bar2> bars = panel.getBars();
    int i = 0;
    while (i < bars.size() - 1 && bars.get(i).getEndTime() < time) i++;
    endIndex = Math.min(bars.size() - 1, i + Math.max(1, plotBounds.width / barSpacing) / 2);
    repaint();
  }

  /** Shows the bars of the last span of time, up to the latest bar. */
  public void showSpan(long millis)
  {
    List<Bar2> bars = panel.getBars();
    if (bars.isEmpty()) return;
    long from = bars.get(bars.size() - 1).getStartTime() - millis;
    int i = bars.size() - 1;
    while (i > 0 && bars.get(i - 1).getStartTime() >= from) i--;
    zoomTo(i, bars.size() - 1);
    endIndex = -1;
  }

  /** The index among all the bars of the bar at x, or -1 outside them. */
  int barIndexAt(double x)
  {
    List<Bar2> bars = panel.getBars();
    int first = firstVisible(bars), i = first + (int)((x - plotBounds.x) / barSpacing);
    return i < first || i >= Math.min(bars.size(), first + getVisibleBars().size()) ? -1 : i;
  }

  private int firstVisible(List<Bar2> bars)
  {
    int end = endIndex < 0 ? bars.size() : Math.min(bars.size(), endIndex + 1);
    return Math.max(0, end - Math.max(1, plotBounds.width / barSpacing));
  }

  // ---------------------------------------------------------------------------------------------
  // Painting

  @Override
  public void repaint()
  {
    if (panel.getCanvas() != null) panel.getCanvas().repaint();
  }

  /** Only the whole canvas is redrawn, so a dirty area repaints everything. */
  public void repaintArea(Rectangle2D area)
  {
    repaint();
  }

  public Point2D screenToLocal(double screenX, double screenY)
  {
    return panel.getCanvas() == null ? null : panel.getCanvas().screenToLocal(screenX, screenY);
  }

  /** The bars that fit the plot: the latest ones, or those up to the end index. */
  List<Bar2> getVisibleBars()
  {
    List<Bar2> bars = panel.getBars();
    int end = endIndex < 0 ? bars.size() : Math.min(bars.size(), endIndex + 1);
    return bars.subList(firstVisible(bars), end);
  }

  /**
   * Lays the graph out in a canvas of the given size: the price scale fits the visible bars, the
   * volume scale the lowest fifth of the plot, and each figure takes its place.
   */
  void layout(int width, int height)
  {
    setBounds(0, 0, width, height);
    MWInstrument inst = getInstrument();
    if (inst != null && inst.getMinTick() > 0) priceScale.setMinIncrement(inst.getMinTick());
    int scaleWidth = Math.max(priceScale.getPreferredWidth(), volumeScale.getPreferredWidth());
    plotBounds = new Rectangle(0, 0, Math.max(0, width - scaleWidth), Math.max(0, height - TIME_AXIS_HEIGHT));

    List<Bar2> bars = getVisibleBars();
    double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE, vol = 0;
    for (Bar2 b : bars) {
      lo = Math.min(lo, b.getLow());
      hi = Math.max(hi, b.getHigh());
      vol = Math.max(vol, b.getVolume());
    }
    if (bars.isEmpty()) { lo = 0; hi = 1; }
    double pad = (hi - lo) * 0.05;
    priceScale.setScaleBounds(new Rectangle2D.Double(0, plotBounds.y + 5, plotBounds.width, plotBounds.height - 10));
    if (autoScale || priceScale.getRange() <= 0) priceScale.fitRange(lo - pad, hi + pad);
    int volHeight = plotBounds.height / 5;
    volumeScale.setScaleBounds(new Rectangle2D.Double(0, plotBounds.getMaxY() - volHeight, plotBounds.width, volHeight));
    volumeScale.fitRange(0, vol);
    initialized = width > 0 && height > 0;
    for (Figure f : getFigures()) f.updateLayout();
  }

  @Override
  protected void paint(Graphics2D gc)
  {
    ChartTheme theme = settings.getTheme();
    Rectangle2D b = getBounds();
    gc.setColor(theme.BACKGROUND);
    gc.fillRect(0, 0, (int)b.getWidth(), (int)b.getHeight());

    // Horizontal grid lines at the price scale's labelled values.
    gc.setColor(theme.GRID);
    for (double v : showGrid ? priceScale.getMajorValues() : List.<Double>of()) {
      int y = (int)priceScale.toY(v);
      gc.drawLine(plotBounds.x, y, (int)plotBounds.getMaxX(), y);
    }

    List<Figure> figs = getFigures();
    for (Figure f : figs) if (f.isVisible() && !f.isDestroyed()) f.paintBelow(gc);

    List<Bar2> bars = getVisibleBars();
    int x = plotBounds.x + barSpacing / 2;
    int body = Math.max(1, barSpacing - 3);
    BarTheme barTheme = getBarTheme();
    for (Bar2 bar : bars) {
      boolean up = bar.getClose() > bar.getOpen(), down = bar.getClose() < bar.getOpen();
      Color line = barTheme == null ? null : barTheme.getBarLine(up, down);
      if (line == null) line = down ? DOWN : UP;
      Color fill = barTheme == null || barTheme.getBarFill(up, down) == null ? line : barTheme.getBarFill(up, down);
      // Volume first, so the candles lie over it.
      int vy = (int)volumeScale.toY(bar.getVolume());
      gc.setColor(new Color(fill.getRed(), fill.getGreen(), fill.getBlue(), 70));
      if (showVolume) gc.fillRect(x - body / 2, vy, body, (int)volumeScale.getScaleBounds().getMaxY() - vy);
      gc.setColor(line);
      gc.setStroke(new BasicStroke(1f));
      gc.drawLine(x, (int)priceScale.toY(bar.getHigh()), x, (int)priceScale.toY(bar.getLow()));
      int top = (int)priceScale.toY(Math.max(bar.getOpen(), bar.getClose()));
      int bottom = (int)priceScale.toY(Math.min(bar.getOpen(), bar.getClose()));
      gc.setColor(fill);
      gc.fillRect(x - body / 2, top, body, Math.max(1, bottom - top));
      gc.setColor(line);
      gc.drawRect(x - body / 2, top, body, Math.max(1, bottom - top));
      x += barSpacing;
    }

    // The scales and the time axis frame the plot.
    gc.setColor(theme.GRID);
    gc.drawLine((int)plotBounds.getMaxX(), 0, (int)plotBounds.getMaxX(), (int)plotBounds.getMaxY());
    gc.drawLine(0, (int)plotBounds.getMaxY(), (int)b.getWidth(), (int)plotBounds.getMaxY());
    Rectangle2D column = new Rectangle2D.Double(plotBounds.getMaxX(), 0, b.getWidth() - plotBounds.getMaxX(), plotBounds.getMaxY());
    priceScale.paint(gc, column, theme);
    if (showVolume) volumeScale.paint(gc, column, theme);
    paintTimeAxis(gc, bars, theme);

    for (Figure f : figs) if (f.isVisible() && !f.isDestroyed()) f.paint(gc);
    if (zoom != null) zoom.paint(gc);
    if (cursorData) paintCursorData(gc, theme);
    // The cross hair of the chart settings runs through the pointer across the plot.
    if (AppConfig.isCrossHair() && cursorX >= 0) {
      gc.setColor(theme.TEXT);
      gc.drawLine((int)cursorX, 0, (int)cursorX, (int)plotBounds.getMaxY());
      gc.drawLine(0, (int)cursorY, (int)plotBounds.getMaxX(), (int)cursorY);
    }
  }

  /** Labels the time axis with the start of a bar every 100 pixels or so. */
  private void paintTimeAxis(Graphics2D gc, List<Bar2> bars, ChartTheme theme)
  {
    if (bars.isEmpty()) return;
    boolean days = bars.size() > 1 && bars.get(bars.size() - 1).getStartTime() - bars.get(0).getStartTime() > 3 * 86400000L;
    SimpleDateFormat fmt = new SimpleDateFormat(days ? "MM-dd" : "HH:mm");
    gc.setFont(priceScale.getLabelFont());
    int step = Math.max(1, 100 / barSpacing), y = (int)plotBounds.getMaxY();
    for (int i = 0; i < bars.size(); i += step) {
      int x = plotBounds.x + i * barSpacing + barSpacing / 2;
      gc.setColor(theme.GRID);
      gc.drawLine(x, y, x, y + 3);
      gc.setColor(theme.TEXT);
      gc.drawString(fmt.format(new Date(bars.get(i).getStartTime())), Math.max(plotBounds.x, x - 14), y + 14);
    }
  }

  /** The time and values of the bar under the pointer, in the plot's top left corner. */
  private void paintCursorData(Graphics2D gc, ChartTheme theme)
  {
    int i = barIndexAt(cursorX);
    if (i < 0) return;
    Bar2 b = (Bar2)panel.getBars().get(i);
    String[] lines = {new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(b.getStartTime())),
        "O " + priceScale.formatValue(b.getOpen()), "H " + priceScale.formatValue(b.getHigh()),
        "L " + priceScale.formatValue(b.getLow()), "C " + priceScale.formatValue(b.getClose()), "V " + (long)b.getVolume()};
    gc.setFont(priceScale.getLabelFont());
    gc.setColor(theme.BACKGROUND);
    gc.fillRect(plotBounds.x + 4, plotBounds.y + 4, 130, lines.length * 14 + 6);
    gc.setColor(theme.TEXT);
    for (int k = 0; k < lines.length; k++) gc.drawString(lines[k], plotBounds.x + 8, plotBounds.y + 18 + k * 14);
  }

  // ---------------------------------------------------------------------------------------------
  // Mouse

  /** The top figure under the point; with selectable, only one that may be selected. */
  private Figure figureAt(double x, double y, boolean selectable)
  {
    List<Figure> figs = getFigures();
    Collections.reverse(figs);
    for (Figure f : figs) if (f.isVisible() && (!selectable || f.isSelectable()) && f.hitTest(x, y)) return f;
    return null;
  }

  private Figure figureAt(double x, double y)
  {
    return figureAt(x, y, true);
  }

  /**
   * Selects the figure under the pointer and starts dragging it, or clears the selection; a press
   * on no figure starts a zoom.
   */
  void mousePressed(double x, double y)
  {
    Figure f = figureAt(x, y);
    dragged = f;
    if (f != null) setFigureSelected(f, true);
    else clearSelection();
    if (f == null && figureAt(x, y, false) == null && plotBounds.contains(x, y)) {
      zoomStart = x;
      zoom = new ZoomComponent(this);
      zoom.setBounds(x, plotBounds.y, 0, plotBounds.height);
    }
  }

  void mouseDragged(double x, double y)
  {
    if (zoom != null) {
      zoom.setBounds(Math.min(zoomStart, x), plotBounds.y, Math.abs(x - zoomStart), plotBounds.height);
      repaint();
    }
    if (dragged == null || panel.isLocked()) return;
    dragged.onDrag(new java.awt.geom.Point2D.Double(x, y));
    repaint();
  }

  /** Ends a drag; a zoom dragged over more than one bar shows its bars across the plot. */
  void mouseReleased()
  {
    dragged = null;
    if (zoom == null) return;
    if (zoom.getWidth() < 4) {
      zoom = null;
      repaint();
      return;
    }
    int first = barIndexAt(Math.max(plotBounds.x, zoom.getLeft())), last = barIndexAt(Math.min(plotBounds.getMaxX() - 1, zoom.getRight()));
    zoom = null;
    if (first < 0) first = firstVisible(panel.getBars());
    if (last < 0) last = panel.getBars().size() - 1;
    if (last > first) zoomTo(first, last);
    repaint();
  }

  void mouseClicked(double x, double y, int clickCount, int mods)
  {
    Figure f = figureAt(x, y, false);
    if (f == null) return;
    Point p = new Point((int)x, (int)y);
    if (clickCount >= 2) f.onDoubleClick(p, mods);
    else f.onClick(p, mods);
    repaint();
  }

  /** Updates the hovered figure and returns the cursor the pointer should show. */
  Object mouseMoved(double x, double y)
  {
    cursorX = x;
    cursorY = y;
    if (cursorData || AppConfig.isCrossHair()) repaint();
    Figure f = figureAt(x, y);
    if (f != hovered) {
      if (hovered != null) hovered.setHovered(false);
      hovered = f;
      if (f != null) f.setHovered(true);
      repaint();
    }
    return f == null ? null : f.getCursor(new Point((int)x, (int)y));
  }

  /** The context menu of the figure under the pointer, or null when there is none. */
  ContextMenu createContextMenu(double x, double y)
  {
    Figure f = figureAt(x, y);
    if (f == null) return null;
    ContextMenu menu = new ContextMenu();
    f.addMenuItems(menu, new Point((int)x, (int)y));
    return menu.getItems().isEmpty() ? null : menu;
  }
}
