/*
 * Shows a depth-of-market view for one instrument as two side-by-side tables of price rows, with a
 * toolbar above and a bottom strip of quote, P/L and trade controls. Depth snapshots arrive
 * through bookUpdate, which throttles them, keeps the row lists and maxima in fields, and posts
 * updateVisibleRows to write them into the table's row objects; scrolling and resizing recompute
 * the visible index range that decides which rows repaint. Instrument, ticker, account and exit
 * strategy are JavaFX properties, bound to the host dock page when there is one, and their
 * listeners attach the depth feed, rebind P/L listening and re-enable the trade buttons. Per-panel
 * settings changes go through one property-change switch in the constructor. destroy removes the
 * directory, service and settings listeners the constructor registered.
 */
package app.dom;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.ConfigurableComponent;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Enums.TIF;
import com.melsanex.platform.common.OrderUtil;
import com.melsanex.platform.common.SettingsProvider;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.DepthBookTotals;
import com.melsanex.platform.databean.ExitStrategy;
import com.melsanex.platform.databean.InstrumentImpl;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderBookSettings;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.databean.PositionDirectory;
import com.melsanex.platform.databean.RowFormat;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.Settings;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.TableConfig;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.databean.UpdateListener;
import com.melsanex.platform.databean.cell.OrderBookRow;
import com.melsanex.platform.databean.cell.UIUpdater;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.BookListener;
import com.melsanex.platform.service.DepthRow;
import com.melsanex.platform.service.MarketDepth;
import com.melsanex.platform.service.PriceLevel;
import com.melsanex.platform.service.ServiceListener;

import controls.QuantityEditor;
import controls.InstrumentSelector;
import cu.ConfigListener;

import chart.DockPage;
import dock.ExitStrategyPanel;

import listener.OrderListener;
import listener.PLListener;
import listener.PositionListener;

import config.BottomPanelData;
import config.WidgetEntry;

import app.ui.totals.OrderBookTotalsPane;

import java.awt.Font;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Orientation;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.ToolBar;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.json.JSONObject;

/**
 * An order book panel (Depth of Market)
 *
 */
