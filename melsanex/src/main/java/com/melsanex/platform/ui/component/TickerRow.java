/*
 * Renders one watch-list ticker as a canvas tile. The tile has a symbol row, then open, high, low,
 * last, change and time rows, plus a range bar at the right edge and a yellow border while it is
 * the pane's selected ticker. The constructor fills the labels from the ticker and subscribes to
 * four sources: ticker property events, the delayed last price, the pane's ticker property and
 * settings. destroy removes all four, so each row must be destroyed when dropped. Property events
 * update single labels or post partial repaints through UIUpdater, while redraw repaints the whole
 * tile.
 */
package com.melsanex.platform.ui.component;

import dataio.DataExportWindow;
import dataio.DataImportWindow;
import dataio.TickDataImportWindow;

import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.ChartLinkHandler;
import com.melsanex.platform.common.ConfigurableComponent;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Enums.ChartLink;
import com.melsanex.platform.common.Enums.ConfigOption;
import com.melsanex.platform.common.Enums.Feature;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.OrderUtil;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.databean.WatchList;
import com.melsanex.platform.databean.WatchListDirectory;
import com.melsanex.platform.databean.cell.BaseCell;
import com.melsanex.platform.databean.cell.DelayedProperty;
import com.melsanex.platform.databean.cell.UIUpdater;
import com.melsanex.platform.databean.cell.UIUpdater.Task;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.SymbolUtil;
import com.melsanex.platform.ui.console.DockableWindow;

import windows.AppWindow;
import cu.ChartLinkRegistry;
import cu.ConfigListener;

import brand.BrandConfig;

import java.beans.PropertyChangeListener;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontSmoothingType;

public class TickerRow extends CanvasHost implements ConfigurableComponent, ConfigListener {
  /**
   * Fill colours for the last-price arrow: BLUE or GREEN for a rise depending on
   * AppConfig.isBSGreen, RED for a fall.
   */
  private static final Color BLUE = Color.rgb(0, 122, 204);
  private static final Color GREEN = Color.rgb(20, 140, 40);
  private static final Color RED = Color.rgb(220, 35, 0);

  /**
   * Feeds last-price changes to updateLastPrice; kept so destroy can release it.
   */
  private DelayedProperty lastPriceProperty;
  /**
   * Previous last price seen by updateLastPrice; 0 means none yet, which suppresses a direction.
   */
  private float lastPrice;
  /**
   * Read by redraw so a full repaint keeps the last tick's colour when delta colouring is off.
   */
  private Boolean priceDirection = null; // null if flat
  
  private CanvasText symbolLabel = new CanvasText(this, Pos.CENTER);
  private CanvasText timeLabel = new CanvasText(this);
  private CanvasText openLabel = new CanvasText(this, Pos.CENTER_RIGHT, 15);
  private CanvasText highLabel = new CanvasText(this, Pos.CENTER_RIGHT, 15);
  private CanvasText lowLabel = new CanvasText(this, Pos.CENTER_RIGHT, 15);
  private CanvasText lastLabel = new CanvasText(this, Pos.CENTER_RIGHT, 15);
  private CanvasText changeLabel = new CanvasText(this, Pos.CENTER_RIGHT, 15);
  /**
   * Width of an "O" in the current font, set by layoutLabels; the divider line sits at labelWidth
   * + 6.
   */
  private double labelWidth = 15;

  
  LiveTicker ticker;
  private WatchListPane container;
  /**
   * Each change posts a full redraw so the yellow border appears or clears.
   */
  BooleanProperty selectedProperty = new SimpleBooleanProperty(false);
  /**
   * Compares by identity, so a row counts as selected only when the pane holds this exact
   * LiveTicker instance.
   */
  private ChangeListener activeTickerListener = (observable, oldValue, newValue) -> selectedProperty.set(ticker == (Ticker) newValue);
  private Task redrawTask = () -> redraw();

