/*
 * Shows a price ladder for one instrument and turns clicks on it into orders, cancels, order
 * selection and notes. The instrument property drives setTicker, which resets the traded volumes
 * and rebuilds the rows, and rowsByTick finds the row of any price. While the panel is active,
 * depth, trade and quote events reach applyBook, tick and refreshQuote through UIUtil.runLater.
 * The order and position directories drive refreshOrders and refreshPl. toJSON saves the settings
 * with the notes, and destroy removes every listener.
 */
package app.dom;

import bars.Tick2;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Enums.TIF;
import com.melsanex.platform.common.LogMessages;
import com.melsanex.platform.common.OrderUtil;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.DepthBookTotals;
import com.melsanex.platform.databean.DOMNote;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.ExitStrategy;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.databean.PositionDirectory;
import com.melsanex.platform.databean.RowFormat;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.databean.cell.DOMNotesCell;
import com.melsanex.platform.databean.cell.DOMOrderCell;
import com.melsanex.platform.databean.cell.DOMRow;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.BookListener;
import com.melsanex.platform.service.DepthRow;
import com.melsanex.platform.service.MarketDepth;

import app.ui.totals.DomTotalsPane;

import chart.DockPage;
import dock.ExitStrategyPanel;

import feed.TickListener;
import listener.OrderListener;
import listener.PositionListener;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.ToolBar;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * The DOM ladder: one DOMRow per price around the last price, with the columns of Columns.DOM.
 * Clicking a bid or ask cell places the order combo that GeneralSettings maps to the mouse button
 * and modifiers, clicking the cancel area of an order cancels it, and double-clicking a notes cell
 * edits the row's note. The ladder follows the ticker's depth book, trades, orders and position.
 * Clicking an order selects it for the order ticket, shown with the "orderTicket" setting.
 */