public class OrderBookPanel extends BorderPane implements ConfigurableComponent, SettingsProvider,
    RowFormatSource, BookListener, DomPanelState, OrderListener, PositionListener 
{
  
  /**
   * Used by scheduleRefresh, which runs it 50 ms later from AsyncRunner; the runnable itself only
   * posts enableFields through UIUtil.runLater.
   */
  private Runnable enableLater = ()->UIUtil.runLater(()->enableFields());
  /**
   * Added to both tables' item lists in createTable and removed again in destroy.
   */
  private ListChangeListener itemsListener = new RowCleanupListener(this);
  /**
   * Kept so that turning the grid off can remove the same stylesheet URI that applyGridStyle
   * added.
   */
  private File tempStyleFile;

  /**
   * Largest size and order count per side from the last accepted snapshot; updateVisibleRows
   * scales the rows by the larger of the two sides unless max-visible mode recomputes them over
   * the visible rows.
   */
  private float maxAskSize=0, maxBidSize=0;
  private int maxAskCount=0, maxBidCount=0;
  /**
   * bookUpdate stores the book's ask rows in bids and its bid rows in asks, and updateVisibleRows
   * fills the bid table from asks and the ask table from bids, so the book's bid rows end up in
   * the bid table.
   */
  private List bids;
  private List asks;
  /**
   * -1 until getHeaderHeight has measured a header taller than 5 pixels.
   */
  private double cachedHeaderHeight = -1;

  TableView bidTable, askTable;
  /**
   * A single scroll bar beside the tables, bound to both tables' internal vertical scroll bars so
   * the two sides scroll together.
   */
  private ScrollBar scrollBar;
  private Button menuButton;
  /**
   * Every TableRow made by each table's row factory; updateVisibleRange scans these to find which
   * item indices are on screen.
   */
  private LinkedHashSet askRowSet = new LinkedHashSet();
  private LinkedHashSet bidRowSet = new LinkedHashSet();
  /**
   * The OrderBookRow items now in the tables, replaced by rebuildRows; updateVisibleRows writes
   * into them by index.
   */
  private List askRowList;
  private List bidRowList;
  private OrderBookTotalsPane bidTotals, askTotals;
  private BorderPane bodyPane, bidPane, askPane;
  private AccountComboBox accountSelector;
  private Button flattenButton, flattenAllButton, buyMktButton, sellMktButton, buyBidButton, sellAskButton, cancelAllButton, reverseButton, preferencesButton, breakEvenButton;
  private SpreadPanel spreadPanel;
  private PlPanel plPanel;
  private BidAskPanel quotePanel;
  private QuantityEditor orderPanel;
  private QuickSizePanel quickSizePanel;
  private ToolBar toolBar = new ToolBar();
  private InstrumentSelector instrumentSelector;
  private ExitStrategyPanel exitStrategyPanel;
  /**
   * Per-panel settings, starting from a clone of the global order-book settings; the tb, qs and
   * tif keys are bound to properties further down.
   */
  private OrderBookSettings settings = (OrderBookSettings)AppConfig.getOrderBookSettings().clone();
  /**
   * Trade widgets from addNode and the custom bottom panel; enableFields decides their disabled
   * state, and destroy and updateBottomPanel dispose them.
   */
  private List tradeNodes = new ArrayList();
  private BooleanProperty toolbarEnabled=new SimpleBooleanProperty(true);
  private BooleanProperty quickSizeEnabled=new SimpleBooleanProperty(true);
  private BooleanProperty depthEnabled=new SimpleBooleanProperty(false);
  /**
   * Set once by destroy; callbacks that may still arrive from timers or services check it and
   * return.
   */
  boolean destroyed=false;
  private RowFormat rowFormat;
  /**
   * Null for a standalone panel; when set, instrument, ticker, account and active instrument
   * follow the host's properties.
   */
  private DockPage host=null;
  private ObjectProperty hoverCursor = new SimpleObjectProperty();
  /**
   * instrumentProperty is the panel's own instrument; activeInstrumentProperty is what trades and
   * positions use (see currentInstrument).
   */
  private ObjectProperty instrumentProperty=new SimpleObjectProperty();
  private ObjectProperty activeInstrumentProperty=new SimpleObjectProperty();
  private MWInstrument instrument;
  private ObjectProperty accountProperty=new SimpleObjectProperty();
  private ObjectProperty tickerProperty=new SimpleObjectProperty();
  private Ticker ticker;
  private ObjectProperty exitStrategyProperty=new SimpleObjectProperty();
  private ObjectProperty tifProperty=new SimpleObjectProperty();
  private BooleanProperty reduceOnlyProperty=new SimpleBooleanProperty(false);
  private FloatProperty quantityProperty=new SimpleFloatProperty();
  private FloatProperty positionProperty=new SimpleFloatProperty();
  private FloatProperty avgPriceProperty=new SimpleFloatProperty();
  private DoubleProperty plProperty=new SimpleDoubleProperty();
  private FloatProperty priceMovementProperty=new SimpleFloatProperty();
  private ObjectProperty orderProperty=new SimpleObjectProperty();
  private BooleanProperty entryEnabledProperty=new SimpleBooleanProperty(true);
  private DepthBookTotals totals;
  /**
   * Last book seen, kept so rebuildRows, a replay stop or a theme change can repaint without
   * waiting for a new snapshot.
   */
  private com.melsanex.platform.service.MarketDepth depthBook;
  /**
   * Start of the last accepted throttle interval in bookUpdate; writing 0 lets the next snapshot
   * through at once.
   */
  private long lastUpdateTime=0;
  /**
   * Index range of rows on screen, written by updateVisibleRange; -1 until the first measurement,
   * which makes updateVisibleRows do nothing.
   */
  private int firstVisibleRow = -1;
  private int lastVisibleRow = -1;

  
  // The enable/disable state is refreshed on a short delay
  @Override
  public void orderUpdated(MWOrder order) {
    scheduleRefresh();
  }
  
  /**
   * Creates a new OrderBookPanel using default settings
   * @param instrument
   */
  public OrderBookPanel(MWInstrument instrument) {
    // Passes a null host, so the panel gets its own instrument selector and account choice.
    this( (DockPage) null, instrument);
  }
  
  /**
   * Creates an OrderBookPanel for the instrument, optionally hosted in a dock page
   * @param host
   * @param instrument
   */
  public OrderBookPanel(DockPage host, MWInstrument instrument) {
    // The preferred width is only set when docked; a standalone panel sizes from its window.
    setMinWidth(scale(300));
    if(host!=null)
      setPrefWidth(scale(400));
    this.host=host;
    // Created before the tables because the totals panes below read from it.
    totals=new DepthBookTotals(instrument);

    scrollBar = new ScrollBar();
    scrollBar.setOrientation(Orientation.VERTICAL);
    scrollBar.valueProperty().addListener(scrollListener);
    // Besides the value listener, the visible range is measured again 20 ms after the mouse is
    // released on the scroll bar.
    scrollBar.setOnMouseReleased((h)->{
      UIUtil.runDelayed(()->updateVisibleRange(), 20);
    });
    
    askTable = createTable(true);
    bidTable = createTable(false);
    
    menuButton=new Button("", Icon.SMALL_PLUS.get(10));
    menuButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    menuButton.getStyleClass().add("flat-button");
    menuButton.setStyle("-fx-padding: 4 2 4 2;");
    // Builds a fresh menu on each click, with one check item per optional column; the market-maker
    // name column is offered only for market-maker books.
    menuButton.setOnAction((h)->{
      ContextMenu menu = new ContextMenu();
      if(isMarketMaker()) {
        TableColumn col = TableColumnInfo.find(bidTable, Columns.OrderBook.MM_NAME);
        menu.getItems().add(createCheckItem(col.getText(), col.isVisible(), (v)->{
          // The toggle writes the setting; the settings listener then reconfigures both tables.
          // The checked state is read from the bid table's column.
          settings.set("mmColumn", !col.isVisible());
        }));        
      }
      TableColumn col = TableColumnInfo.find(bidTable, Columns.OrderBook.VALUE);
      menu.getItems().add(createCheckItem(col.getText(), col.isVisible(), (v)->{
        settings.set("valueColumn", !col.isVisible());
      }));        
      TableColumn sumCol = TableColumnInfo.find(bidTable, Columns.OrderBook.SUM);
      menu.getItems().add(createCheckItem(sumCol.getText(), sumCol.isVisible(), (v)->{
        settings.set("sumColumn", !sumCol.isVisible());
      }));
      // Shows the menu just below the button's bottom-left corner in screen coordinates.
      Point2D d = menuButton.localToScreen(0, menuButton.getHeight());
      menu.show(menuButton, d.getX(), d.getY());
    });
    menuButton.setFocusTraversable(false);
    
    bidTotals=new OrderBookTotalsPane(bidTable, totals, false);
    askTotals=new OrderBookTotalsPane(askTable, totals, true);
    
    bidPane = new BorderPane(bidTable);
    bidPane.setBottom(bidTotals);
    askPane = new BorderPane(askTable);
    askPane.setBottom(askTotals);    
    
    HBox.setHgrow(bidPane, Priority.ALWAYS);
    HBox.setHgrow(askPane, Priority.ALWAYS);
    
    HBox.setHgrow(bidTable, Priority.ALWAYS);
    HBox.setHgrow(askTable, Priority.ALWAYS);
    
    VBox.setVgrow(scrollBar, Priority.ALWAYS);
    
    VBox.setMargin(menuButton, insets(2, 1, 0, 1));
    VBox.setMargin(scrollBar, insets(0, 0, 0, 0));
    
    bodyPane = new BorderPane();
    // Bid pane left, ask pane right, and a narrow column with the menu button over the shared
    // scroll bar to their right.
    bodyPane.setCenter(new BorderPane(hbox(2, new Node[] {bidPane, askPane}), null, vbox(0, menuButton, scrollBar), null, null));
    
    accountSelector=new AccountComboBox();
    accountSelector.instrumentProperty().bind(instrumentProperty);
    // A hosted panel shares the host's account property, so choosing an account here changes it
    // for the host too.
    if(host!=null)
      accountProperty=host.accountProperty();
    else {
      // Standalone: start with the first account the selector offers, if any.
      ObservableList list = accountSelector.getItems();
      if(list.size()>0)
        accountProperty.set((Account)list.get(0));
    }
    accountSelector.accountProperty().bindBidirectional(accountProperty);
    if(accountProperty.get()!=null)
      accountSelector.setAccount((Account)accountProperty.get());
    
    // Added after the initial account is set, so that first value does not rebind P/L here; the
    // constructor does that itself further down.
    accountSelector.accountProperty().addListener(accountListener);
            
    // The quantity editor and quick-size panel share quantityProperty and reduceOnlyProperty, so
    // either one changes the size used by the order buttons.
    orderPanel=new QuantityEditor(instrumentProperty, quantityProperty, reduceOnlyProperty);
    quickSizePanel=new QuickSizePanel(instrumentProperty, quantityProperty, reduceOnlyProperty);
    exitStrategyPanel = new ExitStrategyPanel(this);
    
    String borderStyle = "-fx-padding: 0.333333em;";
    // Cancel-all and flatten-all call OrderUtil directly; flatten, reverse and break-even go
    // through runTradeAction so they run on AsyncRunner.
    cancelAllButton=createWarningButton("BTN_CANCEL_ALL", (h)->OrderUtil.cancelAll2(currentInstrument(), getSelectedAccount(), OrderBookPanel.this));
    cancelAllButton.setMinWidth(scale(80));
    cancelAllButton.setStyle(borderStyle); 
    flattenButton=createButton("BTN_FLATTEN", (h)->runTradeAction(()->AppServices.flatten(getSelectedAccount(), currentInstrument(), true, OrderBookPanel.this)));
    flattenButton.setMinWidth(scale(65));
    flattenButton.setStyle(borderStyle); 
    flattenAllButton=createWarningButton("BTN_FLATTEN_ALL", (h)->OrderUtil.cancelAndFlattenAll2(currentInstrument(), getSelectedAccount(), OrderBookPanel.this));
    flattenAllButton.setMinWidth(scale(75));
    flattenAllButton.setStyle(borderStyle); 
    reverseButton=createButton("BTN_REVERSE", (h)->runTradeAction(()->AppServices.reverse(getSelectedAccount(), currentInstrument(), OrderBookPanel.this)));
    reverseButton.setMinWidth(scale(70));
    reverseButton.setStyle(borderStyle); 
    // Market and bid/ask orders use the pricing ticker (the host's when docked), the quantity
    // editor's size, the current TIF and exit strategy.
    buyMktButton=createBuyButton("BTN_BUY_MKT", (h)->AppServices.buyMarket(getPricingTicker(), getSelectedAccount(), orderPanel.getQuantity(), getTif(), getExitStrategy(), OrderBookPanel.this));
    buyMktButton.setMinWidth(scale(75));
    buyMktButton.setStyle(borderStyle); 
    sellMktButton=createSellButton("BTN_SELL_MKT", (h)->AppServices.sellMarket(getPricingTicker(), getSelectedAccount(), orderPanel.getQuantity(), getTif(), getExitStrategy(), OrderBookPanel.this));
    sellMktButton.setMinWidth(scale(70));
    sellMktButton.setStyle(borderStyle); 
    buyBidButton=createBuyButton("BTN_BUY_BID", (h)->AppServices.buyAtBid(getPricingTicker(), getSelectedAccount(), orderPanel.getQuantity(), getTif(), 0, getExitStrategy(), OrderBookPanel.this));
    buyBidButton.setMinWidth(scale(75));
    buyBidButton.setStyle(borderStyle); 
    sellAskButton=createSellButton("BTN_SELL_ASK", (h)->AppServices.sellAtAsk(getPricingTicker(), getSelectedAccount(), orderPanel.getQuantity(), getTif(), 0, getExitStrategy(), OrderBookPanel.this));
    sellAskButton.setMinWidth(scale(70));
    sellAskButton.setStyle(borderStyle); 
    breakEvenButton=createButton("BTN_BREAK_EVEN", (h)->runTradeAction(()->AppServices.breakEven(getSelectedAccount(), currentInstrument(), 0, OrderBookPanel.this)));
    breakEvenButton.setMinWidth(scale(65));
    breakEvenButton.setStyle(borderStyle); 
    // A second preferences button, placed in the bottom panel when the toolbar is hidden; the
    // toolbar gets its own, since one JavaFX node can have only one parent.
    preferencesButton = createIconButton(Icon.PREFERENCES, "ORDER_BOOK_PREFERENCES", (h)->openPreferences());
    
    ArrayList list = new ArrayList();
    list.add(createSpacer(2));
    // Only a standalone panel picks its instrument itself; a docked one gets a close button that
    // hides it through the host instead.
    if(host==null) {
      instrumentSelector = new InstrumentSelector(instrumentProperty);
      instrumentSelector.setMinWidth(scale(80));
      instrumentSelector.setPrefWidth(scale(100));
      list.add(instrumentSelector);
      list.add(createSpacer(2));
    }
    list.add(orderPanel);
    list.add(filler());
    list.add(createIconButton(Icon.PREFERENCES, "ORDER_BOOK_PREFERENCES", (h)->openPreferences()));
    if(host!=null) {
      list.add(createIconButton(Icon.CLOSE, "CLOSE_PANEL", (h)->host.showOrderBook(false)));
    }
    toolBar.getItems().setAll(list);
    PositionDirectory.addListener(this);
    AppServices.addRealTimeListener(realTimeListener);    
    // Both panels are rebuilt because the bottom panel only shows its preferences button when the
    // toolbar is off.
    toolbarEnabled.addListener((observable, oldValue, newValue) -> {settings.set("tb", newValue); updateTopPanel(); updateBottomPanel(); });
    // Keeps the plain instrument field and the totals in step; only a standalone panel looks up
    // its ticker, a docked one gets it through the binding further down.
    instrumentProperty.addListener((ChangeListener) (obj, oldV, newV)->{
      MWInstrument ins=(MWInstrument)newV;
      this.instrument=ins;
      if(totals!=null)
        totals.setInstrument(ins);
      UIUtil.runOnFxThread(()->{
        if(host==null)
          tickerProperty.set(LiveTicker.get(ins));
      }); 
    });
    // Swaps the depth listener from the old ticker to the new one, under the depth lock, then
    // rebuilds rows and position figures; with depth off only the field is updated and attaching
    // waits for depthEnabled.
    tickerProperty.addListener((ChangeListener) (obj, oldV, newV)->{
      Ticker oldT=(Ticker)oldV;
      Ticker ticker=(Ticker)newV;
      this.ticker=ticker;
      if(!isDepthEnabled())
        return;
      AppServices.lockDepth();
      try {
        if(oldT!=null)
          detachTicker(oldT);
        if(ticker!=null)
          attachTicker(ticker);
      } finally {
        AppServices.unlockDepth();
      }
      // Shows a loading state in the totals while the live ticker still calculates its profile;
      // skipped for a replay ticker.
      if(!isReplay2())
        totals.setLoading(LiveTicker.get(getInstrument()).isProfileCalcInProgress());
      // Resetting lastUpdateTime lets the first snapshot for the new ticker through the throttle
      // in bookUpdate.
      UIUtil.runOnFxThread(()->{ totals.clear(); rebuildRows(); refreshPositionInfo(); lastUpdateTime=0; });
    });
    // Attaches or detaches the depth feed when depth is switched; the hasDepthListener checks make
    // a repeated value a no-op, so the panel is never registered twice.
    depthEnabled.addListener((ChangeListener) (obj, oldV, newV)->{
      boolean on = (boolean)newV;
      if(getInstrument()==null)
        return;
      LiveTicker lt = LiveTicker.get(getInstrument());
      if(on && lt.hasDepthListener(this))
        return;
      if(!on && !lt.hasDepthListener(this))
        return;
      if(ticker!=null) {
        AppServices.lockDepth(); 
        try {
          if(on) attachTicker(ticker);
          else detachTicker(ticker);
        } finally {
          AppServices.unlockDepth();
        }
      }
      // Switching off only detaches; switching on also clears the totals and rebuilds the rows
      // from the book just attached.
      if(!on)
        return;
      UIUtil.runOnFxThread(()->{ totals.clear(); rebuildRows(); refreshPositionInfo(); });
    });
    // The listeners above are already in place, so the bindings' first values run them: a docked
    // panel attaches its ticker here, a standalone one through setInstrument.
    if(host!=null) {
      instrumentProperty.bind(host.instrumentProperty());
      tickerProperty.bind(host.tickerProperty());
      activeInstrumentProperty.bind(host.activeInstrumentProperty());
    } else {
      setInstrument(instrument);
      activeInstrumentProperty.bind(instrumentProperty());
    }
    quickSizeEnabled.addListener((observable, oldValue, newValue) -> {settings.set("qs", newValue); UIUtil.runLater(()->updateTopPanel()); });
    
    // First P/L registration, for the account from getPositionAccountId; later changes go through
    // rebindPlListener.
    if(getSelectedAccount()!=null)
      PositionDirectory.addPLListener(currentInstrument(), getPositionAccountId(), plListener);
    
    // Stores only the strategy's id in the settings and pushes the choice up to the host.
    exitStrategyProperty.addListener( (ChangeListener) (observer, oldVal, newVal)->{
      ExitStrategy es=(ExitStrategy)newVal;
      settings.set("exitStrategy", es==null ? null : es.getId());
      if(host!=null)
        host.exitStrategyProperty().set(es);
      notifyStateChanged();
    });

    // hover cursor
    hoverCursor.addListener((ChangeListener) (observer, oldVal, newVal)->{
      if(newVal==null)
        askTable.setCursor(null);
      else 
        askTable.setCursor( ((com.melsanex.common.ui.fx.CursorSupplier)newVal).getCursor());
    });

    // Binding before the listeners below keeps toolbar, quick-size and TIF settings and properties
    // in step from here on.
    settings.bind("tb", toolbarEnabled);
    settings.bind("qs", quickSizeEnabled);
    settings.bind("tif", tifProperty);
    // Dispatches per-panel settings changes by key; only the keys listed here change the layout.
    settings.addPropertyChangeListener((event)->{
      switch(event.getPropertyName()) {
      // Shows or hides both totals panes together.
      case "totals":
        UIUtil.runLater(()->{
          bidPane.setBottom(CommonUtil.toBoolean(event.getNewValue())?bidTotals:null);
          askPane.setBottom(CommonUtil.toBoolean(event.getNewValue())?askTotals:null);
        }); break;
      case "showButtons":
        UIUtil.runLater(()->updateBottomPanel()); break;
      case "loc":
        if(host!=null)
          UIUtil.runLater(()->host.updateOrderBookLocation());
      break;
      case "mmColumn":
      case "valueColumn":
      case "sumColumn":
        refreshColumns();
        break;
      case "tableFont":
      case "stripe":
        updateRowFormat();
        break;
      // A new fixed height only applies while fixed heights are on; otherwise it is just stored.
      case "fixedRowHeight":
        if(settings.isFixedRowHeightEnabled()) {
          bidTable.setFixedCellSize(CommonUtil.toInt(event.getNewValue()));
          askTable.setFixedCellSize(CommonUtil.toInt(event.getNewValue()));
        }
        break;
      // -1 hands row height back to the table's own sizing.
      case "fixedRowHeightEnabled":
          askTable.setFixedCellSize(CommonUtil.toBoolean(event.getNewValue()) ? settings.getFixedRowHeight() : -1);
          bidTable.setFixedCellSize(CommonUtil.toBoolean(event.getNewValue()) ? settings.getFixedRowHeight() : -1);
          break;
      }
    });
    // Initial TIF: the saved value if set, else the instrument's default, else GTC when no
    // instrument was passed.
    tifProperty.set((TIF)settings.get("tif", (instrument==null? TIF.GTC:instrument.getDefaultTIF())));

    // Every quantity or TIF change is written back, so getNVPs saves the latest values.
    quantityProperty.addListener((ChangeListener) (obs, old, newV)->settings.set("quantity", newV));
    tifProperty.addListener((ChangeListener) (obs, old, newV)->settings.set("tif", (TIF)newV));
    // Added after the bindings above, so the first instrument does not run it; later switches
    // rebind P/L, reset the quantity to the instrument default and force a repaint.
    activeInstrumentProperty.addListener(instrumentListener);
    applyGridStyle();

    AppConfig.addSettingsListener(this);
    ExitStrategy.addListener(exitListener);
    OrderDirectory.addListener(this);
    
    setCenter(bodyPane);
    // The default bottom panel depends on the panel width, so it is rebuilt on each width change;
    // a custom one is built once here.
    if(!DataFeatures.isCustomBottomPanel()) {
      widthProperty().addListener((observable, oldValue, newValue)->updateBottomPanel());
    } else {
      updateBottomPanel();
    }
    updateTopPanel();
    enableFields();
    
    setOnContextMenuRequested((h)->{
      ContextMenu menu = new ContextMenu();
      addMenuItem(menu, "ORDER_BOOK_PREFERENCES", Icon.PREFERENCES, (e)->openPreferences());
      menu.show(((ConfigListener)this).getMenuOwner(), ((ContextMenuEvent)h).getScreenX(), ((ContextMenuEvent)h).getScreenY());
    });
    
    AsyncRunner.schedule(new RefreshTask(this), 2000);
    
    // Scrollbar related listeners
    bidTable.heightProperty().addListener((observable, oldValue, newValue) -> UIUtil.runLater(()->updateVisibleRange()));
  }
  
  /**
   * Field initializers run before the constructor body, so this listener already exists when the
   * constructor adds it to the scroll bar.
   */
  private ChangeListener scrollListener = (observable, oldValue, newValue) -> UIUtil.runLater(()->updateVisibleRange());
  
  /**
   * Delays enableFields by 50 ms so order and position changes made just before have landed.
   */
  private void scheduleRefresh() { AsyncRunner.schedule(enableLater, 50); }

  /**
   * Runs a flatten, reverse or break-even off the FX thread, as it may send several orders, then
   * re-evaluates the buttons for the new position.
   */
  private void runTradeAction(Runnable action) {
    // The finally block refreshes the buttons even when the action throws.
    AsyncRunner.execute(()->{
      try {
        action.run();
      } finally {
        scheduleRefresh();
      }
    });
  }

  /**
   * Colours the table's rows as the theme preferences set them: even rows in the background
   * colour, odd rows in the panel colour. With the default table colours chosen (or none set),
   * the table keeps the window theme's colours.
   */
  static void applyTableStyle(TableView t) {
    if(t==null)
      return;
    java.awt.Color even = AppConfig.getBackgroundColor(), odd = AppConfig.getPanelColor();
    // An empty inline style lets the stylesheet's table colours apply.
    if(AppConfig.isShowAxes() || even==null || odd==null) {
      t.setStyle("");
      return;
    }
    t.setStyle("-fx-control-inner-background: " + UIUtil.toCssColor(even) + "; -fx-control-inner-background-alt: "
        + UIUtil.toCssColor(odd) + ";");
  }

  // Creates a new table with all of the appropriate listeners
  private TableView createTable(boolean ask) 
  {
    TableView t=new TableView();
    t.getStyleClass().add("table-no-scroll");
    // No selection model and no focus: clicks on rows are left to the cells.
    t.setSelectionModel(null);
    t.setFocusTraversable(false);
    t.setPlaceholder(new Label());
    t.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
    applyTableStyle(t);
    
    // Each row the table creates is recorded in this side's set, which updateVisibleRange later
    // scans.
    t.setRowFactory((e) -> {
      TableRow row=new TableRow();
      row.getStyleClass().add("dom");
      if(ask)
        askRowSet.add(row);
      else
        bidRowSet.add(row);
      return row;
    });
     
    t.getItems().addListener(itemsListener);
    t.addEventFilter(ScrollEvent.ANY, scrollHandler);

    t.widthProperty().addListener((observable, oldValue, newValue) -> {
      UIUtil.runLater(()->{
        // Runs only when width goes from unset or zero to positive, that is at first layout, when
        // header labels and the table's internal scroll bar first exist.
        if(oldValue!=null && oldValue.intValue() > 0)
          return;
        for(Label label : (List<Label>)UIUtil.getHeaderLabels(t))
          label.setAlignment(Pos.CENTER); 
        ScrollBar s = UIUtil.getVerticalScrollBar(t);
        // Both tables bind their value to the shared bar, so the two scroll together; binding max
        // again replaces the earlier binding, so max follows the table laid out last.
        scrollBar.valueProperty().bindBidirectional(s.valueProperty());
        scrollBar.maxProperty().bind(s.maxProperty());
      });
    });
    
    configureColumns(t, ask);
    
    return t;
  }
  
  /**
   * Reapplies column visibility to both sides after a column setting changes.
   */
  private void refreshColumns() {
    configureColumns(bidTable, false);
    configureColumns(askTable, true);
  }
  
  /**
   * Works on clones of the shared column definitions, so hiding a column here leaves the
   * definitions unchanged; each optional column is hidden when its setting is off.
   */
  private void configureColumns(TableView table, boolean ask) {
    List<TableColumnInfo> cols=new ArrayList<>();
    TableColumnInfo[] allCols = columnInfos(ask);
    for(TableColumnInfo tci : allCols) {
      TableColumnInfo copy = tci.clone();
      copy.setVisible(true);
      if(!settings.is("mmColumn") && copy.hasProperty("mmName")) copy.setVisible(false);
      if(!settings.is("valueColumn") && copy.hasProperty("value")) copy.setVisible(false);
      if(!settings.is("sumColumn") && copy.hasProperty("sum")) copy.setVisible(false);
      cols.add(copy);
    }
    new TableConfig(cols).configure(table, this);
    // Sorting stays off because row order is the price ladder order.
    for(Object c : table.getColumns())
      ((TableColumn)c).setSortable(false);
  }
  
  // Changes the fixed row height when scrolling over a table
  EventHandler scrollHandler = (h)->{
    // Only a modified scroll (as UIUtil.isModifiedScroll decides) resizes rows; the event is
    // consumed so the table does not scroll too.
    ScrollEvent e = (ScrollEvent)h;
    if(!UIUtil.isModifiedScroll(e))
      return;
    e.consume();
    int delta=0;
    if(e.getDeltaY()>0) delta=1;
    else if(e.getDeltaY()<0) delta=-1;
    if(delta==0)
      return;
    // Starts from the fixed height, or from the bid table's measured row height when fixed heights
    // are off.
    int tmpVal = settings.getFixedRowHeight();
    if(!settings.isFixedRowHeightEnabled())
      tmpVal = UIUtil.getRowHeight(bidTable);
    tmpVal += delta;
    // Allowed heights are 12 to 99 pixels: a measured 20 scrolled up gives 21, while 99 scrolled
    // up gives 100 and is ignored.
    if(tmpVal < 12 || tmpVal >= 100)
      return;
    // Writing the settings lets the settings listener apply the height; turning fixed heights on
    // makes the value take effect.
    settings.set("fixedRowHeight", tmpVal);
    if(!settings.isFixedRowHeightEnabled())
      settings.set("fixedRowHeightEnabled", true);    

  };

  /**
   * Market-maker books get their own column sets for each side.
   */
  private TableColumnInfo[] columnInfos(boolean ask) {
    if(isMarketMaker())
      return ask ? Columns.OrderBook.ALL_ASK_MM : Columns.OrderBook.ALL_BID_MM;
    return ask ? Columns.OrderBook.ALL_ASK : Columns.OrderBook.ALL_BID;
  }
  
  private boolean isMarketMaker() {
    return AppServices.isMarketMakerBook(getInstrument());
  } 
  
  /**
   * Restores a saved table layout; row format and row height are applied first, and nothing more
   * is done when the JSON can't be read into a TableConfig.
   */
  private void restoreTable(TableView table, boolean ask, JSONObject json) {
    if(json==null)
      return;
    updateRowFormat();
    if(settings.isFixedRowHeightEnabled())
      table.setFixedCellSize(settings.getFixedRowHeight());
    else
      table.setFixedCellSize(-1);
    TableConfig config = readTableConfig(json, List.of(columnInfos(ask)));
    if(config==null)
      return;
    config.setBindWidth(false);
    config.configure(table, this);
    for(Object o : table.getColumns()) {
      TableColumn col = (TableColumn)o;
      // Each column's max width is pinned to its restored width.
      col.setMaxWidth(col.getWidth());
      col.setSortable(false);
    }
  }
  
  /**
   * With no font and striping on the format is null; otherwise a RowFormat carries the font and
   * stripe flag.
   */
  private void updateRowFormat() {
    Font font = (Font)settings.get("tableFont");
    if(font==null && settings.isStripe())
      rowFormat=null;
    else
      rowFormat=new RowFormat(font, settings.isStripe());
  }
  
  @Override
  public RowFormat getFormat(TableRow row) { return rowFormat; }
  @Override
  public boolean isStripe() { return settings.isStripe(); }
  
  @Override
  public Ticker getTicker() { return ticker; }
  
  /**
   * Returns null after destroy; otherwise the selector's account, falling back to the first
   * account it lists, or null if it lists none.
   */
  @Override
  public Account getSelectedAccount() {
    if(destroyed)
      return null;
    Account account = accountSelector.getAccount();
    if(account!=null)
      return account;
    ObservableList list = accountSelector.getItems();
    if(list.size()>0)
      return (Account)list.get(0);
    return null;
  }
  /**
   * Positions and P/L are looked up by the lead account of the selected one.
   */
  private Account getActiveAccount() {
    Account a = getSelectedAccount();
    return a==null ? null : a.getLeadAccount();
  }

  @Override
  public void addNode(Node n) {
    // A node already registered is not added again.
    if(!tradeNodes.contains(n))
      tradeNodes.add(n);
  }
  @Override
  public DockPage getContext() { return host; }
  @Override
  public float getQuantity() { return quantityProperty.get(); }
  @Override
  public TIF getTif() { return (TIF)tifProperty.get(); }
  @Override
  public ExitStrategy getExitStrategy() { return (ExitStrategy)exitStrategyProperty.get(); }
  @Override
  public ObjectProperty exitStrategyProperty() { return exitStrategyProperty; }
  @Override
  public FloatProperty quantityProperty() { return quantityProperty; }
  @Override
  public BooleanProperty reduceOnlyProperty() { return reduceOnlyProperty; }
  @Override
  public ObjectProperty tifProperty() { return tifProperty; }
  @Override
  public ObjectProperty selectedOrderProperty() { return orderProperty; }
  @Override
  public FloatProperty positionProperty() { return positionProperty; }
  @Override
  public BooleanProperty entryEnabledProperty() { return entryEnabledProperty; }
  @Override
  public FloatProperty avgPriceProperty() { return avgPriceProperty; }
  @Override
  public DoubleProperty plProperty() { return plProperty; }
  @Override
  public FloatProperty priceMovementProperty() { return priceMovementProperty; }
  @Override
  public ObjectProperty tickerProperty() { return tickerProperty; }
  public ObjectProperty instrumentProperty() { return instrumentProperty; }
  @Override
  public ObjectProperty activeInstrumentProperty() { return activeInstrumentProperty; }
  @Override
  public Ticker getPricingTicker() { return host!=null ? host.getPricingTicker() : getTicker(); }
  @Override
  public ObjectProperty accountProperty() { return accountProperty; }
  public OrderBookSettings getOrderBookSettings() { return settings; }
  /**
   * 0 when there is no instrument to take a default from.
   */
  private float defaultQuantity() { 
    MWInstrument ins = currentInstrument();
    return ins==null ? 0 : ins.getDefaultQuantity();
  }
  
  void openPreferences() { new OrderBookPreferences(this).show(); }
  /**
   * Only an InstrumentImpl ticker can report replay here; any other ticker, or none, counts as not
   * in replay.
   */
  private boolean isReplay2() {
    if(ticker==null || !(ticker instanceof InstrumentImpl))
      return false;
    return ((InstrumentImpl)ticker).isReplay(); 
  }

  // Applies the grid borders through a temporary stylesheet
  void applyGridStyle() {
    // Writes a one-rule stylesheet to a temporary file and adds it, because the border widths and
    // colour come from settings at run time.
    if(settings.isGrid()) {
      try {
        tempStyleFile = File.createTempFile("TV_TmpGridStyle", ".css");
        tempStyleFile.deleteOnExit();
        PrintWriter writer = new PrintWriter(tempStyleFile);
        // CSS border-width order is top, right, bottom, left: gridV 1 and gridH 2 give "0 1 2 0",
        // a right border of 1 and a bottom border of 2.
        String style = ".tmp-grid-style .table-cell {" + " -fx-border-width: 0 " + settings.getGridV() + " "
            + settings.getGridH() + " 0;";
        String fullStyle = style + " -fx-border-color: " + UIUtil.toCssColor(settings.getGridColor()) + ";";
        writer.println(fullStyle + " }");
        writer.flush();
        writer.close();
        getStylesheets().add(tempStyleFile.toURI().toString());
        // Removing before adding keeps a single copy of the style class.
        getStyleClass().remove("tmp-grid-style");
        getStyleClass().add("tmp-grid-style");
      } catch(Exception ex) {
        ex.printStackTrace();
      }
    }
    else if(tempStyleFile!=null) {
      getStylesheets().remove(tempStyleFile.toURI().toString());
      getStyleClass().remove("tmp-grid-style");
      tempStyleFile=null;
    }
  }

  @Override
  public void destroy() {
    // Safe to call twice; the second call returns at once because of the flag.
    if(destroyed)
      return;
    destroyed=true;
    for(Node node : (List<Node>)tradeNodes)
      UIUtil.dispose(node);
    settings.destroy();
    if(scrollBar!=null)
      scrollBar.valueProperty().removeListener(scrollListener);
    AppConfig.removeSettingsListener(this);
    ExitStrategy.removeListener(exitListener);
    OrderDirectory.removeListener(this);
    cleanupNode(askTable);
    cleanupNode(bidTable);
    if(askTable!=null && askTable.getItems()!=null)
      askTable.getItems().removeListener(itemsListener);
    if(bidTable!=null && bidTable.getItems()!=null)
      bidTable.getItems().removeListener(itemsListener);
    // Rows and listeners are dropped so the tables no longer refer back to this panel.
    itemsListener=null;
    askRowSet.clear();
    askRowSet=null;
    bidRowSet.clear();
    bidRowSet=null;
    cleanupNode(this);
    cleanupNode(bodyPane);
    instrumentProperty.unbind();
    activeInstrumentProperty.removeListener(instrumentListener);
    activeInstrumentProperty.unbind();
    if(instrumentSelector!=null) {
      instrumentSelector.instrumentProperty().unbindBidirectional(instrumentProperty);
      instrumentSelector.destroy();
    }
    // Detaches the depth feed directly, as the ticker listener would, since the ticker property is
    // unbound further down without a new value.
    if(ticker!=null) {
      if(ticker instanceof InstrumentImpl)
        ((InstrumentImpl)ticker).replayProperty().removeListener(replayListener);
      LiveTicker lt = LiveTicker.get(ticker.getInstrument());
      if(lt!=null)
        lt.removeDepthListener(this);
    }
    accountSelector.accountProperty().unbindBidirectional(accountProperty);
    accountSelector.accountProperty().removeListener(accountListener);
    accountSelector.destroy();
    PositionDirectory.removePLListener(plListener);
    quickSizePanel.destroy();
    orderPanel.destroy();
    PositionDirectory.removeListener(this);
    AppServices.removeRealTimeListener(realTimeListener);
    if(totals!=null)
      totals.destroy();
    if(bidTotals!=null)
      bidTotals.destroy();
    if(askTotals!=null)
      askTotals.destroy();
    hoverCursor.unbind();
    quickSizeEnabled.unbind();
    tickerProperty.unbind();
    toolbarEnabled.unbind();
    instrumentSelector=null;
    totals=null;
    bidTotals=null;
    askTotals=null;
    host=null;
    accountSelector=null;
    quickSizePanel=null;
    orderPanel=null;
    depthBook=null;
    if(plPanel!=null)
      plPanel.destroy();
    plPanel=null;
    if(quotePanel!=null)
      quotePanel.destroy();
    quotePanel=null;
    if(spreadPanel!=null)
      spreadPanel.destroy();
    spreadPanel=null;
    bidTable=null;
    askTable=null;
  }

  @Override
  public Enums.OrderExpiry getOrderExpiry() { return (Enums.OrderExpiry)settings.get("orderExpiry"); }
  
  /**
   * Takes the P/L from the event and recomputes price movement from the pricing ticker and active
   * account.
   */
  private PLListener plListener=(instrument, acctId, pl)->{
    plProperty.set(pl);
    priceMovementProperty.set(PositionDirectory.getPriceMovement(getPricingTicker(), getActiveAccount()));
  };
  
  /**
   * An account change moves the P/L listener to the new account.
   */
  private ChangeListener accountListener = (o,oldV,newV)->{
    rebindPlListener();
    notifyStateChanged();
  };
  
  private ChangeListener instrumentListener=(obj, oldV, newV)->{
    rebindPlListener();
    refreshPositionInfo();
    lastUpdateTime=0;
    quantityProperty.set(defaultQuantity());
    notifyStateChanged();
  };
  
  /**
   * Replay start empties the rows; replay stop repaints from the book kept by bookUpdate, since
   * live snapshots were not drawn during replay.
   */
  private ChangeListener replayListener = (obj, oldV, newV)->{
    if((boolean)newV) {
      UIUtil.runOnFxThread(()->{ asks=Collections.emptyList(); bids=Collections.emptyList(); rebuildRows(); totals.clear(); });
    }
    // If replay has stopped, then refresh the order book if we have data
    else if(depthBook!=null)
      UIUtil.runOnFxThread(()->{ totals.clear(); rebuildRows(); bookUpdate(depthBook); });
  };

  private UpdateListener exitListener = ()->notifyStateChanged();

  /**
   * The account, instrument or exit strategy changed: the state's flags are recomputed and the
   * trade fields enabled to match.
   */
  private void notifyStateChanged() {
    if(destroyed)
      return;
    refreshState();
    UIUtil.runOnFxThread(()->enableFields());
  }
  
  /**
   * Only a service event for this instrument's real-time service rebuilds the rows; replay and
   * depth-off states are left alone.
   */
  private ServiceListener realTimeListener = (service)->{
    MWInstrument instrument = getInstrument();
    if(instrument==null || !isDepthEnabled() || destroyed || isReplay2())
      return;
    if(instrument.getRealTimeService()!=service)
      return;
    UIUtil.runOnFxThread(()->{ totals.clear(); rebuildRows(); });    
  };
 
  /**
   * Asks every row in both tables to refresh its highlight.
   */
  UIUpdater.Task highlightTask = ()->{
    if(destroyed)
      return;
    for(Object o : bidTable.getItems()) {
      OrderBookRow row = (OrderBookRow)o;
      row.notifyHighlight();
    }
    for(Object o : askTable.getItems()) {
      OrderBookRow row = (OrderBookRow)o;
      row.notifyHighlight();
    }
  };

  /**
   * The reverse of attachTicker: removes the replay listener and this panel's depth registration.
   */
  private void detachTicker(Ticker ticker) {
    if(ticker==null)
      return;
    if(ticker instanceof InstrumentImpl)
      ((InstrumentImpl)ticker).replayProperty().removeListener(replayListener);
    Ticker t = ticker;
    LiveTicker lt = LiveTicker.get(t.getInstrument());
    lt.removeDepthListener(this);    
  }

  /**
   * Call with the depth lock held, as both listeners in the constructor do. Stores the live
   * ticker's current book so the rows can be drawn before the next snapshot.
   */
  private void attachTicker(Ticker ticker) {
    if(ticker==null)
      return;
    if(ticker instanceof InstrumentImpl)
      ((InstrumentImpl)ticker).replayProperty().addListener(replayListener);
    Ticker t = ticker;
    LiveTicker lv = LiveTicker.get(t.getInstrument());
    lv.addDepthListener(this);
    depthBook = lv.getDepthBook();
    // Make sure the volume profile of this instrument is calculated
    if(lv.getInstrument().isLevel1PriceSupported()) {
      AsyncRunner.execute(()->lv.calcVolumeProfile());
    }
  }
  
  /**
   * Posted by scheduleUpdate; repaints the rows from the latest fields.
   */
  private UIUpdater.Task updateTask = ()->updateVisibleRows();
  
  @Override
  public void fromJSON(JSONObject obj)
  {
    // Settings come first, since the table layouts, TIF, quantity and exit strategy below are read
    // back out of them.
    settings.fromJSON(obj);
    restoreTable(bidTable, false, (JSONObject)settings.get("bidTable"));
    restoreTable(askTable, true, (JSONObject)settings.get("askTable"));
    String id=obj.optString("accountID");
    // A saved account id is used only if the account still exists.
    if(!CommonUtil.isBlank(id) && AppServices.getAccount(id)!=null)
      accountSelector.setAccount(AppServices.getAccount(id));
    MWInstrument ins = getInstrument();
    if(settings.has("tif"))
      tifProperty.set((TIF)settings.get("tif", (ins==null? TIF.GTC:ins.getDefaultTIF())));
    // A saved 0 falls back to the instrument default, and any value is raised to the minimum:
    // saved 0, default 5 and minimum 10 give 10.
    float quantity = (Float)settings.get("quantity");
    if(quantity==0)
      quantity=defaultQuantity();
    if(ins!=null && quantity < ins.getMinQuantity())
      quantity=ins.getMinQuantity();
    quantityProperty.set(quantity);

    if(settings.has("exitStrategy"))
      exitStrategyProperty.set(ExitStrategy.getById((String)settings.get("exitStrategy")));
    applyGridStyle();
    refreshLayout();
  }
  
  /**
   * Stores each table's current layout as JSON in the settings; getNVPs calls this before
   * exporting.
   */
  public void saveTables() {
    try {
      settings.set("bidTable", new JSONObject(serialize(bidTable)));
      settings.set("askTable", new JSONObject(serialize(askTable)));
    } catch(Exception ex) {
      ex.printStackTrace();
    }    
  }
  
  void refreshLayout() {
    // Applies top panel, totals, bottom panel and rows together from the current settings.
    UIUtil.runLater(()->{ updateTopPanel(); bidPane.setBottom(settings.is("totals") ? bidTotals:null); 
      askPane.setBottom(settings.is("totals") ? askTotals:null); updateBottomPanel(); rebuildRows(); });
  }
  
  @Override
  public List getNVPs()
  {
    saveTables();
    List list = settings.getNVPs();
    // Adds the account id on top of the settings' own name/value pairs.
    CommonUtil.addAll((Collection)list, new String[] { nvp("accountID", getAccountId()) });
    return list;
  }
  
  public MWInstrument getInstrument() { return instrument; }
  /**
   * Goes through the property so the instrument listener updates the field, totals and ticker.
   */
  public void setInstrument(MWInstrument ins) { instrumentProperty.set(ins); }

  /** The instrument that trades and positions refer to: the host's active one, else the panel's. */
  private MWInstrument currentInstrument() {
    MWInstrument ins = (MWInstrument)activeInstrumentProperty.get();
    return ins!=null ? ins : instrument;
  }

  /**
   * Without a selected account, the default account id for the instrument is saved.
   */
  private String getAccountId() { 
    Account acct = getSelectedAccount();
    if(acct!=null)
      return acct.getAccountID();
    MWInstrument ins = getInstrument();
    return AppServices.getDefaultAccountId(ins); 
  }
  
  /**
   * Falls back to the instrument's default account, then takes its lead account, as position
   * lookups use lead accounts.
   */
  private String getPositionAccountId() { 
    Account acct = getSelectedAccount();
    if(acct==null)
      acct = AppServices.getDefaultAccount(getInstrument());
    if(acct!=null)
      acct = acct.getLeadAccount();
    return acct==null ? null : acct.getAccountID(); 
  }
  
  public BooleanProperty toolbarEnabledProperty() {
    return toolbarEnabled;
  }

  public BooleanProperty quickSizeEnabledProperty() {
    return quickSizeEnabled;
  }
  
  public boolean isDepthEnabled() { return depthEnabled.get(); }
  public void setDepthEnabled(boolean v) { depthEnabled.set(v);  }
  public BooleanProperty depthEnabledProperty() { return depthEnabled; }
  
  @Override
  public void bookUpdate(MarketDepth book)
  {
    // No book, no ticker, or a destroyed panel: nothing to draw.
    if(book==null || ticker==null || destroyed)
      return;
    // During replay the book is only stored; the replay listener draws it when replay stops.
    if(ticker.isReplay()) {
      depthBook = book;
      return;
    }
    // Rounds the time down to a multiple of the update interval and accepts at most one snapshot
    // per interval, so the interval must be positive. With interval 100: at 1234 the bucket is
    // 1200; a call at 1299 with lastUpdateTime 1200 is dropped (1200 > 1100), one at 1305 gets
    // bucket 1300 and passes.
    long lastTime = System.currentTimeMillis()/settings.getUpdateInterval()*settings.getUpdateInterval();
    if(lastUpdateTime > lastTime - settings.getUpdateInterval())
      return;
    lastUpdateTime = lastTime;
    depthBook = book;

    // The book's ask rows go to _bids and its bid rows to _asks; see the bids field.
    List _bids=book.copyAskRows();
    List _asks=book.copyBidRows();
    // Only when market makers are expanded does each maker's part size count toward the maximum,
    // instead of the level's total size.
    boolean mm=settings.isExpandMMs() && isMarketMaker();
    float tmpMaxBidSize=0, tmpMaxAskSize=0, tmpSumBidsSize=0, tmpSumAsksSize=0;
    int tmpMaxBidCount=0, tmpMaxAskCount=0, tmpSumBidsCount=0, tmpSumAsksCount=0;
    for(Object o : _bids) {
      DepthRow row = (DepthRow)o;
      int count = row.getOrderCount();
      float size = row.getSize();
      if(mm) {
        List parts = row.copySizeParts();
        if(!parts.isEmpty()) {
          for(Object p : parts) {
            PriceLevel part = (PriceLevel)p;
            if(part.getSize() > tmpMaxBidSize)
              tmpMaxBidSize=part.getSize();
          }
        } else if(size > tmpMaxBidSize)
          tmpMaxBidSize=size;
      } else {
        if(size > tmpMaxBidSize)
          tmpMaxBidSize=size;
      }
      // Sums always use the whole level, even when parts set the maximum.
      tmpSumBidsSize += size;
      if(count > tmpMaxBidCount)
        tmpMaxBidCount=count;
      tmpSumBidsCount += count;
    }
    for(Object o : _asks) {
      DepthRow row = (DepthRow)o;
      int count = row.getOrderCount();
      float size = row.getSize();
      if(mm) {
        List parts = row.copySizeParts();
        if(!parts.isEmpty()) {
          for(Object p : parts) {
            PriceLevel part = (PriceLevel)p;
            if(part.getSize() > tmpMaxAskSize)
              tmpMaxAskSize=part.getSize();
          }
        } else if(size > tmpMaxAskSize)
          tmpMaxAskSize=size;
      } else {
        if(size > tmpMaxAskSize)
          tmpMaxAskSize=size;
      }
      tmpSumAsksSize += size;
      if(count > tmpMaxAskCount)
        tmpMaxAskCount=count;
      tmpSumAsksCount += count;
    }
    
    // Lists and maxima are written only after both passes, so updateVisibleRows never sees a
    // half-computed set.
    bids = _bids;
    asks = _asks;
    maxBidSize = tmpMaxBidSize;
    maxAskSize = tmpMaxAskSize;
    maxAskCount = tmpMaxAskCount;
    maxBidCount = tmpMaxBidCount;
    // Arguments go ask side first, then bid side.
    totals.setTotals(tmpSumAsksSize, tmpSumAsksCount, tmpSumBidsSize, tmpSumBidsCount);
    totals.fireUpdate();
    scheduleUpdate();
  }
  
  /**
   * The same updateTask object is posted on every call, at high priority.
   */
  private void scheduleUpdate() { UIUpdater.postAndReplaceHighPriority(updateTask); }

  /**
   * Fills rows 0 to lastVisibleRow because each row's cumulative size depends on every row above
   * it, but repaints only the visible range at the end.
   */
  private void updateVisibleRows() {
    
    // Fields are read once into locals so the whole pass uses one set of lists even if bookUpdate
    // or rebuildRows replaces them meanwhile.
    List askRows = askRowList;
    List bidRows = bidRowList;
    OrderBookSettings settings = this.settings;
    int startRow= firstVisibleRow;
    int lastRow = lastVisibleRow;
    if(destroyed || askRows==null || settings==null)
      return;
    if(lastRow < 0 || ticker==null)
      return;
    // The range can be stale after rebuildRows made fewer rows; that pass is skipped until the
    // range is measured again.
    if(lastRow >= askRows.size())
      return;
    List bids = this.bids;
    List asks = this.asks;
    float maxSize=Math.max(maxBidSize, maxAskSize);
    int maxCount=Math.max(maxBidCount, maxAskCount);

    // Max-visible mode ignores the maxima from bookUpdate and takes them only from rows between
    // startRow and lastRow.
    boolean maxModeVisible=settings.isMaxVisible();
    if(maxModeVisible) {
      maxSize=0;
      maxCount=0;
    }
    
    float runningSize;
    int[] highlightBidPrices=null, highlightAskPrices=null;
    List sizeParts;
    DepthRow book;
    boolean highlight = settings.isHighlight();
    // Copies each row's price before the rows are overwritten, so the highlight pass can compare
    // old and new prices.
    if(highlight) {
      highlightBidPrices=new int[lastRow+1]; // copy
      highlightAskPrices=new int[lastRow+1]; // copy
      for(int i=0; i <= lastRow; i++) {
        highlightBidPrices[i] = ((OrderBookRow)bidRows.get(i)).getPriceInt();
        highlightAskPrices[i] = ((OrderBookRow)askRows.get(i)).getPriceInt();
      }
    }
    int count = 0;

    // Update the bid, ask, and depth columns of each row
    if(bids!=null && asks!=null) {
      // Expanded market makers: each part of a level gets its own row, and the parts of one level
      // share one colour from the cycle.
      if(settings.isExpandMMs() && isMarketMaker())
      {
        List mmColors = settings.getMMColors();
        boolean mmColorsExist=settings.isShowMMColors() && !CommonUtil.isEmpty((Collection)mmColors);
        int i=0, j=0, cycle=0;
        runningSize=0;
        for(i=0; i<=lastRow; ) {
          // Once the levels run out, the remaining rows down to lastRow are cleared.
          if(j>=asks.size()) {
            ((OrderBookRow)bidRows.get(i++)).clear();
            continue;
          }
          book = (DepthRow)asks.get(j++);
          sizeParts=book.copySizeParts();
          if(sizeParts.isEmpty()) {
            if(maxModeVisible && i>=startRow) {
              if(book.getSize() > maxSize)
                maxSize=book.getSize();
              if(book.getOrderCount() > maxCount)
                maxCount = book.getOrderCount();
            }
            OrderBookRow row = ((OrderBookRow)bidRows.get(i++));
            // The third argument is the running total including this row: sizes 5, 3, 2 give 5, 8,
            // 10.
            row.setFrom(book, null, runningSize+=book.getSize());
          } else {
            OrderBookRow row;
            for(Object o : sizeParts) {
              // A level with more parts than rows left is cut off at lastRow.
              if(i > lastRow)
                break;
              PriceLevel part = (PriceLevel)o;
              if(maxModeVisible && i>=startRow) {
                if(part.getSize() > maxSize)
                  maxSize=part.getSize();
                if(book.getOrderCount() > maxCount)
                  maxCount = book.getOrderCount();
              }
              row=(OrderBookRow)bidRows.get(i++);
              row.setFrom(book, part, runningSize+=part.getSize());
              if(mmColorsExist)
                row.setBgColor((Color)mmColors.get(cycle));
            }
            // The colour index advances once per level and wraps to 0 after the last colour.
            cycle++;
            if(cycle >= mmColors.size())
              cycle=0;
          }
        }

        // Same pass for the other table, with its own running total and colour cycle.
        j=0;
        cycle=0;
        runningSize=0;
        for(i=0; i<=lastRow; ) {
          if(j>=bids.size()) {
            ((OrderBookRow)askRows.get(i++)).clear();
            continue;
          }
          book = (DepthRow)bids.get(j++);
          sizeParts=book.copySizeParts();
          if(sizeParts.isEmpty()) {
            if(maxModeVisible && i>=startRow) {
              if(book.getSize() > maxSize)
                maxSize=book.getSize();
              if(book.getOrderCount() > maxCount)
                maxCount = book.getOrderCount();
            }
            OrderBookRow row = ((OrderBookRow)askRows.get(i++));
            row.setFrom(book, null, runningSize+=book.getSize());
          } else {
            OrderBookRow row;
            for(Object o : sizeParts) {
              if(i > lastRow)
                break;
              PriceLevel part = (PriceLevel)o;
              if(maxModeVisible && i>=startRow) {
                if(part.getSize() > maxSize)
                  maxSize=part.getSize();
                if(book.getOrderCount() > maxCount)
                  maxCount = book.getOrderCount();
              }
              row=(OrderBookRow)askRows.get(i++);
              row.setFrom(book, part, runningSize+=part.getSize());
              if(mmColorsExist)
                row.setBgColor((Color)mmColors.get(cycle));
            }
            cycle++;
            if(cycle >= mmColors.size())
              cycle=0;
          }
        }
      } else {
        // One row per level; both tables are filled in the same loop with separate running totals.
        float runningBidSize=0, runningAskSize=0;
        for(count=0; count <=lastRow; count++) {
          if(count >= asks.size())
            ((OrderBookRow)bidRows.get(count)).clear();
          else {
            book = (DepthRow)asks.get(count);
            if(maxModeVisible && count>=startRow) {
              if(book.getSize() > maxSize)
                maxSize=book.getSize();
              if(book.getOrderCount() > maxCount)
                maxCount = book.getOrderCount();
            }
            ((OrderBookRow)bidRows.get(count)).setFrom(book, null, runningBidSize+=book.getSize());
          }
          if(count >= bids.size())
            ((OrderBookRow)askRows.get(count)).clear();
          else {
            book = (DepthRow)bids.get(count);
            if(maxModeVisible && count>=startRow) {
              if(book.getSize() > maxSize)
                maxSize=book.getSize();
              if(book.getOrderCount() > maxCount)
                maxCount = book.getOrderCount();
            }
            ((OrderBookRow)askRows.get(count)).setFrom(book, null, runningAskSize+=book.getSize());
          }
        }
      }

      // A configured cap lowers the maximum only when the cap is smaller; a fixed maximum replaces
      // it outright.
      if(settings.isMaxSizeEnabled() && settings.getMaxSize() < maxSize)
        maxSize=settings.getMaxSize();
      if(settings.isFixedMaxSizeEnabled())
        maxSize=settings.getFixedMaxSize();
      
      // Compares old prices with new ones in a merge-like walk; i and j point at the next old
      // price not yet matched.
      if(highlight) {
        int i=0, j=0, maxCalc = highlightBidPrices.length;
        OrderBookRow bidRow,askRow;
        int origin;
        for(int z=0; z <= lastRow; z++) {
          bidRow = (OrderBookRow)bidRows.get(z);
          origin = bidRow.getPriceInt();
          // In the bid table a price above the next old price is highlighted, one equal to it is
          // unchanged, and one below it triggers a search further down the old prices.
          if(i >= maxCalc || origin > highlightBidPrices[i]) {
            bidRow.highlight();            
          } else if(origin==highlightBidPrices[i]) {
            i++;
            bidRow.clearHighlight();            
          } else { // If still below (not already processed, then do search)
            // The search stops at the first old price equal to the new one (no highlight) or below
            // it (highlight); if neither is found the row keeps its previous highlight state.
            for(int z2=i+1; z2 <= lastRow; z2++) {
              if(origin == highlightBidPrices[z2]) {
                i=z2;
                bidRow.clearHighlight();
                break;
              } else if(origin > highlightBidPrices[z2]) {
                i = z2;
                bidRow.highlight();
                break;
              }
            }
          }
          
          // The ask table uses the opposite comparison: a price below the next old price is
          // highlighted.
          askRow = (OrderBookRow)askRows.get(z);
          origin = askRow.getPriceInt();
          if(j >= maxCalc || origin < highlightAskPrices[j])
            askRow.highlight();            
          else if(origin==highlightAskPrices[j]) {
            j++;
            askRow.clearHighlight();            
          } else { // If still above (not already processed, then do search)
            for(int z2=j+1; z2 <= lastRow; z2++) {
              if(origin == highlightAskPrices[z2]) {
                j=z2;
                askRow.clearHighlight();
                break;
              } else if(origin < highlightAskPrices[z2]) {
                j = z2;
                askRow.highlight();
                break;
              }
            }
          }
        }
      }
    }
      
    OrderBookRow bidRow, askRow;
    // Size columns are last to be updated
    for(int i=startRow; i<=lastRow; i++) {
      bidRow = (OrderBookRow)bidRows.get(i);
      askRow = (OrderBookRow)askRows.get(i);
      bidRow.setMaxSize(maxSize);
      askRow.setMaxSize(maxSize);
      bidRow.setMaxCount(maxCount);
      askRow.setMaxCount(maxCount);
      bidRow.fireUpdates();
      askRow.fireUpdates();
    }
  }
  
  @Override
  public void positionAdded(Position pos) {
    // isOwnPosition returns false only for this panel's instrument and account, so these refresh
    // only for matching positions; an added position that is already closed is skipped too.
    if(isOwnPosition(pos) || pos.isClosed())
      return;
    scheduleFieldRefresh();
  }
  @Override
  public void positionRemoved(Position pos) {
    if(isOwnPosition(pos))
      return;
    scheduleFieldRefresh();
  }
  @Override
  public void positionUpdated(Position pos) {
    if(isOwnPosition(pos))
      return;
    scheduleFieldRefresh();
  }
  @Override
  public void positionClosed(Position pos) {
    if(isOwnPosition(pos))
      return;
    scheduleFieldRefresh();
  }
  private void scheduleFieldRefresh() { 
    UIUtil.runLater(()->{
      refreshPositionInfo(); 
      enableFields(); 
    });    
  }
  
  /**
   * Makes getMaxRows new row objects per side and swaps them into the tables; the last book, if
   * any, is drawn again straight away except during replay.
   */
  private void rebuildRows() {
    if(ticker==null)
      return;
    int count = settings.getMaxRows();
    List keysAsk = new ArrayList();
    List keysBid = new ArrayList();
    for(int z=0; z < count; z++) {
      keysAsk.add(new OrderBookRow( this, ticker, true));
      keysBid.add(new OrderBookRow( this, ticker, false));
    }
    bidRowList=keysBid;
    bidTable.getItems().setAll(bidRowList);
    askRowList=keysAsk;
    askTable.getItems().setAll(askRowList);
    if(depthBook!=null && !isReplay2()) {
      bookUpdate(depthBook);
    }
  }
  
  private boolean canTrade() {
    if(!DataFeatures.isTradingEnabled())
      return false;
    return true;
  }
  
  /**
   * Maps the names stored in the buttons setting to the panel's buttons; an unknown name gives
   * null.
   */
  Button getButtonByName(String name) {
    switch(name) {
    case "cancelAll": return cancelAllButton;
    case "flatten": return flattenButton;
    case "flattenAll": return flattenAllButton;
    case "reverse": return reverseButton;
    case "buyMkt": return buyMktButton;
    case "sellMkt": return sellMktButton;
    case "buyBid": return buyBidButton;
    case "sellAsk": return sellAskButton;
    case "breakEven": return breakEvenButton;
    }
    return null;
  }

  // Sets up top panel with toolbar and QuickSizePanel (removing it if both are disabled)
  private void updateTopPanel() {
    // Toolbar alone, quick-size alone, both stacked, or nothing.
    boolean tb=settings.is("tb");
    boolean qs=settings.is("qs");
    if(tb && !qs)
      setTop(toolBar);
    else if (qs && !tb)
      setTop(quickSizePanel);
    else if(tb && qs)
      setTop(new VBox(toolBar, quickSizePanel));
    else
      setTop( null );
  }
  
  /**
   * Two layouts: without a custom bottom panel, a width-dependent row of quote, P/L and spread
   * panels plus a flow of buttons; with one, the widgets listed in the bottomPanel setting.
   */
  private void updateBottomPanel() {
    if(!DataFeatures.isCustomBottomPanel()) {
      double width = getWidth();
      Object[] extra = null;
      // The width threshold starts at 400 and drops by 50 without the spread and by 100 without
      // P/L: with both hidden it is 250, so a 300-pixel panel keeps the account selector in the
      // top row.
      int defaultWinWidth = 400;
      if(quotePanel==null)
        quotePanel = new BidAskPanel(OrderBookPanel.this);
      if(plPanel==null)
        plPanel = new PlPanel(OrderBookPanel.this);
      if(spreadPanel==null)
        spreadPanel = new SpreadPanel(OrderBookPanel.this);
      if(!settings.is("showSpread"))
        defaultWinWidth -= 50;
      if(!settings.is("showPl"))
        defaultWinWidth -= 100;
      
      HBox box;
      // Below the threshold the account selector moves from the row into the button flow below it.
      if(width < defaultWinWidth) {
        box = createRow(new Node[] {quotePanel, plPanel, spreadPanel});
      } else {
        box = createRow(new Node[] {accountSelector, quotePanel, plPanel, spreadPanel});
      }
      if(!settings.is("showSpread"))
        box.getChildren().remove(spreadPanel);
      if(!settings.is("showPl"))
        box.getChildren().remove(plPanel);
      box.setAlignment(Pos.CENTER);
      box.setPadding(insets(3, 0, 3, 0));
      List nodes = new ArrayList(); 
      if(width < defaultWinWidth)
        nodes.add(accountSelector);
      
      if(settings.is("showButtons")) {
        List<String> names = (List<String>)settings.get("buttons");
        for(String name : names)
          nodes.add(getButtonByName(name));
      }
      // With the toolbar hidden, the preferences button goes to the flow, or onto the row when the
      // flow is empty.
      if(!settings.is("tb")) {
        if(nodes.isEmpty())
          box.getChildren().add(preferencesButton);
        else
          nodes.add(preferencesButton);
      }
      List views = CommonUtil.toList(new Node[] {box});
      if(!CommonUtil.isEmpty((Collection)nodes)) {
        FlowPane flowPane = new FlowPane(5, 5, (Node[])nodes.toArray(new Node[0]));
        flowPane.setPadding(insets(2, 5, 2, 5));
        flowPane.setAlignment(Pos.CENTER);
        views.add(flowPane);
      }
      
      // The exit strategy panel, when shown, is the last line of the bottom panel.
      if(settings.is("showExitStrategies"))
        views.add(exitStrategyPanel);
      setBottom(new VBox((Node[])views.toArray(new Node[0])));
      return;
    }
    BottomPanelData data = (BottomPanelData)settings.get("bottomPanel");
    VBox box = new VBox();
    boolean es=false, tif=false;
    // The previous widgets are disposed and forgotten before new ones are made, as each createNode
    // call may register new trade nodes.
    if(settings.is("bottomPanelEnabled")) {
      for(Node node : (List<Node>)tradeNodes)
        UIUtil.dispose(node);
      tradeNodes.clear();
      for(WidgetEntry entry : (List<WidgetEntry>)data.getWidgets()) {
        if(entry.hasType(Enums.TPWidget.EXIT_STRATEGY))
          es=true;
        if(entry.hasType(Enums.TPWidget.TIF_CHOOSER))
          tif=true;
        Node node = entry.createNode(OrderBookPanel.this);
        if(node!=null)
          box.getChildren().add(node);
      }
      BorderPane.setMargin(box, insets(0, 0, 2, 0));
    }
    // With no exit-strategy widget, the saved strategy and reduce-only are cleared; with no TIF
    // chooser, the saved TIF is cleared. Both apply when the custom panel is disabled.
    if(!es) {
      settings.set("exitStrategy", null);
      exitStrategyProperty.set(null);
      reduceOnlyProperty.set(false);
    }
    if(!tif)
      settings.set("tif", null);
    setBottom(box);
    enableFields();    
  }

  /**
   * Nothing happens without an instrument or a position account id. Average price and position use
   * the lead account object, P/L the lead account id.
   */
  private void refreshPositionInfo() {
    if(destroyed)
      return;
    MWInstrument ins = currentInstrument();
    String acct = getPositionAccountId();
    if(ins==null || CommonUtil.isBlank(acct))
      return;
    avgPriceProperty.set(PositionDirectory.getAvgPrice(ins, getActiveAccount()));
    positionProperty.set(PositionDirectory.getPosition(ins, getActiveAccount()));
    plProperty.set(PositionDirectory.getPL(ins, acct));
    priceMovementProperty.set(PositionDirectory.getPriceMovement(getPricingTicker(), getActiveAccount()));
  }
  
  /**
   * Returns true, and so stops the caller's refresh, for null input, a destroyed panel, no
   * account, or a position of another instrument or account.
   */
  private boolean isOwnPosition(Position pos) {
    if(pos==null || destroyed)
      return true;
    String acct = getPositionAccountId();
    if(CommonUtil.isBlank(acct))
      return true;
    if(matchesInstrument(pos.getInstrument()) && CommonUtil.isEqual(pos.getAccountID(), acct))
      return false;
    return true;
  }

  /**
   * Matches either the panel's own instrument or the active one, by identity.
   */
  private boolean matchesInstrument(MWInstrument instrument) {
    if(instrument==getInstrument())
      return true;
    return (instrument==currentInstrument());
  }

  @Override
  public void enableFields() {
    // Buy, sell and break-even depend only on trading being enabled; cancel-all also needs open
    // orders, flatten an open position, flatten-all either one, and reverse a non-zero position.
    if(destroyed)
      return;
    buyMktButton.setDisable(!canTrade());
    breakEvenButton.setDisable(!canTrade());
    sellMktButton.setDisable(!canTrade());
    boolean empty = CommonUtil.isEmpty((Collection)OrderUtil.getOpenOrders(currentInstrument(), getActiveAccount()));
    cancelAllButton.setDisable(!canTrade() || empty);
    float posSize = PositionDirectory.getPosition(currentInstrument(), getActiveAccount());
    boolean posOpen = PositionDirectory.hasOpenPositions(currentInstrument(), getActiveAccount());
    flattenButton.setDisable(!canTrade() || !posOpen);
    flattenAllButton.setDisable(!canTrade() || (!posOpen && empty));
    reverseButton.setDisable(!canTrade() || posSize==0);

    // When the panel itself is disabled, every trade node is disabled too.
    boolean disable=isDisable();
    MWOrder oldOrder=(MWOrder)orderProperty.get();
    boolean hasOpenOrders = false;
    MWInstrument ins=currentInstrument();
    if(ins!=null) {
      List openOrders = OrderDirectory.getOpenOrders(ins);
      Account acct=getActiveAccount();
      // For a replay account, orders from other accounts are removed from the open orders before
      // checking whether any remain.
      if(acct!=null && acct.isReplay()) {
        List copy = new ArrayList(openOrders);
        for(Object o : copy) {
          if(((MWOrder)o).getAccount() != acct)
            openOrders.remove(o);
        }
      }
      hasOpenOrders = !CommonUtil.isEmpty((Collection)openOrders);
    }
    // A node with a DISABLE_ACTION handler decides its own state from the selected order, position
    // size and open orders.
    for(Node n : (List<Node>)tradeNodes) {
      if(disable) {
        n.setDisable(true);
        continue;
      }
      ObservableMap props = n.getProperties();
      DisableHandler handler=(DisableHandler)props.get("DISABLE_ACTION");
      if(handler!=null) {
        handler.onDisable(n, this, oldOrder, posSize, hasOpenOrders);
        continue;
      }
      try {
        // Without a handler only disabled nodes are touched: entry buttons follow their trade
        // context's entry flag, other nodes are enabled.
        if(n.isDisable()) {
          Enums.TPWidget tp=(Enums.TPWidget)props.get("WIDGET_TYPE");
          if(tp!=null && tp.isEntryButton()) {
            n.setDisable(!((DomPanelState)props.get("TRADE_CONTEXT")).entryEnabledProperty().get());
          } else
            n.setDisable(false); 
        }
      } catch(Exception ex) {
        // Exceptions whose message starts with "Spinner.disable" are dropped; others are printed
        // with the node's class name.
        if(!ex.getMessage().startsWith("Spinner.disable")) {
          System.err.println(n.getClass().getName());
          ex.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Removes the listener first so it is never registered for two accounts at once, then
   * re-registers it for the active lead account and refreshes figures and buttons.
   */
  private void rebindPlListener() {
    PositionDirectory.removePLListener(plListener);
    Account a = getActiveAccount();
    MWInstrument ins = currentInstrument();
    if(a!=null && ins!=null) {
      PositionDirectory.addPLListener(ins, a.getAccountID(), plListener);
    }
    UIUtil.runOnFxThread(()->{ refreshPositionInfo(); enableFields(); });
  }
  
  @Override
  public void updated(Enums.ConfigOption option)
  {
    // A theme change restyles both tables and redraws them from the last book.
    if(option==Enums.ConfigOption.THEMES)
      UIUtil.runOnFxThread(()->{ applyTableStyle(askTable); applyTableStyle(bidTable); refreshPositionInfo(); refreshLayout(); bookUpdate(depthBook); });
  }
  
  /**
   * Only a standalone panel has a selector to focus.
   */
  public void focusInstrumentSelector() {
    UIUtil.runOnFxThread(()->{
      if(instrumentSelector!=null)
        instrumentSelector.requestFocus();
    });
  }
  
  /**
   * Finds the lowest and highest item index of rows that overlap the area below the header; if no
   * row does, lastRow stays -1 and updateVisibleRows draws nothing.
   */
  private void updateVisibleRange() {
    int startRow=Integer.MAX_VALUE;
    int lastRow=-1;
    TableView table=askTable;
    if(table==null)
      return;
    double headerHeight=getHeaderHeight();
    if(headerHeight <= 0)
      return;
    double lastY = table.getHeight()-headerHeight;
    // Uses the larger row set, so the side that has created the most rows is the one scanned.
    LinkedHashSet set = bidRowSet.size() > askRowSet.size() ? bidRowSet : askRowSet;
    for(Object o : set) {
      TableRow row = (TableRow)o;
      if(row.getItem()==null || row.getParent()==null || !row.isVisible())
        continue;
      Bounds bnds = row.getBoundsInParent();
      // A row wholly above the top or below the bottom of the body is skipped.
      if(bnds.getMaxY() < 0 || bnds.getMinY() > lastY)
        continue;
      int idx = row.getIndex();
      if(idx < startRow) 
        startRow=idx;
      if(idx > lastRow)
        lastRow=idx;
    }
    firstVisibleRow=startRow;
    lastVisibleRow=lastRow;
    scheduleUpdate();
  }
  
  /**
   * Heights of 5 pixels or less are returned without caching, so the measurement is tried again on
   * the next call.
   */
  private double getHeaderHeight() {
    if(cachedHeaderHeight > 0)
      return cachedHeaderHeight;
    TableView table=askTable;
    if(table==null)
      return -1;
    Node node = table.lookup(".column-header-background"); 
    if(node==null)
      return -1;
    double height=node.getBoundsInLocal().getHeight();
    if(height <= 5)
      return height;
    cachedHeaderHeight = height;
    return cachedHeaderHeight;
  }

  @Override
  public Settings getSettings() { return getOrderBookSettings(); }

}