  /**
   * Maps each ticker event to the smallest repaint: open, high and low update their label and only
   * the range bar, previous-day extremes only move the bar, and unhandled property names are
   * ignored.
   */
  private PropertyChangeListener tickerChangeListener = evt -> {
    String p = evt.getPropertyName();
    switch(p) {
      case "open":
        openLabel.setText(ticker.format(p));
        requestRangeRedraw();
        break;
      case "high":
        highLabel.setText(ticker.format(p));
        requestRangeRedraw();
        break;
      case "low":
        lowLabel.setText(ticker.format(p));
        requestRangeRedraw();
        break;
      case "highPrevDay":
      case "lowPrevDay":
        requestRangeRedraw();
        break;
      case "change":
        Color color = colorForChange(ticker.getChange());
        changeLabel.setColor(color);
        // Only a positive change gets an explicit plus, e.g. 1.25 is shown as +1.25.
        changeLabel.setText((ticker.getChange() > 0 ? "+" : "") + ticker.format(p));
        // Reposts the symbol only when its colour flips, e.g. change going from 0 to 0.5 switches
        // it from neutral to the up colour.
        if (color != symbolLabel.getColor()) {
          symbolLabel.setColor(color);
          UIUpdater.post(symbolLabel);
        }
        // highLabel keeps the default price colour applied by the last redraw, so this differs
        // only when the new change sign alters that colour.
        if (defaultPriceColor() != highLabel.getColor()) UIUpdater.post(redrawTask); // only redraw if delta/plain coloring changes
        break;
      case "lastTimestamp":
        timeLabel.setText(ticker.format(p));
        break;
      case "activeContract":
        refreshSymbolLabel();
        break;
    }
  };


  public TickerRow(WatchListPane container, LiveTicker ticker) {
    this.ticker = ticker;
    this.container = container;
    this.canvas = new ResizeAwareCanvas(this);
    getChildren().addAll(canvas);
    // Last price arrives through DelayedProperty; tickerChangeListener has no lastPrice case.
    this.lastPriceProperty = new DelayedProperty(ticker, "lastPrice", v -> updateLastPrice((float)v));

    // The symbol shows the active contract or the display symbol per quote settings;
    // refreshSymbolLabel repeats this choice.
    symbolLabel.updateText(ticker.format(AppConfig.getQuoteSettings().isShowActiveContract() ? "activeContract" : "symbolDisplay"));
    openLabel.updateText(ticker.format("open"));
    highLabel.updateText(ticker.format("high"));
    lowLabel.updateText(ticker.format("low"));
    lastLabel.updateText(ticker.format("lastPrice"));
    changeLabel.updateText((ticker.getChange() > 0 ? "+" : "") + ticker.format("change"));
    timeLabel.updateText(ticker.format("lastTimestamp"));
    // Zero marks no previous price, so the first updateLastPrice draws no arrow.
    lastPrice = 0;

    ticker.addPropertyChangeListener(tickerChangeListener);

    layoutLabels();

    container.tickerProperty().addListener(activeTickerListener);
    selectedProperty.addListener((observable, oldValue, newValue) -> UIUpdater.post(redrawTask));
    // The property starts false, so the listener above posts a redraw only if this row is already
    // selected.
    selectedProperty.set(container.getTicker() == ticker);
    setOnContextMenuRequested(e -> showContextMenu(e));

    setOnMouseClicked(e -> {
      // Secondary clicks are left to the context menu, so right-clicking does not change the
      // pane's ticker.
      if (UIUtil.isSecondaryClick(e)) return;
      // Setting the pane's ticker fires activeTickerListener on every row, so each row updates its
      // own selection.
      container.setTicker(ticker);
      requestFocus();
    });

    setOnKeyPressed(new TickerKeyHandler(this, container, ticker));

    AppConfig.addSettingsListener(this);
  }

  @Override
  public void updated(ConfigOption opt) {
    if (opt != ConfigOption.BUY_SELL) return; // only when the buy_sell config option is updated
    refreshSymbolLabel();
  }

