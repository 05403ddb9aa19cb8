/*
 * Holds a stack of chart panels in a vertical split, bar size tabs above them, and optional trade,
 * DOM, order book and time and sales panels at the sides. Setting the instrument property runs
 * instrumentChanged, which swaps the ticker, fills trading defaults, rebuilds the chart source and
 * replaces the DOM. A change of bar size or bar data builds a new chart source and pushes it to
 * every chart panel. The side panels are built only when needed, from four shown flags, by
 * updateLayout. getNVPs and fromJSON save and restore the bar size and data, link group, panel
 * flags, trade settings and studies.
 */
package chart;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.dock.DockSite;
import com.melsanex.common.ui.dock.DockStation;
import com.melsanex.common.util.Persistable;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.ChartLinkHandler;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.SettingsProvider;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.Settings;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.databean.ofa.OfaStrategy;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums.BarData;
import com.melsanex.platform.sdk.study.Study;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.ui.draw.ChartPanel;

import app.dom.DOMPanel;
import app.dom.DomPanelState;
import app.dom.OrderBookPanel;
import app.dom.TimeSalesPanel;
import app.dom.TradePanel;
import bars.build.BuildContext;
import ca.InstrumentRef;
import cu.ChartContext;
import session.SessionState;
import studies.AppDirectory;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A chart page of the console: the chart panels of one instrument at one bar size in the center,
 * under the tabs of the bar sizes to choose from, and beside them, when shown, the trade panel,
 * the DOM, the order book and the time and sales, each on the side its settings name. The page is
 * the trading state of those panels: instrument, ticker, account, exit strategy, quantity, TIF and
 * the selected order, with the quote prices following the ticker. An instrument change goes to
 * the other windows of the page's link group.
 */
public class DockPage extends BorderPane implements DomPanelState, Persistable {
  /**
   * May be null; setSelected and destroy check it before touching the active chart.
   */
  private final ChartContext context;
  private final ObjectProperty<MWInstrument> instrument = new SimpleObjectProperty<>();
  private final ObjectProperty<Ticker> ticker = new SimpleObjectProperty<>();
  private final ObjectProperty<Account> account = new SimpleObjectProperty<>();
  private final ObjectProperty exitStrategy = new SimpleObjectProperty();
  private final FloatProperty quantity = new SimpleFloatProperty();
  private final ObjectProperty<Enums.TIF> tif = new SimpleObjectProperty<>();
  private final ObjectProperty selectedOrder = new SimpleObjectProperty();
  /**
   * Starts true; enableFields disables the registered trade widgets when it is false.
   */
  private final BooleanProperty entryEnabled = new SimpleBooleanProperty(true);
  private final DoubleProperty limitPrice = new SimpleDoubleProperty();
  private final FloatProperty lastPrice = new SimpleFloatProperty();
  private final FloatProperty bidPrice = new SimpleFloatProperty();
  private final FloatProperty askPrice = new SimpleFloatProperty();
  private final ObjectProperty<ChartPanel> chartPanel = new SimpleObjectProperty<>();
  /** The symbol and bar size, which the titles of the page's panels show. */
  private final StringProperty title = new SimpleStringProperty("");

  /**
   * Kept in the same top-to-bottom order as chartArea's items; the chartPanel property holds the
   * selected one.
   */
  private final List<ChartPanel> chartPanels = new ArrayList<>();
  private final SplitPane chartArea = new SplitPane();
  private final ChartTabs tabs;
  private final List<Node> tradeNodes = new ArrayList<>();
  /**
   * A clone of the session state, taken when the page is built; the trade panel is given this copy
   * and it is saved with the page.
   */
  private final SessionState settings = (SessionState)AppConfig.getSessionState().clone();
  /**
   * Never null after the constructor, which falls back to a default, and setBarSize ignores null.
   */
  private BarSize barSize;
  private BarData barData = BarData.PRICE;
  private BuildContext chartSource;
  private Enums.ChartLink chartLink;
  private boolean locked = false;
  private boolean selected = false;

  private TradePanel tradePanel;
  private DOMPanel domPanel;
  private OrderBookPanel orderBookPanel;
  private TimeSalesPanel timeSalesPanel;
  /**
   * The wanted visibility of each side panel; updateLayout builds or disposes the panels to match.
   */
  private boolean tradeShown, domShown, orderBookShown, timeSalesShown;

  /** Keeps the quote prices in step with the ticker. */
  private final PropertyChangeListener quoteListener = e -> UIUtil.runOnFxThread(() -> updatePrices());