public class DOMPanel extends BorderPane implements DomPanelState, RowFormatSource, BookListener,
    TickListener, OrderListener, PositionListener {

  /**
   * A clone of the application's DOM settings, so each panel works on its own object; its changes
   * go to settingChanged.
   */
  private final DOMSettings settings;
  private final DockPage container;
  /** The root that the ladder and any overlay (the note editor's properties) are stacked in. */
  private final StackPane sceneNode = new StackPane();
  private final TableView<DOMRow> table = new TableView<>();
  private final ObservableList<DOMRow> rows = FXCollections.observableArrayList();
  /**
   * Keyed by ticker.priceToInt of each row's price, and rowAt converts any price the same way, so
   * a price finds a row only when both map to the same int.
   */
  private final Map<Integer, DOMRow> rowsByTick = new HashMap<>();
  private final ToolBar toolBar = new ToolBar();
  private QuickSizePanel quickSizePanel;
  private ExitStrategyPanel exitStrategyPanel;
  /**
   * Starts without an instrument; setTicker sets it and clears the totals on every switch.
   */
  private final DepthBookTotals totals = new DepthBookTotals(null);
  private DomTotalsPane totalsPane;
  private OrderTicketField orderTicket;

  /** Notes by price; they are saved with the panel. */
  private final Map<Float, DOMNote> notes = new HashMap<>();
  /** Volume traded at the ask and at the bid, by price, since the instrument was set. */
  private final Map<Float, Float> askVolumes = new HashMap<>(), bidVolumes = new HashMap<>();
  /**
   * Running maxima since the ticker was last set; tick only raises them and setTicker resets them
   * to zero, and they are passed to each row with its volumes.
   */
  private float maxAskVolume, maxBidVolume, maxVolume;
  /**
   * The previous trade; it tells a repeat at the same price and which row's last-size mark to
   * clear.
   */
  private Tick2 lastTick;
  private LiveTicker ticker;
  /**
   * Nodes registered through addNode, such as the toolbar trade buttons; destroy disposes each
   * one.
   */
  private final List<Node> tradeNodes = new ArrayList<>();
  /**
   * active says whether the ticker listeners are attached; once destroyed is set, every deferred
   * update returns at once.
   */
  private boolean active, destroyed;

  /**
   * Raw ObjectProperty types, so listeners and callers cast the values they read.
   */
  private final ObjectProperty instrumentProperty = new SimpleObjectProperty<MWInstrument>();
  private final ObjectProperty tickerProperty = new SimpleObjectProperty<Ticker>();
  private final ObjectProperty accountProperty = new SimpleObjectProperty<Account>();
  private final ObjectProperty exitStrategyProperty = new SimpleObjectProperty<ExitStrategy>();
  private final ObjectProperty tifProperty = new SimpleObjectProperty<TIF>();
  /**
   * Set when an order cell is clicked, for the order ticket.
   */
  private final ObjectProperty selectedOrderProperty = new SimpleObjectProperty<MWOrder>();
  private final FloatProperty quantityProperty = new SimpleFloatProperty();
  private final FloatProperty positionProperty = new SimpleFloatProperty();
  private final FloatProperty avgPriceProperty = new SimpleFloatProperty();
  /**
   * Off by default; the quick size panel is handed it with the instrument and quantity.
   */
  private final BooleanProperty reduceOnlyProperty = new SimpleBooleanProperty(false);
  /**
   * While false, clicks on the bid and ask sides place no orders.
   */
  private final BooleanProperty entryEnabledProperty = new SimpleBooleanProperty(true);
  private final BooleanProperty lockedProperty = new SimpleBooleanProperty();
  private final BooleanProperty showToolBarProperty = new SimpleBooleanProperty();
  private final BooleanProperty showQSProperty = new SimpleBooleanProperty();

  /** Quote changes move the price markers and, while locked, recenter the ladder. */
  private final PropertyChangeListener quoteListener = e -> UIUtil.runLater(() -> refreshQuote());

  public DOMPanel(MWInstrument instrument) {
    this(instrument, null);
  }

  /**
   * @param container the dock page the DOM is shown beside (its chart), or null for a DOM window
   */
  public DOMPanel(MWInstrument instrument, DockPage container) {
    this.container = container;
    // The settings are cloned first, because the bindings and listeners below are attached to this
    // object.
    this.settings = (DOMSettings) AppConfig.getDomSettings().clone();
    // Each bound key keeps a saved setting and its property equal, e.g. "tb" with the toolbar
    // switch.
    settings.bind("locked", lockedProperty);
    settings.bind("tb", showToolBarProperty);
    settings.bind("qs", showQSProperty);
    settings.bind("quantity", quantityProperty);
    settings.bind("tif", tifProperty);
    // Setting changes are handled later through UIUtil.runLater, after the change itself.
    settings.addPropertyChangeListener(e -> UIUtil.runLater(() -> settingChanged(e.getPropertyName())));

    table.setItems(rows);
    // Every row carries the click handler, so the row under the mouse is known.
    table.setRowFactory(t -> {
      TableRow<DOMRow> row = new TableRow<>();
      // An event filter sees the click in the capture phase, before the cell under the mouse does,
      // so onRowClicked can consume it first.
      row.addEventFilter(MouseEvent.MOUSE_CLICKED, e -> onRowClicked(row, e));
      return row;
    });
    // totalsPane is still null here, which buildColumns checks before it looks up the price
    // column.
    buildColumns();
    sceneNode.getChildren().add(table);
    quickSizePanel = new QuickSizePanel(instrumentProperty, quantityProperty, reduceOnlyProperty);
    buildToolBar();

    // Every new instrument switches to its LiveTicker, which resets and rebuilds the ladder.
    instrumentProperty.addListener((ob, oldVal, newVal) -> setTicker(LiveTicker.get((MWInstrument) newVal)));
    // Orders are filtered by account, so an account change refreshes the orders, the position and
    // the state.
    accountProperty.addListener((ob, oldVal, newVal) -> { refreshOrders(); refreshPosition(); refreshState(); });
    showToolBarProperty.addListener((ob, oldVal, newVal) -> updateLayout());
    showQSProperty.addListener((ob, oldVal, newVal) -> updateLayout());
    // Locking recenters once; unlocking leaves the scroll where it is.
    lockedProperty.addListener((ob, oldVal, newVal) -> { if ((Boolean) newVal) recenter(); });
    // Read before the listener below is added, so this first set does not write the id back to the
    // settings.
    exitStrategyProperty.set(ExitStrategy.getById((String) settings.get("exitStrategy")));
    exitStrategyProperty.addListener((ob, oldVal, newVal) -> {
      settings.set("exitStrategy", newVal == null ? null : ((ExitStrategy) newVal).getId());
      refreshState();
    });
    // These panels are built after the properties they read exist.
    exitStrategyPanel = new ExitStrategyPanel(this);
    totalsPane = new DomTotalsPane(table, totals);
    orderTicket = new OrderTicketField(this);

    setCenter(sceneNode);
    updateLayout();
    // Setting the instrument last fires the instrument listener only after every panel and
    // property that setTicker and the rebuild touch is in place.
    instrumentProperty.set(instrument);
    // Registered for the panel's whole life; destroy removes both.
    OrderDirectory.addListener(this);
    PositionDirectory.addListener(this);
  }

  private void buildToolBar() {
    Button buyMkt = new Button(LogMessages.get("BTN_BUY_MKT"));
    // Each button reads the current ticker, account, quantity, TIF and exit strategy when it is
    // clicked, not when it is built.
    buyMkt.setOnAction(e -> AppServices.buyMarket(getTicker(), getAccount(), getQuantity(), getTif(), getExitStrategy(), this));
    Button sellMkt = new Button(LogMessages.get("BTN_SELL_MKT"));
    sellMkt.setOnAction(e -> AppServices.sellMarket(getTicker(), getAccount(), getQuantity(), getTif(), getExitStrategy(), this));
    Button cancelAll = new Button(LogMessages.get("BTN_CANCEL_ALL"));
    cancelAll.setOnAction(e -> OrderUtil.cancelAll2(getInstrument(), getAccount(), this));
    Button flatten = new Button(LogMessages.get("BTN_FLATTEN"));
    flatten.setOnAction(e -> AppServices.flatten(getAccount(), getInstrument(), true, this));
    Button center = new Button(LogMessages.get("BTN_CENTER"));
    center.setOnAction(e -> recenter());
    toolBar.getItems().setAll(buyMkt, sellMkt, cancelAll, flatten, center);
    // Only the four trade buttons are registered, so destroy disposes them; the center button is
    // not in the list.
    for (Node n : List.of(buyMkt, sellMkt, cancelAll, flatten)) addNode(n);
  }

  private void updateLayout() {
    // The top box is built anew on every call, in a fixed order: toolbar, quick size, exit
    // strategies, order ticket.
    VBox top = new VBox();
    if (showToolBarProperty.get()) top.getChildren().add(toolBar);
    if (showQSProperty.get()) top.getChildren().add(quickSizePanel);
    if (settings.is("showExitStrategies")) top.getChildren().add(exitStrategyPanel);
    if (settings.is("orderTicket")) top.getChildren().add(orderTicket);
    // An empty top is set to null, so no empty strip is left above the ladder.
    setTop(top.getChildren().isEmpty() ? null : top);
    setBottom(settings.is("totals") ? totalsPane : null);
  }

  /** One column per entry of the single or double order layout, sized and shown as saved. */
  private void buildColumns() {
    // The cell factories of the current columns are released before the new columns are built.
    for (TableColumn col : table.getColumns()) {
      TableColumnInfo info = (TableColumnInfo) col.getUserData();
      if (info != null && info.getCellFactory() != null) info.getCellFactory().destroy();
    }
    // The "singleOrderColumn" setting picks the column layout.
    TableColumnInfo[] infos = settings.is("singleOrderColumn") ? Columns.DOM.SINGLE_ORDER : Columns.DOM.DOUBLE_ORDER;
    JSONObject state = (JSONObject) settings.get("table");
    List<TableColumn> cols = new ArrayList<>();
    for (TableColumnInfo info : infos) {
      // P/L columns follow the showPl setting.
      if (!settings.is("showPl") && (info == Columns.DOM.PL || info == Columns.DOM.PL_PRICE)) continue;
      // Each info's factory is given its info before it creates the column.
      info.getCellFactory().setInfo(info);
      TableColumn col = info.getCellFactory().createColumn(this);
      col.setSortable(false);
      // Saved width "w" and visibility "v" are kept per column property, and anything missing
      // keeps the column's defaults.
      JSONObject colState = state == null ? null : state.optJSONObject(info.getProperty());
      if (colState != null) {
        col.setPrefWidth(colState.optDouble("w", col.getPrefWidth()));
        col.setVisible(colState.optBoolean("v", col.isVisible()));
      }
      cols.add(col);
    }
    // Replaces every column at once, so columns left out for P/L disappear.
    table.getColumns().setAll((List) cols);
    // The price column is looked up again, since the columns were just replaced.
    if (totalsPane != null) totalsPane.findPriceColumn();
  }

  /** Writes the column widths and visibility into the settings' table state. */
  private void saveTable() {
    // Stores each column's current width, which buildColumns later reads back as its preferred
    // width; columns without an info are skipped.
    JSONObject state = new JSONObject();
    for (TableColumn col : table.getColumns()) {
      TableColumnInfo info = (TableColumnInfo) col.getUserData();
      if (info == null) continue;
      state.put(info.getProperty(), new JSONObject().put("w", col.getWidth()).put("v", col.isVisible()));
    }
    settings.set("table", state);
  }

  private void settingChanged(String key) {
    // After destroy, and for unnamed changes, nothing is done; keys not listed below are ignored.
    if (destroyed || key == null) return;
    switch (key) {
      case "singleOrderColumn", "showPl" -> { buildColumns(); refreshOrders(); }
      case "rows" -> rebuildRows();
      case "showExitStrategies", "totals", "orderTicket" -> updateLayout();
      // Looks-only settings just redraw the cells, without rebuilding rows or columns.
      case "stripe", "grid", "gridColor", "gridv", "gridh" -> table.refresh();
      default -> {
      }
    }
  }

  // Ticker, book and trades

  private void setTicker(LiveTicker t) {
    // The old ticker's listeners are removed first, so its events stop feeding this ladder.
    if (ticker != null) {
      ticker.removeDepthListener(this);
      ticker.removeTickListener(this);
      ticker.removePropertyChangeListener(quoteListener);
    }
    ticker = t;
    tickerProperty.set(t);
    // Traded volumes and their maxima belong to one instrument, so a switch starts them again from
    // zero.
    askVolumes.clear();
    bidVolumes.clear();
    maxAskVolume = maxBidVolume = maxVolume = 0;
    lastTick = null;
    // An account is chosen only when none is set yet, so switching instruments keeps the current
    // account.
    if (accountProperty.get() == null && t != null) accountProperty.set(AppServices.getDefaultAccount(t.getInstrument()));
    // A preset saved for the instrument gives the quantity the DOM starts from.
    if (t != null && (getQuantity() == 0 || presets.OrderPresetStore.find(t.getInstrument()) != null)) quantityProperty.set(t.getInstrument().getDefaultQuantity());
    totals.setInstrument(t == null ? null : t.getInstrument());
    totals.clear();
    // Listeners are attached only while active; otherwise setActive attaches them later.
    if (t != null && active) listen();
    // The ladder is rebuilt even for a null ticker, which leaves it empty.
    rebuildRows();
  }

  /**
   * Expects a non-null ticker; both callers check for one first.
   */
  private void listen() {
    ticker.addDepthListener(this);
    ticker.addTickListener(this);
    ticker.addPropertyChangeListener(quoteListener);
  }

  /**
   * Starts (or stops) following the ticker. A window activates its DOM once it is set up.
   */
  public void setActive(boolean active) {
    // A repeated call does nothing, so listeners are never attached twice.
    if (this.active == active) return;
    this.active = active;
    // Without a ticker only the flag changes, and setTicker attaches the listeners once a ticker
    // arrives.
    if (ticker == null) return;
    if (active) {
      listen();
      // The current book is applied at once, so the ladder shows depth without waiting for the
      // next update.
      MarketDepth book = ticker.getDepthBook();
      if (book != null) bookUpdate(book);
    } else {
      ticker.removeDepthListener(this);
      ticker.removeTickListener(this);
      ticker.removePropertyChangeListener(quoteListener);
    }
  }

  /** Builds the ladder rows, settings "rows" prices centered on the last price. */
  private void rebuildRows() {
    // Old rows are destroyed before the lists are cleared.
    for (DOMRow r : rows) r.destroy();
    rows.clear();
    rowsByTick.clear();
    // With no ticker, or a tick size of zero or less, the ladder stays empty.
    if (ticker == null || ticker.getTickSize() <= 0) return;
    float center = centerPrice();
    // At least one row, 1000 by default.
    int count = Math.max(1, (Integer) settings.get("rows", 1000));
    double tick = ticker.getTickSize();
    int centerTick = ticker.priceToInt(center);
    List<DOMRow> list = new ArrayList<>();
    // The highest price is at the top.
    for (int i = count / 2; i > -count + count / 2; i--) {
      // The loop gives count rows around the center tick: count 5 runs i = 2, 1, 0, -1, -2, and
      // count 4 runs i = 2, 1, 0, -1, with the extra row above.
      float price = (float) ticker.getInstrument().round((centerTick + i) * tick);
      DOMRow row = new DOMRow(this, ticker, price);
      row.setIndex(list.size());
      // A note shows only on the row whose price equals the float key it was saved under.
      row.setNotes(notes.get(price));
      rowsByTick.put(ticker.priceToInt(price), row);
      list.add(row);
    }
    rows.setAll(list);
    // Orders, position and quote are applied only after the new rows exist, and then the ladder is
    // scrolled to the center.
    refreshOrders();
    refreshPosition();
    refreshQuote();
    recenter();
  }

  private float centerPrice() {
    // Falls back to getMidOrLast when there is no last price; if that is also zero or less, the
    // ladder is built around it anyway.
    float p = ticker.getLastPrice();
    if (p <= 0) p = ticker.getMidOrLast();
    return p;
  }

  private DOMRow rowAt(float price) {
    // Null when there is no ticker or the price is off the ladder.
    return ticker == null ? null : rowsByTick.get(ticker.priceToInt(price));
  }

  /** Scrolls the ladder so the last price is in the middle. */
  private void recenter() {
    if (ticker == null || rows.isEmpty()) return;
    DOMRow row = rowAt(centerPrice());
    if (row == null) return;
    // Estimates the visible rows at 24 pixels each; a height of 480 gives 20, so a center row at
    // index 500 scrolls to 490.
    int visible = Math.max(1, (int) (table.getHeight() / 24));
    table.scrollTo(Math.max(0, rows.indexOf(row) - visible / 2));
  }

  private void refreshQuote() {
    // Quotes that arrive after destroy are ignored.
    if (ticker == null || destroyed) return;
    // A price off the ladder (as the first quote is for a ladder opened around 0) builds it again around itself.
    if (centerPrice() > 0 && rowAt(centerPrice()) == null) { rebuildRows(); return; }
    float last = ticker.getLastPrice(), bid = ticker.getBidPrice(), ask = ticker.getAskPrice();
    for (DOMRow row : rows) {
      // Each flag compares float prices exactly and needs a positive quote; a zero bid marks no
      // row.
      row.setHighlightLast(last > 0 && row.getPrice() == last);
      row.setHighlightBid(bid > 0 && row.getPrice() == bid);
      row.setHighlightAsk(ask > 0 && row.getPrice() == ask);
      row.setAboveAsk(ask > 0 && row.getPrice() > ask);
      // Only the row of the current center price is flagged as center.
      row.setCenter(row == rowAt(centerPrice()));
    }
    refreshPl();
    // When locked and "recenterEnabled" is set, the ladder recenters once the center row comes
    // within the offset of the top or bottom edge.
    if (lockedProperty.get() && settings.is("recenterEnabled")) {
      DOMRow row = rowAt(centerPrice());
      int offset = (Integer) settings.get("recenterOffset", 10);
      int first = firstVisibleIndex(), visible = (int) (table.getHeight() / 24);
      // With the first visible row at 100, 40 rows shown and an offset of 10, a center row below
      // 110 or above 130 recenters.
      if (row != null && (rows.indexOf(row) < first + offset || rows.indexOf(row) > first + visible - offset)) recenter();
    }
  }

  private int firstVisibleIndex() {
    // The VirtualFlow is looked up in the table's skin, so the result depends on the skin being
    // built.
    var flow = (javafx.scene.control.skin.VirtualFlow) table.lookup(".virtual-flow");
    // Before the skin or its first cell exists, the index counts as 0.
    return flow == null || flow.getFirstVisibleCell() == null ? 0 : flow.getFirstVisibleCell().getIndex();
  }

  @Override
  public void bookUpdate(MarketDepth book) {
    // Books of any ticker other than the current one are ignored.
    if (destroyed || book == null || book.getTicker() != ticker) return;
    // The rows are taken now, when the update arrives, and applied later through UIUtil.runLater.
    List<DepthRow> bids = book.copyBidRows(), asks = book.copyAskRows();
    UIUtil.runLater(() -> applyBook(bids, asks));
  }

  private void applyBook(List<DepthRow> bids, List<DepthRow> asks) {
    if (destroyed) return;
    // With "maxDepthEnabled" only the first maxDepth levels count (50 by default); otherwise all
    // of them do.
    int maxDepth = settings.is("maxDepthEnabled") ? (Integer) settings.get("maxDepth", 50) : Integer.MAX_VALUE;
    Map<Integer, DepthRow> bidMap = new HashMap<>(), askMap = new HashMap<>();
    float maxBid = 0, maxAsk = 0;
    int maxBidCount = 0, maxAskCount = 0;
    // Sizes and order counts are keyed by the level's int price, the same key as rowsByTick.
    for (int i = 0; i < bids.size() && i < maxDepth; i++) {
      DepthRow r = bids.get(i);
      bidMap.put(r.getPriceInt(), r);
      maxBid = Math.max(maxBid, r.getSize());
      maxBidCount = Math.max(maxBidCount, r.getOrderCount());
    }
    for (int i = 0; i < asks.size() && i < maxDepth; i++) {
      DepthRow r = asks.get(i);
      askMap.put(r.getPriceInt(), r);
      maxAsk = Math.max(maxAsk, r.getSize());
      maxAskCount = Math.max(maxAskCount, r.getOrderCount());
    }
    // The totals use the same depth limit as the rows, and the order counts are cast to int.
    totals.setTotals(sum(bids, maxDepth, false), (int) sum(bids, maxDepth, true), sum(asks, maxDepth, false), (int) sum(asks, maxDepth, true));
    totals.fireUpdate();
    // Digits of the largest rounded size, e.g. a maximum of 1234.6 rounds to 1235 and gives 4.
    int bidDigits = String.valueOf(Math.round(maxBid)).length(), askDigits = String.valueOf(Math.round(maxAsk)).length();
    for (Map.Entry<Integer, DOMRow> e : rowsByTick.entrySet()) {
      DOMRow row = e.getValue();
      // Every ladder row is updated, and rows with no level at their price get null, which clears
      // a level that left the book.
      row.setBidAsk(bidMap.get(e.getKey()), maxBid, bidDigits, maxBidCount, askMap.get(e.getKey()), maxAsk, askDigits, maxAskCount);
      row.fireUpdates();
    }
  }

  /** The total size, or order count, of the first rows of one side of the book. */
  private static float sum(List<DepthRow> side, int maxDepth, boolean counts) {
    float total = 0;
    // Sums the first maxDepth entries only; an empty side gives 0.
    for (int i = 0; i < side.size() && i < maxDepth; i++) total += counts ? side.get(i).getOrderCount() : side.get(i).getSize();
    return total;
  }

  /** A trade adds its size to the volume at its price, on the ask side or the bid side. */
  @Override
  public void tick(Tick2 tick) {
    if (destroyed || tick == null) return;
    // All the tick state is read and changed inside this deferred block.
    UIUtil.runLater(() -> {
      Tick2 prev = lastTick;
      lastTick = tick;
      float price = tick.getPrice(), size = tick.getVolumeAsFloat();
      boolean samePrice = prev != null && prev.getPrice() == price;
      // When the price moves, the previous trade's row loses its last-size mark.
      DOMRow prevRow = prev == null || samePrice ? null : rowAt(prev.getPrice());
      if (prevRow != null) { prevRow.setLastTradedQuantity(0); prevRow.fireUpdates(); }
      Map<Float, Float> side = tick.isAskTick() ? askVolumes : bidVolumes;
      // merge adds the size to the volume already traded at that price on that side.
      side.merge(price, size, Float::sum);
      // The maxima are compared only at the traded price, and they never go down until setTicker.
      maxAskVolume = Math.max(maxAskVolume, askVolumes.getOrDefault(price, 0f));
      maxBidVolume = Math.max(maxBidVolume, bidVolumes.getOrDefault(price, 0f));
      float bidVol = getBidVolume(price), askVol = getAskVolume(price);
      maxVolume = Math.max(maxVolume, bidVol + askVol);
      DOMRow row = rowAt(price);
      // A trade off the ladder still counts toward the volumes, but no row is drawn.
      if (row == null) return;
      // With "cumLastSize", trades repeating at one price add up: 2 then 3 shows 5, or 3 without
      // the setting.
      row.setLastTradedQuantity(settings.is("cumLastSize") && samePrice ? row.getLastTradedQuantity() + size : size);
      // The delta's scale is the larger of the two side maxima.
      float maxDelta = Math.max(maxAskVolume, maxBidVolume);
      // The delta is ask minus bid volume: bid 40 and ask 60 give a volume of 100 and a delta of
      // 20.
      row.setVolume(bidVol + askVol, bidVol, askVol, askVol - bidVol, maxVolume, maxBidVolume, maxAskVolume, maxDelta, false, false);
      if (tick.isAskTick()) row.setAtAsk(askVol);
      else row.setAtBid(bidVol);
      row.fireUpdates();
    });
  }

  // Orders and position

  @Override
  public void orderUpdated(MWOrder order) {
    // Updates for other instruments, or with no instrument set, are ignored.
    if (order == null || getInstrument() == null || !CommonUtil.isEqual(order.getInstrument(), getInstrument())) return;
    UIUtil.runLater(() -> { refreshOrders(); orderTicket.refresh(); });
  }

  @Override
  public void removeAllOrders() {
    UIUtil.runLater(() -> refreshOrders());
  }

  /** Puts each open order of the instrument and account on the row of its price: buys left, sells right. */
  private void refreshOrders() {
    if (destroyed || ticker == null) return;
    Map<DOMRow, List<MWOrder>> buys = new HashMap<>(), sells = new HashMap<>();
    Account acct = getAccount();
    for (MWOrder o : (List<MWOrder>) OrderDirectory.getOpenOrders(getInstrument())) {
      // With no account selected, orders of every account are shown.
      if (acct != null && !CommonUtil.isEqual(o.getAccountID(), acct.getAccountID())) continue;
      // Stops sit at their stop price and other orders at their limit price; orders whose price is
      // off the ladder are skipped.
      DOMRow row = rowAt(o.isStop() ? o.getStopPrice() : o.getLimitPrice());
      if (row == null) continue;
      (o.isBuy() ? buys : sells).computeIfAbsent(row, r -> new ArrayList<>()).add(o);
    }
    for (DOMRow row : rows) {
      // Rows with no orders get null, which clears the orders they showed before.
      row.setLeftOrders(buys.get(row));
      row.setRightOrders(sells.get(row));
    }
  }

  @Override
  public void positionChanged(Position position) {
    // Every position change triggers a refresh, since refreshPosition reads the numbers from the
    // ticker.
    UIUtil.runLater(() -> refreshPosition());
  }

  private void refreshPosition() {
    if (destroyed || ticker == null) return;
    positionProperty.set(ticker.getPosition());
    avgPriceProperty.set(ticker.getAvgPrice());
    refreshPl();
  }

  /** The P/L of the open position if it were closed at each row's price. */
  private void refreshPl() {
    float pos = positionProperty.get(), avg = avgPriceProperty.get();
    // A point value of 0 is treated as 1 below.
    double pointValue = ticker == null ? 1 : ticker.getInstrument().getPointValue();
    for (DOMRow row : rows) {
      row.setQty(pos);
      row.setAvgEntry(avg);
      // Long 2 at an average of 100 with a point value of 50 shows 100 on the 101 row; short 2
      // shows -100, and flat shows 0.
      row.setPl(pos == 0 ? 0 : (row.getPrice() - avg) * pos * (pointValue == 0 ? 1 : pointValue));
      row.fireUpdates();
    }
  }

  // Clicks

  /**
   * The cancel area of an order cell cancels that order. A click on the bid or ask side places the
   * combo that the general settings map to the button and modifiers ("domOrderNoMod",
   * "domOrderShiftMod", ... and their "2" twins for the secondary button); with "doubleClickOrder"
   * only a double click does. A double click on the notes column edits the note.
   */
  private void onRowClicked(TableRow<DOMRow> tableRow, MouseEvent e) {
    DOMRow row = tableRow.getItem();
    // Clicks on empty rows, or with a target that is not a Node, are ignored.
    if (row == null || !(e.getTarget() instanceof Node)) return;
    Node target = (Node) e.getTarget();
    DOMOrderCell orderCell = (DOMOrderCell) UIUtil.findParent(target, DOMOrderCell.class);
    // The cancel area is checked first, so a click there never selects or trades.
    if (orderCell != null && orderCell.isCancel(e)) {
      MWOrder order = orderCell.getOrder();
      if (order != null) AppServices.cancelOrder(order);
      e.consume();
      return;
    }
    DOMNotesCell notesCell = (DOMNotesCell) UIUtil.findParent(target, DOMNotesCell.class);
    if (notesCell != null) {
      // A single click on a note does nothing, and neither click ever trades.
      if (e.getClickCount() == 2) notesCell.beginEdit();
      return;
    }
    // Any other click on an order cell only selects the order.
    if (orderCell != null) {
      selectedOrderProperty.set(orderCell.getOrder());
      return;
    }
    // While entry is disabled, or there is no ticker, the rest of the row places nothing.
    if (!entryEnabledProperty.get() || ticker == null) return;
    String prop = columnProperty(target);
    boolean priceCol = "price".equals(prop);
    // The price column trades only with "allowPriceColTrades".
    if (priceCol && !settings.is("allowPriceColTrades")) return;
    // Notes, P/L and cells outside a known column never place orders.
    if (prop == null || prop.equals("notes") || prop.equals("pl") || prop.equals("plPrice")) return;
    // With "doubleClickOrder" only the second click of a double click trades; without it, that
    // second click is ignored.
    if (settings.is("doubleClickOrder") != (e.getClickCount() == 2)) return;
    // Ctrl with Shift is tested first, so that combination is not taken as Shift alone.
    String key = e.isShiftDown() && e.isControlDown() ? "domOrderCtrlShiftMod" : e.isShiftDown() ? "domOrderShiftMod" : e.isControlDown() ? "domOrderCtrlMod" : "domOrderNoMod";
    // The secondary button uses the twin key, e.g. "domOrderShiftMod2".
    if (e.getButton() == MouseButton.SECONDARY) key += "2";
    Enums.OrderCombo combo = (Enums.OrderCombo) AppConfig.getGeneralSettings().get(key);
    // An unset combo, or NONE, places nothing.
    if (combo == null || combo == Enums.OrderCombo.NONE) return;
    OrderUtil.placeComboOrderFromRequest(this, this, combo, row.getPrice());
    // The click is consumed only once an order was sent.
    e.consume();
  }

  private String columnProperty(Node target) {
    // Walks up from the target to the nearest table cell and returns its column's property, or
    // null when its column has no info.
    for (Node n = target; n != null; n = n.getParent()) {
      if (n instanceof javafx.scene.control.TableCell) {
        TableColumn col = ((javafx.scene.control.TableCell) n).getTableColumn();
        return col == null || !(col.getUserData() instanceof TableColumnInfo) ? null : ((TableColumnInfo) col.getUserData()).getProperty();
      }
    }
    return null;
  }

  // Notes

  /** Stores the note of the price; a null note removes it. */
  public void setRowNote(float price, DOMNote note) {
    // The note is keyed by its exact float price, so it appears again when a rebuilt ladder holds
    // that price.
    if (note == null) notes.remove(price);
    else notes.put(price, note);
    DOMRow row = rowAt(price);
    // A note off the ladder is only stored.
    if (row != null) row.setNotes(note);
  }

  // Saving

  public String toJSON() {
    // saveTable runs first, so the settings carry the current column widths.
    saveTable();
    JSONObject obj = new JSONObject(settings.toJSON());
    JSONArray arr = new JSONArray();
    for (Map.Entry<Float, DOMNote> e : notes.entrySet())
      arr.put(new JSONObject().put("price", e.getKey()).put("note", new JSONObject(e.getValue().toJSON())));
    // The notes are saved as price and note pairs under "domNotes".
    obj.put("domNotes", arr);
    return obj.toString();
  }

  public void fromJSON(JSONObject obj) {
    if (obj == null) return;
    JSONArray arr = obj.optJSONArray("domNotes");
    // The notes are replaced, not merged; with no "domNotes" key the panel ends with none.
    notes.clear();
    if (arr != null) {
      for (int i = 0; i < arr.length(); i++) {
        JSONObject n = arr.getJSONObject(i);
        DOMNote note = new DOMNote();
        note.fromJSON(n.getJSONObject("note"));
        notes.put((float) n.getDouble("price"), note);
      }
    }
    // A copy without "domNotes" goes to the settings, so the notes array is kept out of them.
    JSONObject copy = new JSONObject(obj.toString());
    copy.remove("domNotes");
    settings.fromJSON(copy);
    // The exit strategy is read again from the loaded id.
    exitStrategyProperty.set(ExitStrategy.getById((String) settings.get("exitStrategy")));
    // Columns and rows are rebuilt, so loaded column states, row counts and notes take effect.
    buildColumns();
    rebuildRows();
  }

  /** Reads the settings of an older XML layout, where each setting is an attribute. */
  public void loadXmlConfig(Element elem) {
    if (elem == null) return;
    JSONObject obj = new JSONObject();
    NamedNodeMap attrs = elem.getAttributes();
    // Each attribute value goes through JSONObject.stringToValue, so rows="500" becomes the number
    // 500 and "true" a boolean.
    for (int i = 0; i < attrs.getLength(); i++)
      obj.put(attrs.item(i).getNodeName(), JSONObject.stringToValue(attrs.item(i).getNodeValue()));
    fromJSON(obj);
  }

  // Preferences

  public void showPreferences() {
    new DomPreferencesDialog(this).show();
  }

  /** Moves the keyboard focus to the quick order size. */
  public void focusQuickOrder() {
    // Falls back to the table when the quick size panel is hidden.
    if (showQSProperty.get()) quickSizePanel.requestFocus();
    else table.requestFocus();
  }

  public void destroy() {
    // A second call does nothing.
    if (destroyed) return;
    destroyed = true;
    // Detaches the ticker listeners; setActive does not check destroyed, so the order does not
    // matter here.
    setActive(false);
    OrderDirectory.removeListener(this);
    PositionDirectory.removeListener(this);
    for (DOMRow r : rows) r.destroy();
    rows.clear();
    for (Node n : tradeNodes) UIUtil.dispose(n);
    quickSizePanel.destroy();
    exitStrategyPanel.destroy();
    orderTicket.destroy();
    totalsPane.destroy();
    settings.destroy();
  }

  // Accessors the cells, menus and dialogs use

  @Override
  public RowFormat getFormat(TableRow row) { return null; }

  @Override
  public boolean isStripe() { return settings.is("stripe"); }

  @Override
  public DOMSettings getSettings() { return settings; }

  public DOMSettings getDomSettings() { return settings; }

  public BooleanProperty getLockedProperty() { return lockedProperty; }

  public BooleanProperty showToolBarProperty() { return showToolBarProperty; }

  public BooleanProperty showQSProperty() { return showQSProperty; }

  public StackPane getSceneNode() { return sceneNode; }

  /** The dock page the DOM is shown in, or null in a DOM window. */
  public DockPage getContainer() { return container; }

  /** The chart the DOM is attached to: its dock page, or null in a DOM window. */
  public DockPage getChart() { return container; }

  public Ticker getAttachedTicker() { return ticker; }

  public Tick2 getLastTick() { return lastTick; }

  /** The instrument whose quantity format the volume columns use. */
  public MWInstrument getVolumeFormat() { return getInstrument(); }

  /**
   * Returns 0 for a price with no trades yet.
   */
  public float getAskVolume(float price) { return askVolumes.getOrDefault(price, 0f); }

  public float getBidVolume(float price) { return bidVolumes.getOrDefault(price, 0f); }

  public float getMaxAskVolume() { return maxAskVolume; }

  public float getMaxBidVolume() { return maxBidVolume; }

  public Account getTradeAccount() { return getAccount(); }

  @Override
  public Ticker getTicker() { return ticker; }

  /**
   * Each node is registered at most once, so destroy disposes it once.
   */
  @Override
  public void addNode(Node node) { if (!tradeNodes.contains(node)) tradeNodes.add(node); }

  @Override
  public DockPage getContext() { return container; }

  @Override
  public ObjectProperty tickerProperty() { return tickerProperty; }

  @Override
  public ObjectProperty instrumentProperty() { return instrumentProperty; }

  @Override
  public ObjectProperty accountProperty() { return accountProperty; }

  @Override
  public ObjectProperty exitStrategyProperty() { return exitStrategyProperty; }

  @Override
  public FloatProperty quantityProperty() { return quantityProperty; }

  @Override
  public ObjectProperty tifProperty() { return tifProperty; }

  @Override
  public ObjectProperty selectedOrderProperty() { return selectedOrderProperty; }

  @Override
  public BooleanProperty entryEnabledProperty() { return entryEnabledProperty; }

  @Override
  public BooleanProperty reduceOnlyProperty() { return reduceOnlyProperty; }

  @Override
  public FloatProperty positionProperty() { return positionProperty; }

  @Override
  public FloatProperty avgPriceProperty() { return avgPriceProperty; }
}