  /**
   * Re-reads the active-contract setting and posts only the symbol label for repaint.
   */
  private void refreshSymbolLabel() {
    symbolLabel.updateText(ticker.format(AppConfig.getQuoteSettings().isShowActiveContract() ? "activeContract" : "symbolDisplay"));
    UIUpdater.post(symbolLabel);
  }

  /**
   * A fresh menu is built on each request, so items follow the current feature flags, chart links
   * and trading permission.
   */
  private void showContextMenu(ContextMenuEvent e) {
    e.consume();
    ContextMenu popup = new ContextMenu();

    // The load-in-place chart item is offered only when this window is a DockableWindow.
    AppWindow window = (AppWindow)getScene().getWindow();
    final MWInstrument instr = ticker.getInstrument();
    final WatchList watchList = container.getWatchList();

    if (window instanceof DockableWindow) addMenuItem(popup, "LOAD_CHART", Icon.CHART, evt -> ((DockableWindow)window).openChart(instr));
    addMenuItem(popup, "OPEN_CHART", Icon.POPOUT, evt -> ActionDispatcher.openChart(instr));

    if (DataFeatures.isEnabled(Feature.DOM)) {
      addMenuItem(popup, "OPEN_DOM", Icon.DOM, evt -> ActionDispatcher.openDOM(instr));
      addMenuItem(popup, "OPEN_ORDER_BOOK", Icon.DOM, evt -> ActionDispatcher.openOrderBook(instr));
    }

    addMenuItem(popup, "EDIT_INSTRUMENT", Icon.PENCIL, evt -> ActionDispatcher.editInstrument(instr));

    // Next-contract replacement is offered only for futures SymbolUtil does not report as mapped,
    // when a next contract exists and this ticker is in the list.
    if (instr.isFuture() && !SymbolUtil.isMappedFuture(instr)) {
      final MWInstrument nextInstr = SymbolUtil.getNextContract(instr);
      // The index is captured when the menu opens and reused when the item is chosen.
      final int index = watchList.getTickers().indexOf(ticker);
      if (nextInstr != null && index >= 0) {
        addMenuItem(popup, "REPLACE_NEXT_CONTRACT", evt -> {
          // Registers the next instrument, puts its LiveTicker in the same slot, writes the list
          // back and saves it through WatchListDirectory.
          MWInstrument.createAndRegister(nextInstr);
          var tickers = watchList.getTickers();
          tickers.set(index, LiveTicker.get(nextInstr));
          watchList.setTickers(tickers);
          WatchListDirectory.update(watchList);
        });
      }
    }

    if (DataFeatures.isEnabled(Feature.DATA_IMPORT)) {
      addMenuItem(popup, Action.IMPORT_DATA, evt -> new DataImportWindow(instr).show());
      addMenuItem(popup, Action.IMPORT_TICK_DATA, evt -> new TickDataImportWindow(instr).show());
    }
    if (DataFeatures.isEnabled(Feature.DATA_EXPORT)) addMenuItem(popup, Action.EXPORT_DATA, evt -> new DataExportWindow(instr).show());
    if (DataFeatures.isChartLinkingEnabled()) {
      // One item per registered chart link, each sending this instrument to that link.
      for(ChartLink ln : ChartLinkRegistry.getLinks()) {
        addMenuItem(popup, ln.toString(), ln.getFXIcon(), evt -> ChartLinkHandler.linkInstrument(ln, instr, null));
      }
    }

    popup.getItems().add(new SeparatorMenuItem());
    addMenuItem(popup, "LBL_REMOVE_TICKER", Icon.DELETE, evt -> {
      watchList.removeTicker(ticker);
      WatchListDirectory.update(watchList);
    });

    // Order tickets appear only when AppServices allows trading this instrument.
    if (AppServices.canTrade(ticker.getInstrument())) {
      popup.getItems().add(new SeparatorMenuItem());
      addMenuItem(popup, "BUY_TICKET", evt -> OrderUtil.showNewOrder(ticker, OrderAction.BUY, null));
      addMenuItem(popup, "SELL_TICKET", evt -> OrderUtil.showNewOrder(ticker, OrderAction.SELL, null));
    }

    popup.show(window, e.getScreenX(), e.getScreenY());
  }