  private DockPage(ChartContext context, MWInstrument instr, BarSize barSize) {
    this.context = context;
    this.barSize = barSize != null ? barSize : defaultBarSize(instr);
    chartArea.setOrientation(Orientation.VERTICAL);
    setCenter(chartArea);
    getStyleClass().add("chart-page");
    // Registered before the instrument is set, so the first ticker already gets the quote listener
    // attached and the prices filled.
    ticker.addListener((p, o, n) -> {
      if (o != null) o.removePropertyChangeListener(quoteListener);
      if (n != null) n.addPropertyChangeListener(quoteListener);
      updatePrices();
    });
    // Registered before set, so a non-null first instrument runs instrumentChanged. With a null
    // instrument the property does not change, so instrumentChanged is not called and chartSource
    // and the title stay empty.
    instrument.addListener((p, o, n) -> instrumentChanged(n));
    instrument.set(instr);
    // Runs after the instrument is set, so the first panel is built with the chart source that
    // instrumentChanged just made.
    addChartPanel();
    // The tabs are built last, so tabs is still null while instrumentChanged runs; setBarSize
    // checks for that.
    tabs = new ChartTabs(this);
    setTop(tabs);
  }

  /** A page that shows the instrument at the default bar size. */
  public static DockPage forInstrument(ChartContext ctx, MWInstrument instr) {
    return new DockPage(ctx, instr, null);
  }

  /**
   * A page of the instrument at the bar size; with ta, it takes the link group and shown panels
   * of the page it was opened from.
   */
  public static DockPage create(ChartContext ctx, InstrumentRef ref, BarSize barSize, boolean ta, DockPage from) {
    // A null ref gives a page with no instrument.
    DockPage page = new DockPage(ctx, ref == null ? null : ref.getInstrument(), barSize);
    if (ta && from != null) {
      page.chartLink = from.chartLink;
      page.tradeShown = from.tradeShown;
      page.domShown = from.domShown;
      page.orderBookShown = from.orderBookShown;
      page.timeSalesShown = from.timeSalesShown;
      // Builds the side panels whose flags were just copied; without this they would stay unbuilt
      // until the next layout change.
      page.updateLayout();
    }
    return page;
  }

  private static BarSize defaultBarSize(MWInstrument instr) {
    List<BarSize> sizes = AppConfig.getBarSizes(instr);
    // A null or empty list of bar sizes gives BarSize.getBarSize(5); otherwise the first size of
    // the list is used.
    return sizes == null || sizes.isEmpty() ? BarSize.getBarSize(5) : sizes.get(0);
  }

  /** A new instrument takes its ticker, default account, TIF and quantity, and new chart data. */
  private void instrumentChanged(MWInstrument instr) {
    // Setting the ticker fires its listener, which moves the quote listener from the old ticker to
    // the new one and refreshes the prices.
    ticker.set(instr == null ? null : LiveTicker.get(instr));
    if (instr != null) {
      // An account already chosen is kept; only a page with no account takes the instrument's
      // default.
      if (account.get() == null) account.set(AppServices.getDefaultAccount(instr));
      tif.set(instr.getDefaultTIF());
      quantity.set(instr.getDefaultQuantity());
    }
    // Cleared on every instrument change, including a change to null.
    selectedOrder.set(null);
    updateChartSource();
    // The DOM is built for one instrument, so a new one is built.
    if (domPanel != null) {
      domPanel.destroy();
      domPanel = null;
      // Only a shown DOM is rebuilt; updateLayout creates it again for the new instrument.
      if (domShown) updateLayout();
    }
    refreshState();
  }

  private void updatePrices() {
    Ticker t = ticker.get();
    // Each price falls back to 0 when there is no ticker.
    lastPrice.set(t == null ? 0 : t.getLastPrice());
    bidPrice.set(t == null ? 0 : t.getBidPrice());
    askPrice.set(t == null ? 0 : t.getAskPrice());
  }

  /** The bars of the instrument at the bar size, which every chart panel of the page shows. */
  private void updateChartSource() {
    MWInstrument instr = instrument.get();
    // Always candlestick bars; with no instrument the source is null, and panels receive that
    // null.
    chartSource = instr == null ? null : new BuildContext(instr, barSize, barData, Enums.BarType.CANDLESTICK, false);
    for (ChartPanel p : chartPanels) p.setBarSettings(chartSource);
    // For example, a symbol followed by a space and the bar size's text; an empty string with no
    // instrument.
    title.set(instr == null ? "" : instr.getSymbol() + " " + barSize);
  }

