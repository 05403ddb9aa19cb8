package com.melsanex.platform.ui.draw;

import com.melsanex.platform.common.themes.BarTheme;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.Enums.BarInput;
import com.melsanex.platform.ui.draw.component.graph.CompactScaleFormatter;
import com.melsanex.platform.ui.draw.component.graph.ValueScale;

import bars.Bar2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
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

  public Graph(ChartPanel panel)
  {
    this.panel = panel;
    setContainer(panel);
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
      figure.setSelected(true);
      setSelectedComponent(figure);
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

  /** The bars that fit the plot: the latest ones. */
  List<Bar2> getVisibleBars()
  {
    List<Bar2> bars = panel.getBars();
    int n = Math.max(1, plotBounds.width / BAR_SPACING);
    return bars.size() <= n ? bars : bars.subList(bars.size() - n, bars.size());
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
    priceScale.fitRange(lo - pad, hi + pad);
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
    for (double v : priceScale.getMajorValues()) {
      int y = (int)priceScale.toY(v);
      gc.drawLine(plotBounds.x, y, (int)plotBounds.getMaxX(), y);
    }

    List<Figure> figs = getFigures();
    for (Figure f : figs) if (f.isVisible() && !f.isDestroyed()) f.paintBelow(gc);

    List<Bar2> bars = getVisibleBars();
    int x = plotBounds.x + BAR_SPACING / 2;
    int body = Math.max(1, BAR_SPACING - 3);
    for (Bar2 bar : bars) {
      Color c = bar.getClose() >= bar.getOpen() ? UP : DOWN;
      // Volume first, so the candles lie over it.
      int vy = (int)volumeScale.toY(bar.getVolume());
      gc.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 70));
      gc.fillRect(x - body / 2, vy, body, (int)volumeScale.getScaleBounds().getMaxY() - vy);
      gc.setColor(c);
      gc.setStroke(new BasicStroke(1f));
      gc.drawLine(x, (int)priceScale.toY(bar.getHigh()), x, (int)priceScale.toY(bar.getLow()));
      int top = (int)priceScale.toY(Math.max(bar.getOpen(), bar.getClose()));
      int bottom = (int)priceScale.toY(Math.min(bar.getOpen(), bar.getClose()));
      gc.fillRect(x - body / 2, top, body, Math.max(1, bottom - top));
      x += BAR_SPACING;
    }

    // The scales and the time axis frame the plot.
    gc.setColor(theme.GRID);
    gc.drawLine((int)plotBounds.getMaxX(), 0, (int)plotBounds.getMaxX(), (int)plotBounds.getMaxY());
    gc.drawLine(0, (int)plotBounds.getMaxY(), (int)b.getWidth(), (int)plotBounds.getMaxY());
    Rectangle2D column = new Rectangle2D.Double(plotBounds.getMaxX(), 0, b.getWidth() - plotBounds.getMaxX(), plotBounds.getMaxY());
    priceScale.paint(gc, column, theme);
    volumeScale.paint(gc, column, theme);

    for (Figure f : figs) if (f.isVisible() && !f.isDestroyed()) f.paint(gc);
  }

  // ---------------------------------------------------------------------------------------------
  // Mouse

  private Figure figureAt(double x, double y)
  {
    List<Figure> figs = getFigures();
    Collections.reverse(figs);
    for (Figure f : figs) if (f.isVisible() && f.isSelectable() && f.hitTest(x, y)) return f;
    return null;
  }

  /** Selects the figure under the pointer and starts dragging it, or clears the selection. */
  void mousePressed(double x, double y)
  {
    Figure f = figureAt(x, y);
    dragged = f;
    if (f != null) setFigureSelected(f, true);
    else clearSelection();
  }

  void mouseDragged(double x, double y)
  {
    if (dragged == null || panel.isLocked()) return;
    dragged.onDrag(new java.awt.geom.Point2D.Double(x, y));
    repaint();
  }

  void mouseReleased()
  {
    dragged = null;
  }

  void mouseClicked(double x, double y, int clickCount, int mods)
  {
    Figure f = figureAt(x, y);
    if (f == null) return;
    Point p = new Point((int)x, (int)y);
    if (clickCount >= 2) f.onDoubleClick(p, mods);
    else f.onClick(p, mods);
    repaint();
  }

  /** Updates the hovered figure and returns the cursor the pointer should show. */
  Object mouseMoved(double x, double y)
  {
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