  /**
   * Undoes each registration made in the constructor; without it the ticker, pane and settings
   * would keep calling into a removed row.
   */
  @Override
  public void destroy() {
    container.tickerProperty().removeListener(activeTickerListener);
    ticker.removePropertyChangeListener(tickerChangeListener);
    lastPriceProperty.destroy();
    AppConfig.removeSettingsListener(this);
  }

  /**
   * Stacks the seven labels, each baseline one text height plus 2 below the previous; with
   * 12-pixel text they fall at 14, 28, 42 and so on to 98, giving a minimum height of 102. Runs
   * again when system fonts change.
   */
  public void layoutLabels() {
    double y = 0;
    Font f = UIUtil.toFxFont(BrandConfig.getSystemFont());
    symbolLabel.setFont(f);
    openLabel.setFont(f);
    highLabel.setFont(f);
    lowLabel.setFont(f);
    changeLabel.setFont(f);
    lastLabel.setFont(f);
    timeLabel.setFont(f);

    y += symbolLabel.getTextHeight() + 2;
    symbolLabel.setBaseline(y);
    y += openLabel.getTextHeight() + 2;
    openLabel.setBaseline(y);
    y += highLabel.getTextHeight() + 2;
    highLabel.setBaseline(y);
    y += lowLabel.getTextHeight() + 2;
    lowLabel.setBaseline(y);
    y += lastLabel.getTextHeight() + 2;
    lastLabel.setBaseline(y);
    y += changeLabel.getTextHeight() + 2;
    changeLabel.setBaseline(y);
    y += timeLabel.getTextHeight() + 2;
    timeLabel.setBaseline(y);
    labelWidth = UIUtil.getTextWidth("O", f);
    // Minimum width fits thirteen X characters.
    setMinSize(UIUtil.getTextWidth("XXXXXXXXXXXXX", f), y+4);
  }

  @Override
  public boolean isResizable() {
    return true;
  }

  @Override
  public void resize(double width, double height) {
    super.resize(width, height);
    setWidth(width);
    setHeight(height);
    // Skips drawing when either side is 10 pixels or less.
    if (getWidth() <= 10 || getHeight() <= 10) return;
    redraw();
  }

  protected GraphicsContext getGraphicsContext() {
    return canvas.getGraphicsContext2D();
  }

  /**
   * Sign of the change picks up, down or neutral colour; neutral is white on the dark theme, black
   * otherwise.
   */
  private Color colorForChange(float change) {
    if (change > 0) return BaseCell.getPriceUpColor(UIUtil.darkTheme);
    else if (change < 0) return BaseCell.getPriceDownColor(UIUtil.darkTheme);
    else return UIUtil.darkTheme ? Color.WHITE : Color.BLACK;
  }

  /**
   * With delta colouring the last price follows the day's change sign; otherwise it follows the
   * tick direction: true up, false down, null neutral.
   */
  private Color priceColor(Boolean highlight) {
    if (AppConfig.isDeltaQuoteColoring()) {
      if (ticker.getChange() == 0) return UIUtil.darkTheme ? Color.WHITE : Color.BLACK;
      else if (ticker.getChange() > 0) return BaseCell.getPriceUpColor(UIUtil.darkTheme);
      else return BaseCell.getPriceDownColor(UIUtil.darkTheme);
    } else {
      if (highlight == null) return UIUtil.darkTheme ? Color.WHITE : Color.BLACK;
      else if (highlight) return BaseCell.getPriceUpColor(UIUtil.darkTheme);
      else return BaseCell.getPriceDownColor(UIUtil.darkTheme);
    }
  }