  /** Adds a chart panel below the others and selects it. */
  private ChartPanel addChartPanel() {
    // The new panel is built on the current chart source and lock state, so it matches the panels
    // already on the page.
    ChartPanel p = new ChartPanel(this, chartSource);
    p.setLocked(locked);
    chartPanels.add(p);
    chartArea.getItems().add(p);
    chartPanel.set(p);
    return p;
  }

  // ---------------------------------------------------------------------------------------------
  // Instrument, bar size and link group

  public ChartContext getWorkspace() {
    return context;
  }

  @Override
  public ObjectProperty instrumentProperty() {
    return instrument;
  }

  @Override
  public MWInstrument getInstrument() {
    return instrument.get();
  }

  /** Shows the instrument; the other windows of the link group follow. */
  public void setInstrument(MWInstrument instr) {
    // A null or unchanged instrument returns early, so the link group is only told of real
    // changes, after this page has already switched.
    if (instr == null || instr.equals(instrument.get())) return;
    instrument.set(instr);
    ChartLinkHandler.linkInstrument(this, instr);
  }

  public BarSize getBarSize() {
    return barSize;
  }

  /** Shows the charts at the bar size; the tabs select its tab when they have one. */
  public void setBarSize(BarSize size) {
    // The equality guard and the building flag in ChartTabs both stop a loop between a tab
    // selection and this method.
    if (size == null || size.equals(barSize)) return;
    barSize = size;
    updateChartSource();
    if (tabs != null) tabs.select(size);
  }

  /** The price data the bars follow: trades, bids, asks or the mid-point. */
  public BarData getBarData() {
    return barData;
  }

  public void setBarData(BarData data) {
    // A null or unchanged value returns early without rebuilding the chart source.
    if (data == null || data == barData) return;
    barData = data;
    updateChartSource();
  }

  /** What the page's chart panels are built from; null without an instrument. */
  public Object getChartSource() {
    return chartSource;
  }

  public Enums.ChartLink getChartLink() {
    return chartLink;
  }

  public void setChartLink(Enums.ChartLink link) {
    chartLink = link;
  }

  /** The symbol and bar size of the page, as the title bars of its panels show them. */
  public StringProperty getTitleContext() {
    return title;
  }

  /** The dock site that holds the page, found in the station it sits in; null when undocked. */
  public DockSite getSite() {
    // Walks up to the nearest DockStation ancestor; with none, or when no site of that station
    // holds this page, the result is null.
    Parent p = getParent();
    while (p != null && !(p instanceof DockStation)) p = p.getParent();
    if (p == null) return null;
    for (DockSite site : ((DockStation)p).getSites())
      if (site.getContent() == this) return site;
    return null;
  }

  /** Marks the page as the selected chart of its station and gives its chart the focus. */
  public void setSelected(boolean b) {
    selected = b;
    // Lets style sheets mark the selected page through the "selected" pseudo class.
    pseudoClassStateChanged(javafx.css.PseudoClass.getPseudoClass("selected"), b);
    if (b && context != null) context.activeChartProperty().set(this);
    // The focus request is deferred with runLater rather than made at once.
    if (b && getChartPanel() != null) UIUtil.runLater(() -> getChartPanel().requestFocus());
  }

  public boolean isSelected() {
    return selected;
  }

  /** Locks the page's charts, so that their bar size and figures are left as they are. */
  public void setLocked(boolean b) {
    locked = b;
    // Panels added later take the flag in addChartPanel.
    for (ChartPanel p : chartPanels) p.setLocked(b);
  }

  public boolean isLocked() {
    return locked;
  }

  /** True while a strategy runs on one of the page's charts. */
  public boolean hasActiveStrategy() {
    // Only an OfaStrategy that is not cancelled counts; other studies are passed over.
    for (ChartPanel p : chartPanels)
      for (Object s : p.getGraph().getStudies())
        if (s instanceof OfaStrategy && !((OfaStrategy)s).isCancelled()) return true;
    return false;
  }

  // ---------------------------------------------------------------------------------------------
  // Chart panels

  public ObjectProperty<ChartPanel> chartPanelProperty() {
    return chartPanel;
  }

  /** The selected chart panel. */
  public ChartPanel getChartPanel() {
    return chartPanel.get();
  }

  public List getChartPanels() {
    // A copy, so callers cannot add or remove panels from the page's own list.
    return new ArrayList<>(chartPanels);
  }

  /** Makes the panel, one of the page's, the selected one. */
  public void selectPanel(ChartPanel panel) {
    // A panel that is not one of this page's panels is ignored.
    if (!chartPanels.contains(panel)) return;
    chartPanel.set(panel);
    panel.requestFocus();
  }

