/*
 * Shows one instrument's bars, built from live ticks, on a canvas. setBarSettings ties the panel
 * to the instrument's ticker: it clears the bars, replays the ticker's recorded ticks through a
 * bar builder and then listens for new ticks, which reach addTick on the JavaFX thread. Painting
 * renders the graph into an offscreen Java2D image and copies its pixels onto the canvas, with
 * repeated repaint calls merged into one. A static list tracks every panel from construction until
 * destroy, and destroy is needed to detach the tick listener and leave that list.
 */
package com.melsanex.platform.ui.draw;

import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.ChartTemplate;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;

import bars.Bar2;
import bars.Tick2;
import bars.build.BaseBarBuilder;
import bars.build.BuildContext;

import chart.DockPage;

import feed.TickListener;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.scene.Cursor;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.ContextMenu;
import javafx.scene.image.PixelFormat;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;

/**
 * One chart: its instrument's bars drawn as candles by a graph on a canvas, with a value scale.
 * The panel keeps the bar settings, the bars built from its instrument's ticks, the listeners
 * told of the graph's selection and a list of all open panels, so the panels that show one source
 * can be found.
 */
public class ChartPanel extends BorderPane
{
  /** The canvas the graph is painted on; drag and drop finds the graph through it. */
  public class PlotCanvas extends Canvas implements GraphHost
  {
    /**
     * True while a paint is queued on the UI thread; further repaint calls return early until it
     * runs.
     */
    private boolean pending;

    PlotCanvas()
    {
      setFocusTraversable(true);
      // Layout sizes the canvas through resize, so these listeners paint again at each new size.
      widthProperty().addListener((o, ov, nv) -> repaint());
      heightProperty().addListener((o, ov, nv) -> repaint());
    }

    @Override public boolean isResizable() { return true; }
    /**
     * A preferred size of zero and an unbounded maximum let the parent layout alone decide the
     * canvas size.
     */
    @Override public double prefWidth(double height) { return 0; }
    @Override public double prefHeight(double width) { return 0; }
    @Override public double maxWidth(double height) { return Double.MAX_VALUE; }
    @Override public double maxHeight(double width) { return Double.MAX_VALUE; }

    @Override
    public void resize(double width, double height)
    {
      setWidth(width);
      setHeight(height);
    }

    @Override
    public Object getContent() { return graph; }

    /** Paints the graph again on the UI thread; calls that come close together paint once. */
    public void repaint()
    {
      // Three calls made before the queued paint runs give one paint.
      if (pending) return;
      pending = true;
      Platform.runLater(this::paintNow);
    }

    private void paintNow()
    {
      // Cleared before painting, so a repaint asked for during this paint queues another one.
      pending = false;
      BufferedImage img = createImage();
      if (img == null) return;
      // The image's pre-multiplied ARGB int layout matches getIntArgbPreInstance, so the raw array
      // is copied as is, with a scanline stride of one image width.
      int[] pixels = ((DataBufferInt)img.getRaster().getDataBuffer()).getData();
      getGraphicsContext2D().getPixelWriter().setPixels(0, 0, img.getWidth(), img.getHeight(), PixelFormat.getIntArgbPreInstance(), pixels, 0, img.getWidth());
    }
  }