  /**
   * Same as priceColor without a tick direction, so without delta colouring it is always neutral.
   */
  private Color defaultPriceColor() {
    if (AppConfig.isDeltaQuoteColoring()) {
      if (ticker.getChange() == 0) return UIUtil.darkTheme ? Color.WHITE : Color.BLACK;
      else if (ticker.getChange() > 0) return BaseCell.getPriceUpColor(UIUtil.darkTheme);
      else return BaseCell.getPriceDownColor(UIUtil.darkTheme);
    } else {
      return UIUtil.darkTheme ? Color.WHITE : Color.BLACK;
    }
  }
  
  /**
   * Clears and repaints the whole tile: symbol and change in change colour, last price in its
   * direction colour, captions, range bar, divider, then a grey outline or, when selected, a
   * yellow 2-pixel border.
   */
  protected void redraw() {
    GraphicsContext gc = getGraphicsContext();
    gc.clearRect(0, 0, getWidth(), getHeight());

    Color c = colorForChange(ticker.getChange());
    symbolLabel.setColor(c);
    changeLabel.setColor(c);
    symbolLabel.draw();


    c = defaultPriceColor();
    openLabel.setColor(c);
    highLabel.setColor(c);
    lowLabel.setColor(c);
    timeLabel.setColor(c);

    openLabel.draw();
    highLabel.draw();
    lowLabel.draw();
    lastLabel.setColor(priceColor(priceDirection));
    lastLabel.draw();
    changeLabel.draw();
    timeLabel.draw();

    gc.setFill(Color.GRAY);
    gc.setFontSmoothingType(FontSmoothingType.LCD);
    double x = 4;
    gc.fillText("O", x, openLabel.getBaseline());
    gc.fillText("H", x, highLabel.getBaseline());
    gc.fillText("L", x, lowLabel.getBaseline());
    gc.fillText("C", x, lastLabel.getBaseline());
    // Greek capital delta as the caption for the change row.
    gc.fillText("\u0394", x, changeLabel.getBaseline());
    
    drawRangeBar();

    gc.setLineDashes(null);
    gc.setStroke(Color.GRAY);
    gc.setLineWidth(1);
    double lx = labelWidth + 6;
    if (!selectedProperty.get()) gc.strokeRect(0, 0, getWidth(), getHeight());
    gc.strokeLine(lx, symbolLabel.getBaseline(), lx, changeLabel.getBaseline());

    if (selectedProperty.get()) {
      gc.setStroke(Color.YELLOW);
      gc.setLineWidth(2);
      gc.strokeRect(1, 1, getWidth()-2, getHeight()-2);
    }
  }

  /** Draws the high/low range bar with open and last price ticks */
  private void drawRangeBar() {
    GraphicsContext gc = getGraphicsContext();

    // The bar sits 8 pixels left of the right edge and spans h pixels, from the symbol baseline to
    // the change baseline.
    double x = getWidth();
    double h = (changeLabel.getBaseline() - symbolLabel.getBaseline());
    // Clears only the strip holding the bar, so it can be repainted without a full redraw.
    gc.clearRect(x-13, 1, 10, getHeight() - 2);

    float high = ticker.getHigh();
    float highPrev = ticker.getHighPrevDay();
    // Non-zero previous-day extremes widen the scale, so today's range is drawn within the two-day
    // span.
    if (highPrev != 0f && highPrev > high) high = highPrev;
    float low = ticker.getLow();
    float lowPrev = ticker.getLowPrevDay();
    if (lowPrev != 0f && lowPrev < low) low = lowPrev;
    // Nothing is drawn when neither a high nor a low is known.
    if (low == 0 && high == 0) return;

    // Bar colour follows last minus open: up colour above the open, down colour below.
    gc.setStroke(colorForChange(ticker.getLastPrice() - ticker.getOpen()));
    gc.setLineDashes(null);
    gc.setLineWidth(2);
    // Prices map to y = top + (high - price) / r * h; with high 110, low 100 and h 80, price 105
    // lands 40 pixels below the symbol baseline.
    float r = Math.abs(high-low);
    // high to low bar
    gc.strokeLine(x - 8, symbolLabel.getBaseline() + (high - ticker.getHigh())/r * h,
                  x - 8, symbolLabel.getBaseline() + (high - ticker.getLow())/r * h);
    if (ticker.getOpen() != 0) {
      // Open is ticked on the left of the bar, last price on the right, each raised 1 pixel.
      double y = symbolLabel.getBaseline() + (high - ticker.getOpen())/r * h -1;
      gc.strokeLine(x - 12, y, x - 8, y);
    }
    if (ticker.getLastPrice() != 0) {
      double y = symbolLabel.getBaseline() + (high - ticker.getLastPrice())/r * h -1;
      gc.strokeLine(x - 8, y, x - 4, y);
    }

    // draw border around selected ticker
    if (selectedProperty.get()) {
      // The strip cleared above spans nearly the full height and erases part of the top and bottom
      // border, so the yellow border is stroked again.
      gc.setLineDashes(null);
      gc.setStroke(Color.YELLOW);
      gc.setLineWidth(2);
      gc.strokeRect(1, 1, getWidth()-2, getHeight()-2);
    }
  }