  // ---------------------------------------------------------------------------------------------
  // The panels beside the charts

  public boolean isDOMShown() {
    return domShown;
  }

  public DOMPanel getDOMPanel() {
    return domPanel;
  }

  /** Shows or hides the trade panel beside the charts. */
  public void showTradePanel(boolean b) {
    tradeShown = b;
    updateLayout();
  }

  public boolean isOrderBookShown() {
    return orderBookShown;
  }

  public void showOrderBook(boolean b) {
    orderBookShown = b;
    updateLayout();
  }

  public OrderBookPanel getOrderBookPanel() {
    return orderBookPanel;
  }

  public boolean isTimeSalesShown() {
    return timeSalesShown;
  }

  /** Shows or hides the time and sales panel beside the charts. */
  public void setPanelVisible(boolean b) {
    timeSalesShown = b;
    updateLayout();
  }

  public TimeSalesPanel getTimeSalesPanel() {
    return timeSalesPanel;
  }

  /** Lays the time and sales panel out again, on the side its settings now name. */
  public void updateLocation() {
    updateLayout();
  }

  /** Lays the order book out again, on the side its settings now name. */
  public void updateOrderBookLocation() {
    updateLayout();
  }

  /**
   * Builds the panels that are shown and not built yet, destroys those that are hidden, and puts
   * each on the left or right of the charts as its settings' location says.
   */
  public void updateLayout() {
    // Each pair builds a panel that is shown and missing, or disposes one that is hidden; dispose
    // returns null so the field is cleared in the same step.
    if (tradeShown && tradePanel == null) tradePanel = new TradePanel(this, settings);
    else if (!tradeShown && tradePanel != null) tradePanel = dispose(tradePanel);
    // The DOM also needs an instrument, so with none it stays unbuilt even while domShown is true.
    if (domShown && domPanel == null && getInstrument() != null) domPanel = new DOMPanel(getInstrument(), this);
    else if (!domShown && domPanel != null) domPanel = dispose(domPanel);
    if (orderBookShown && orderBookPanel == null) orderBookPanel = new OrderBookPanel(this, getInstrument());
    else if (!orderBookShown && orderBookPanel != null) orderBookPanel = dispose(orderBookPanel);
    if (timeSalesShown && timeSalesPanel == null) timeSalesPanel = new TimeSalesPanel(this);
    else if (!timeSalesShown && timeSalesPanel != null) timeSalesPanel = dispose(timeSalesPanel);

    // Both boxes are made anew on every call; the order of the place calls below sets the order
    // within each side: trade, DOM, order book, then time and sales.
    HBox left = new HBox(), right = new HBox();
    place(tradePanel, tradePanel == null ? null : tradePanel.getSettings(), left, right);
    place(domPanel, domPanel == null ? null : domPanel.getSettings(), left, right);
    place(orderBookPanel, orderBookPanel == null ? null : orderBookPanel.getSettings(), left, right);
    place(timeSalesPanel, timeSalesPanel == null ? null : timeSalesPanel.getSettings(), left, right);
    // An empty side is set to null, so that border region takes no space.
    setLeft(left.getChildren().isEmpty() ? null : left);
    setRight(right.getChildren().isEmpty() ? null : right);
  }

  private static void place(Node panel, Settings s, HBox left, HBox right) {
    if (panel == null) return;
    // Only Align.LEFT puts a panel on the left; a null settings object, a missing location or any
    // other value puts it on the right.
    Object loc = s == null ? null : s.get("loc");
    (loc == Enums.Align.LEFT ? left : right).getChildren().add(panel);
  }

  /**
   * Returns null so that a caller can dispose a panel and clear its field in one assignment.
   */
  private static <T extends Node> T dispose(T panel) {
    UIUtil.dispose(panel);
    return null;
  }

  // ---------------------------------------------------------------------------------------------
  // The trading state of the page's panels

  @Override
  public void addNode(Node node) {
    // Null and nodes already registered are ignored, so each widget appears once in the list.
    if (node != null && !tradeNodes.contains(node)) tradeNodes.add(node);
  }

  /** The page hosts itself. */
  @Override
  public DockPage getContext() {
    return this;
  }

  @Override
  public Ticker getTicker() {
    return ticker.get();
  }

  /** The trade settings of the page, which its trade panel shows and edits. */
  @Override
  public Settings getSettings() {
    return settings;
  }