  /** The chart drawn at the canvas's size; null while the canvas has no size. */
  public BufferedImage createImage()
  {
    // Sizes are truncated; a canvas 0.6 pixels wide gives 0 and therefore no image.
    int w = (int)canvas.getWidth(), h = (int)canvas.getHeight();
    if (w <= 0 || h <= 0 || destroyed) return null;
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB_PRE);
    Graphics2D gc = img.createGraphics();
    gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    try {
      graph.layout(w, h);
      graph.paint(gc);
    }
    finally {
      // Disposed even when layout or paint throws.
      gc.dispose();
    }
    return img;
  }

  /**
   * Shared by all panels; the copy-on-write list lets getPanels iterate while panels are added or
   * removed.
   */
  private static final List<ChartPanel> panels = new CopyOnWriteArrayList<>();

  private final DockPage chart;
  private final Graph graph;
  private final PlotCanvas canvas;
  private final List<SelectionListener> selectionListeners = new CopyOnWriteArrayList<>();
  private BuildContext barSettings;
  private List<Bar2> bars = new ArrayList<>();
  private LiveTicker ticker;
  /**
   * Volatile because the tick listener reads it on whichever thread delivers ticks and compares it
   * again on the UI thread.
   */
  private volatile BaseBarBuilder builder;
  private ChartTemplate template;
  private boolean locked, destroyed;
  /** Builds each new tick of the ticker on the UI thread, with the builder in use when it came. */
  private final TickListener tickListener = tick -> {
    BaseBarBuilder b = builder;
    // A tick queued before setBarSettings swapped builders fails the identity check and is
    // dropped, so stale ticks never enter the new bars; no tick is added after destroy either.
    Platform.runLater(() -> { if (b == builder && !destroyed) addTick(tick); });
  };

  public ChartPanel(DockPage chart, BuildContext barSettings)
  {
    this.chart = chart;
    graph = new Graph(this);
    canvas = new PlotCanvas();
    setCenter(canvas);
    canvas.addEventHandler(MouseEvent.MOUSE_PRESSED, e -> {
      canvas.requestFocus();
      // Only the primary button starts a press on the graph; drags and releases are passed on for
      // any button.
      if (e.getButton() == MouseButton.PRIMARY) graph.mousePressed(e.getX(), e.getY());
    });
    canvas.addEventHandler(MouseEvent.MOUSE_DRAGGED, e -> graph.mouseDragged(e.getX(), e.getY()));
    canvas.addEventHandler(MouseEvent.MOUSE_RELEASED, e -> graph.mouseReleased());
    canvas.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
      // isStillSincePress keeps the end of a drag from counting as a click.
      if (e.getButton() == MouseButton.PRIMARY && e.isStillSincePress())
        graph.mouseClicked(e.getX(), e.getY(), e.getClickCount(), modifiers(e));
    });
    canvas.addEventHandler(MouseEvent.MOUSE_MOVED, e -> {
      Object c = graph.mouseMoved(e.getX(), e.getY());
      // Only the graph's SELECT_MOVE answer changes the cursor; any other answer gives the default
      // cursor.
      canvas.setCursor(c == Enums.Cursor.SELECT_MOVE ? Cursor.MOVE : Cursor.DEFAULT);
    });
    canvas.setOnContextMenuRequested(e -> {
      ContextMenu menu = graph.createContextMenu(e.getX(), e.getY());
      if (menu != null) menu.show(canvas, e.getScreenX(), e.getScreenY());
    });
    // Registered before the bar settings are applied, so the panel is already listed when it
    // builds its first bars.
    panels.add(this);
    setBarSettings(barSettings);
  }

  private static int modifiers(MouseEvent e)
  {
    // Bit flags: Shift is 1, Control 2 and Alt 8; Shift with Alt gives 9.
    return (e.isShiftDown() ? 1 : 0) | (e.isControlDown() ? 2 : 0) | (e.isAltDown() ? 8 : 0);
  }

  /** Every open panel. */
  public static List<ChartPanel> getPanels() { return new ArrayList<>(panels); }

  /** The open panels whose chart shows the source. */
  public static List<ChartPanel> getPanels(Object chartSource)
  {
    List<ChartPanel> list = new ArrayList<>();
    for (ChartPanel p : panels)
      if (p.chart != null && p.chart.getChartSource() == chartSource) list.add(p);
    return list;
  }

  /** The chart page that holds this panel. */
  public DockPage getChart() { return chart; }
  /**
   * Returns the same page as getChart.
   */
  public DockPage getPage() { return chart; }

  public Graph getGraph() { return graph; }
  public PlotCanvas getCanvas() { return canvas; }

  public BuildContext getBarSettings() { return barSettings; }

  /**
   * Changes what the bars are built for; the bars of the old settings are dropped, and the new
   * ones are built from the ticks the instrument's ticker has recorded, then from each new tick.
   */
  public void setBarSettings(BuildContext barSettings)
  {
    this.barSettings = barSettings;
    // The view and bars are cleared first, so the chart never shows bars of the old settings
    // beside new ones.
    graph.resetView();
    setBars(null);
    graph.showAlerts();
    // Detached from the old ticker before a new one is looked up, so the panel never listens to
    // two tickers.
    if (ticker != null) ticker.removeTickListener(tickListener);
    // Null settings, or a destroyed panel, leave no ticker and no builder, and the chart then
    // stays empty.
    ticker = barSettings == null || destroyed ? null : LiveTicker.get(barSettings.getInstrument());
    builder = ticker == null ? null : BaseBarBuilder.create(barSettings);
    // Also covers the case where BaseBarBuilder.create gives no builder for these settings.
    if (builder == null) return;
    // Recorded ticks are replayed synchronously before the listener is attached, so history is
    // built in order ahead of live ticks.
    for (Tick2 t : ticker.getTickHistory()) addTick(t);
    ticker.addTickListener(tickListener);
  }

  /** Builds the tick into the bars: the last bar takes it, or the bars it starts are added. */
  private void addTick(Tick2 tick)
  {
    // The builder gets the last bar, or null when there are none yet, and returns the bars the
    // tick starts; a null result adds nothing.
    Bar2[] added = builder.build(tick, bars.isEmpty() ? null : bars.get(bars.size() - 1), barSettings);
    if (added != null) for (Bar2 b : added) bars.add(b);
    // Every tick asks for a repaint; the pending flag merges a burst of ticks into one paint.
    canvas.repaint();
  }

  public MWInstrument getInstrument() { return barSettings == null ? null : barSettings.getInstrument(); }

  /**
   * Returns a copy, so callers cannot change the bars being built.
   */
  public List getBars() { return new ArrayList<>(bars); }

  /** Replaces the bars, oldest first, and paints them. */
  public void setBars(List<Bar2> bars)
  {
    // Copied so that later changes to the caller's list do not reach the chart; null gives an
    // empty list.
    this.bars = bars == null ? new ArrayList<>() : new ArrayList<>(bars);
    canvas.repaint();
  }

  public boolean isLocked() { return locked; }
  public void setLocked(boolean locked) { this.locked = locked; }

  public ChartTemplate getTemplate() { return template; }

  /** Makes the template the chart's layout and paints the chart again. */
  public void applyTemplate(ChartTemplate template)
  {
    this.template = template;
    canvas.repaint();
  }

  public void addSelectionListener(SelectionListener l)
  {
    // A null listener, or one already added, is ignored, so each listener is told once per
    // selection.
    if (l != null && !selectionListeners.contains(l)) selectionListeners.add(l);
  }

  public void removeSelectionListener(SelectionListener l) { selectionListeners.remove(l); }

  /** The figures selected on the graph. */
  public List getSelectedGraphs() { return graph.getSelectedFigures(); }

  void fireSelected(List items)
  {
    // Each listener gets its own copy of the items.
    for (SelectionListener l : selectionListeners) l.selected(new ArrayList(items));
  }

  public boolean isDestroyed() { return destroyed; }

  /**
   * Closes the panel: it stops listening to the ticks, its graph lets its figures go and it leaves
   * the list of open panels.
   */
  public void destroy()
  {
    // Calls after the first do nothing.
    if (destroyed) return;
    // Set first, so tick tasks and paints already queued on the UI thread see it and skip their
    // work.
    destroyed = true;
    if (ticker != null) ticker.removeTickListener(tickListener);
    panels.remove(this);
    selectionListeners.clear();
    graph.destroy();
  }

  @Override
  public void requestFocus()
  {
    // Focus goes to the canvas, which is the focusable node of the panel.
    canvas.requestFocus();
  }
}