  private void requestRangeRedraw() { // explicitly redraw only range bar
    UIUpdater.post(() -> drawRangeBar());
  }

  /**
   * Called by the delayed last-price property: 101.5 after 101.25 gives true, an equal price gives
   * null, and a zero on either side gives null. Repaints only the last label, range bar and,
   * without delta colouring, the arrow.
   */
  private void updateLastPrice(float price) {
    Boolean dir = price == lastPrice ? null : price > lastPrice;
    if (lastPrice == 0 || price == 0) dir = null;
    lastPrice = price;
    priceDirection = dir;
    lastLabel.updateText(ticker.format("lastPrice"));
    lastLabel.setColor(priceColor(dir));
    lastLabel.draw();
    drawRangeBar();
    Rectangle b = lastLabel.bounds;
    // No arrow is placed while the label has no bounds.
    if (b == null) return;
    // Arrow is centred 9 pixels left of the label, 1 pixel below its vertical middle.
    if (!AppConfig.isDeltaQuoteColoring()) drawDirectionArrow(b.getX() - 9, b.getY() + b.getHeight() / 2 + 1, dir); 
  }
  
  private void drawDirectionArrow(double x, double y, Boolean up) {
    GraphicsContext gc = getGraphicsContext();
    // Clearing first means a null direction just erases the previous arrow.
    gc.clearRect(x - 7, y - 7, 14, 18);
    if (up == null) return; // null corresponds to direction unchanged

    // Shaft is 6 wide (±l3), head 14 wide (±l1); for an up arrow the shaft runs from y 6 to 1 and
    // the tip is at -6.
    int x0 = 0, y0 = 0;
    int l1 = 7, l2 = 6, l3 = 3;
    // Paths are drawn around the origin; finally restores the transform even if drawing throws.
    gc.translate(x, y);
    try {
      if (up)  {
        gc.setFill(AppConfig.isBSGreen() ? GREEN : BLUE);
        gc.beginPath();
        gc.moveTo(x0-l3, y0+l2);
        gc.lineTo(x0+l3, y0+l2);
        gc.lineTo(x0+l3, y0-l2+l1);
        gc.lineTo(x0+l1, y0-l2+l1);
        gc.lineTo(x0, y0-l2);
        gc.lineTo(x0-l1, y0-l2+l1);
        gc.lineTo(x0-l3, y0-l2+l1);
        gc.closePath();
        gc.fill();
      } else {
        gc.setFill(RED);
        gc.beginPath();
        gc.moveTo(x0-l3, y0-l2);
        gc.lineTo(x0+l3, y0-l2);
        gc.lineTo(x0+l3, y0+l2-l1);
        gc.lineTo(x0+l1, y0+l2-l1);
        gc.lineTo(x0, y0+l2);
        gc.lineTo(x0-l1, y0+l2-l1);
        gc.lineTo(x0-l3, y0+l2-l1);
        gc.closePath();
        gc.fill();
      }
    } finally {
      gc.translate(-x, -y);
    }
  }
}