  @Override public ObjectProperty tickerProperty() { return ticker; }
  @Override public ObjectProperty accountProperty() { return account; }
  @Override public ObjectProperty exitStrategyProperty() { return exitStrategy; }
  @Override public FloatProperty quantityProperty() { return quantity; }
  @Override public ObjectProperty tifProperty() { return tif; }
  @Override public ObjectProperty selectedOrderProperty() { return selectedOrder; }
  @Override public BooleanProperty entryEnabledProperty() { return entryEnabled; }
  @Override public DoubleProperty limitPriceProperty() { return limitPrice; }
  @Override public FloatProperty lastPriceProperty() { return lastPrice; }
  @Override public FloatProperty bidPriceProperty() { return bidPrice; }
  @Override public FloatProperty askPriceProperty() { return askPrice; }

  /** Enables the registered trade widgets while entries are enabled. */
  @Override
  public void enableFields() {
    refreshState();
    // A widget is disabled when entry is disabled or when the page has no instrument.
    for (Node n : tradeNodes) n.setDisable(!entryEnabled.get() || getInstrument() == null);
  }

  /** Destroys the page's panels and charts and lets go of the ticker. */
  @Override
  public void destroy() {
    // Clearing the ticker first runs its listener, which detaches the quote listener from the old
    // ticker.
    ticker.set(null);
    tabs.destroy();
    tradePanel = dispose(tradePanel);
    domPanel = dispose(domPanel);
    orderBookPanel = dispose(orderBookPanel);
    timeSalesPanel = dispose(timeSalesPanel);
    for (Node n : tradeNodes) UIUtil.dispose(n);
    tradeNodes.clear();
    for (ChartPanel p : chartPanels) p.destroy();
    chartPanels.clear();
    chartArea.getItems().clear();
    chartPanel.set(null);
    // The active chart is cleared only when it is this page, so another page's selection survives.
    if (context != null && context.activeChartProperty().get() == this) context.activeChartProperty().set(null);
  }

  // ---------------------------------------------------------------------------------------------
  // Saving

  @Override
  public List getNVPs() {
    // Collects the values in a JSONObject first, then turns each key into one pair.
    JSONObject o = new JSONObject();
    o.put("barSize", barSize.toKey());
    o.put("barData", barData.name());
    if (chartLink != null) o.put("link", chartLink.name());
    o.put("trade", tradeShown);
    o.put("dom", domShown);
    o.put("orderBook", orderBookShown);
    o.put("ts", timeSalesShown);
    o.put("settings", new JSONObject(settings.toJSON()));
    JSONArray studies = new JSONArray();
    for (ChartPanel p : chartPanels)
      for (Object s : p.getGraph().getStudies()) if (s instanceof Study) studies.put(AppDirectory.toJSON((Study)s));
    if (!studies.isEmpty()) o.put("studies", studies);
    List list = new ArrayList();
    // Each entry is a quoted key, a colon and the JSON text of its value; for example, the key
    // trade with false gives "trade":false with the key in quotes.
    for (String key : o.keySet()) list.add(JSONObject.quote(key) + ":" + JSONObject.valueToString(o.get(key)));
    return list;
  }

  @Override
  public void fromJSON(JSONObject obj) {
    // An absent barSize leaves the current size in place.
    BarSize size = SettingsProvider.parseBarSize(obj.optString("barSize", null));
    if (size != null) setBarSize(size);
    // BarData.valueOf throws IllegalArgumentException for a name that is not a constant of the
    // enum.
    if (obj.has("barData")) setBarData(BarData.valueOf(obj.getString("barData")));
    String link = obj.optString("link", null);
    // An absent link clears the link group instead of keeping it.
    chartLink = link == null ? null : Enums.ChartLink.valueOf(link);
    if (obj.optJSONObject("settings") != null) settings.fromJSON(obj.getJSONObject("settings"));
    // The trade panel is shown only while trading is enabled; an absent key keeps the current
    // flag, while the other three flags default to false.
    tradeShown = DataFeatures.isTradingEnabled() && obj.optBoolean("trade", tradeShown);
    domShown = obj.optBoolean("dom", false);
    orderBookShown = obj.optBoolean("orderBook", false);
    timeSalesShown = obj.optBoolean("ts", false);
    JSONArray studies = obj.optJSONArray("studies");
    for (int i = 0; studies != null && i < studies.length(); i++) {
      Study study = AppDirectory.fromJSON(studies.getJSONObject(i));
      // Every restored study is added to the selected chart panel, whichever panel it was saved
      // from.
      if (study != null) getChartPanel().getGraph().addStudy(study);
    }
    // Applies the restored flags, building or disposing the side panels.
    updateLayout();
  }
}
