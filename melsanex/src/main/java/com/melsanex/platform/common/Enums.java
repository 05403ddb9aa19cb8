package com.melsanex.platform.common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.service.AppServices;

import javafx.geometry.Pos;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

/**
 * Enums that are used as constant values throughout the platform. Constants are persisted by
 * name(); toString returns the text shown to the user where a constant carries one.
 */
public interface Enums {

  /** Turns a constant name such as DOUBLE_CLICK into the text "Double Click". */
  private static String title(String name) {
    StringBuilder sb = new StringBuilder();
    for (String word : name.split("_")) {
      if (word.isEmpty()) continue;
      if (sb.length() > 0) sb.append(' ');
      sb.append(word.charAt(0)).append(word.substring(1).toLowerCase());
    }
    return sb.toString();
  }

  /** Menu, toolbar and button actions. ActionDispatcher carries them out. */
  public enum Action implements actions.StrategyFilter {
    ADD_STUDY, ALERT_HISTORY_WINDOW, APPLY_TEMPLATE, AUTO_ANALYZE, AUTO_SCALE, CANCEL_ALL_ALERTS,
    CHANGE_INTERVAL, CREATE_ALERT, DECREASE_FONT, EDIT_ALERT, EXPORT_ANALYSIS, EXPORT_DATA(Feature.DATA_EXPORT),
    EXPORT_PACK(Feature.ANALYSIS_PACK), FILTER_ACTION, GOTO_DATE, HELP_ABOUT, IMPORT_ANALYSIS,
    IMPORT_DATA(Feature.DATA_IMPORT), IMPORT_PACK(Feature.ANALYSIS_PACK), IMPORT_TICK_DATA(Feature.DATA_IMPORT),
    INCREASE_FONT, LAYOUTS, LOCK_COMPONENTS, LOCK_SCROLL, LOCK_STUDIES, MANAGE_ANALYSES,
    MANAGE_CUSTOM_COLUMNS, MOVE_BACK, MOVE_FRONT, NEW_ANALYSIS, NEW_CHART_TAB, NEW_CHART_WINDOW,
    NEW_DOM_WINDOW(Feature.DOM), NEW_ORDER_BOOK_WINDOW(Feature.DOM), NEW_PAGE, NEW_TS_WINDOW, NEW_UNTITLED,
    NEXT_BAR_SIZE, NEXT_PAGE, NEXT_STATION, NEXT_TAB, OFA_MODE, OPEN_ANALYSIS, OPEN_WATCH_LIST,
    PREFERENCES, PREV_BAR_SIZE, PREV_PAGE, PREV_STATION, PREV_TAB, REDO, SAVE, SAVE_ALL, SAVE_AS,
    SAVE_AS_IMAGE, SEARCH_INSTRUMENT, SEMI_LOG, SET_FILL_COLOR, SET_LINE_COLOR, SET_LINE_DASH,
    SET_LINE_WIDTH, SET_TEXT_COLOR, SHOW_BIRDS_EYE_VIEW, SHOW_COMPONENT_PANEL, SHOW_CROSS_HAIR,
    SHOW_CURSOR_DATA, SHOW_DOM_PANEL(Feature.DOM), SHOW_GRID, SHOW_HISTORY, SHOW_MENU_BAR,
    SHOW_OBJECT_VIEWER, SHOW_OFA_ALGOX, SHOW_ORDERS, SHOW_ORDER_BOOK(Feature.DOM), SHOW_POSITIONS,
    SHOW_REPLAY_MODE(Feature.REPLAY), SHOW_STATUS_BAR, SHOW_TABS, SHOW_TRADE_PANEL, SHOW_TS_PANEL,
    SHOW_VOLUME, STUDY_EDITOR, TB_BAR_DATA, TB_CHOOSE_BAR_TYPE, TB_CHOOSE_COMMENTARY_TOOL,
    TB_CHOOSE_EW_TOOL, TB_CHOOSE_FIB_TOOL, TB_CHOOSE_HARMONIC_TOOL, TB_CHOOSE_MARKER_TOOL,
    TB_CHOOSE_OFA_ACTIVE_TOOL, TB_CHOOSE_OFA_TOOL, TB_CHOOSE_REGRESSION_TOOL, TB_CHOOSE_TOOL,
    TB_LINK_CHART, TB_QUICK_SEARCH, TB_SEPARATOR, TB_SPACER, TIME_SPAN, UNDO, ZOOM_OUT;

    /** The panels a tab station can open in a new tab; a null entry separates groups in a menu. */
    public static final Action[] NEW_TAB_ACTIONS = { NEW_CHART_TAB, null, SHOW_DOM_PANEL, SHOW_ORDER_BOOK,
        SHOW_TS_PANEL, SHOW_TRADE_PANEL, null, SHOW_ORDERS, SHOW_POSITIONS, OPEN_WATCH_LIST };
    /** The new-tab actions of a station that stands alone, which holds no charts. */
    public static final Action[] SINGLE_STATION_NEW_TAB_ACTIONS = { SHOW_DOM_PANEL, SHOW_ORDER_BOOK,
        SHOW_TS_PANEL, SHOW_TRADE_PANEL, null, SHOW_ORDERS, SHOW_POSITIONS, OPEN_WATCH_LIST };

    private final Feature feature;

    Action() { this(null); }
    Action(Feature feature) { this.feature = feature; }

    /** An action that needs a feature is allowed only when the brand and services have it. */
    public boolean isAllowed() {
      return feature == null || DataFeatures.isEnabled(feature);
    }

    /** Returns the action with the given name, or null when there is none. */
    public static Action find(String name) {
      for (Action a : values()) {
        if (a.name().equalsIgnoreCase(name)) return a;
      }
      return null;
    }
  }

  /** Horizontal alignment of text in cells and labels. */
  public enum Align {
    LEFT(Pos.CENTER_LEFT), MIDDLE(Pos.CENTER), RIGHT(Pos.CENTER_RIGHT);

    private final Pos pos;

    Align(Pos pos) { this.pos = pos; }

    public Pos toPos() { return pos; }

    public static Align[] leftRight() { return new Align[] { LEFT, RIGHT }; }

    public static Align[] leftMidRight() { return values(); }

    @Override
    public String toString() { return title(name()); }
  }

  public enum AxisStyle { SIMPLE, INSIDE }

  /** How the prices of a rolled futures contract are joined to those of the next one. */
  public enum BackAdjustMethod {
    NONE, DIFFERENCE, CUM_DIFF, RATIO;

    @Override
    public String toString() { return title(name()); }
  }

  public enum BackTestType {
    BACK_TEST, OPTIMIZE;

    @Override
    public String toString() { return title(name()); }
  }

  public enum BarScheme { NORMAL, TREND, VOLUME }

  public enum BarSizeMethod {
    DAILY, WEEKLY, MONTHLY;

    @Override
    public String toString() { return title(name()); }
  }

  public enum BarType { CANDLESTICK, OHLC, FLATSTICK, LINE }

  public enum ChartLabel { NONE, BAR_COUNT_DOWN }

  /**
   * A group that links windows: a chart, DOM or order book in a group follows the instrument (and,
   * by the link type, the bar size) of the others. ALL links with every group.
   */
  public enum ChartLink {
    ALL("All", Color.GRAY), RED("Red", Color.RED), GREEN("Green", Color.LIMEGREEN),
    BLUE("Blue", Color.DODGERBLUE), YELLOW("Yellow", Color.GOLD), ORANGE("Orange", Color.ORANGE),
    PURPLE("Purple", Color.MEDIUMPURPLE);

    private final String text;
    private final Color color;
    private Image icon;

    ChartLink(String text, Color color) {
      this.text = text;
      this.color = color;
    }

    /** A small square in the link's colour, shown beside the link in menus and as window icon. */
    public synchronized Image getFXIcon() {
      if (icon == null) {
        WritableImage img = new WritableImage(12, 12);
        for (int x = 0; x < 12; x++) {
          for (int y = 0; y < 12; y++) {
            boolean edge = x == 0 || y == 0 || x == 11 || y == 11;
            img.getPixelWriter().setColor(x, y, edge ? Color.BLACK : color);
          }
        }
        icon = img;
      }
      return icon;
    }

    /** The links a window can join. */
    public static List<ChartLink> availableLinks() {
      List<ChartLink> list = new ArrayList<>();
      for (ChartLink l : values()) list.add(l);
      return list;
    }

    /** Accepts the text written by toString or the constant's name; null when neither matches. */
    public static ChartLink fromString(String s) {
      if (s == null) return null;
      for (ChartLink l : values()) {
        if (l.text.equalsIgnoreCase(s.trim()) || l.name().equalsIgnoreCase(s.trim())) return l;
      }
      return null;
    }

    @Override
    public String toString() { return text; }
  }

  public enum ChartShade { NONE, HORIZONTAL, VERTICAL }

  public enum ChartSymbol { SYMBOL, TITLE }

  /** The drawing a click with a modifier key adds to a chart. */
  public enum ClickShortcut {
    HORIZONTAL_LINE, PRICE_GUIDE, TIME_GUIDE, TEXT;

    /** Price guides need trading, which some brands leave out. */
    public boolean isSupported() {
      return this != PRICE_GUIDE || DataFeatures.isTradingEnabled();
    }
  }

  /** The part of the configuration that changed, passed to the config listeners. */
  public enum ConfigOption { ACCOUNT, BAR_SELECTOR, BUY_SELL, DOCK, SYSTEM_FONTS, THEMES, TICKER_TAPE, TOOLBAR, UPDATE_AVAILABLE }

  public enum Cursor implements com.melsanex.common.ui.fx.CursorType { DEFAULT, SELECT_MOVE }

  public enum DataFormat { CSV1, CSV2 }

  public enum DockLayout {
    CHART2, CHART3, CHART6, CHART1_BOTTOM, CHART3_BOTTOM_RIGHT, DIAMOND, ACCOUNT, NEWS, OPTIMIZE,
    OPTION2A, SCAN2_CHART_BOTTOM, TSU_CHARTS
  }

  public enum EmailMethod { NONE, SMTP }

  public enum EmailProtocol { TLS, SSL }

  /** Where the exit orders of a strategy are placed from. */
  public enum ExitAttach {
    ENTRY_PRICE, LAST_PRICE;

    @Override
    public String toString() { return title(name()); }
  }

  public enum ExitOffset {
    TICKS, PERCENT;

    @Override
    public String toString() { return title(name()); }
  }

  public enum ExitStop {
    NONE, STOP, STOP_LIMIT, TRAIL;

    @Override
    public String toString() { return title(name()); }
  }

  public enum ExitTarget {
    NONE, LIMIT, MIT;

    @Override
    public String toString() { return this == MIT ? "MIT" : title(name()); }
  }

  /** Parts of the platform that a brand or a service may leave out. */
  public enum Feature { ALERTS, ANALYSIS_PACK, COPY_TRADE, DATA_EXPORT, DATA_IMPORT, DOM, REPLAY }

  public enum FuturesCategory {
    CRYPTO, CURRENCY, ENERGY, EUREX, FAIRX, FINANCIAL, GRAIN, INDEX, MEAT, METAL, SOFT;

    @Override
    public String toString() { return title(name()); }
  }

  public enum IBAccountType { ACCOUNT, ALLOCATION, GROUP }

  public enum InstrumentType {
    STOCK("Stock"), FUTURE("Future"), CONT_FUTURE("Continuous Future"), OPTION("Option"),
    FUTURE_OPTION("Future Option"), INDEX("Index"), CASH("Forex"), CFD("CFD"), MUTUAL_FUND("Mutual Fund"),
    CRYPTO_CURRENCY("Crypto Currency"), SPREAD("Spread"), PRODUCT("Product");

    private final String text;

    InstrumentType(String text) { this.text = text; }

    public String getName() { return text; }

    public boolean isOption() { return this == OPTION || this == FUTURE_OPTION; }

    @Override
    public String toString() { return text; }
  }

  /** The action a journal entry records for an order. */
  public enum JournalAction { ORDER_CANCELLED, ORDER_FILLED, ORDER_MODIFIED, ORDER_REJECTED }

  public enum Layout { HORIZONTAL, VERTICAL }

  public enum LineChartLabel { NONE, SYMBOL }

  /** What a chart link shares: the instrument only, or the bar size as well. */
  public enum LinkType { INSTRUMENT, BAR_SIZE }

  public enum Location { TOP_LEFT, TOP_MIDDLE, TOP_RIGHT, CENTER, BOTTOM_LEFT, BOTTOM_MIDDLE, BOTTOM_RIGHT }

  public enum MouseClick {
    NONE, SINGLE_CLICK, DOUBLE_CLICK, RIGHT_CLICK;

    @Override
    public String toString() { return title(name()); }
  }

  public enum OptionChainView { STRADDLE, CALLS_PUTS }

  public enum OptionType {
    CALL, PUT;

    @Override
    public String toString() { return title(name()); }
  }

  public enum OrderAction {
    BUY("Buy"), SELL("Sell"), SHORT("Short");

    /** The actions a new order can be given where the action is chosen from a list. */
    public static final OrderAction[] OPTIONS = { BUY, SELL };

    private final String text;

    OrderAction(String text) { this.text = text; }

    /** The opposite side: a buy becomes a sell, a sell or short a buy. */
    public OrderAction reverse() {
      return this == BUY ? SELL : this == SELL || this == SHORT ? BUY : this;
    }

    @Override
    public String toString() { return text; }
  }

  /**
   * The order (or orders) a DOM click or a combo button creates: a single entry order, an entry
   * with a (S)top loss, an M(IT) loss, a (T)railing stop and/or a (L)imit target, or two orders
   * that cancel each other (OCO).
   */
  public enum OrderCombo {
    NONE(null, "None"), MARKET(OrderType.MKT, "Market"), LIMIT(OrderType.LMT, "Limit"),
    STOP(OrderType.STP, "Stop"), STOP_LIMIT(OrderType.STPLMT, "Stop Limit"), MIT(OrderType.MIT, "MIT"),
    TRAIL(OrderType.TRAIL, "Trailing Stop"),
    MKT_S(OrderType.MKT, "Market + Stop"), MKT_MIT(OrderType.MKT, "Market + MIT"),
    MKT_T(OrderType.MKT, "Market + Trail"), MKT_SL(OrderType.MKT, "Market + Stop + Limit"),
    MKT_ML(OrderType.MKT, "Market + MIT + Limit"), MKT_TL(OrderType.MKT, "Market + Trail + Limit"),
    LIMIT_S(OrderType.LMT, "Limit + Stop"), LIMIT_MIT(OrderType.LMT, "Limit + MIT"),
    LIMIT_T(OrderType.LMT, "Limit + Trail"), LIMIT_SL(OrderType.LMT, "Limit + Stop + Limit"),
    LIMIT_ML(OrderType.LMT, "Limit + MIT + Limit"), LIMIT_TL(OrderType.LMT, "Limit + Trail + Limit"),
    STOP_S(OrderType.STP, "Stop + Stop"), STOP_T(OrderType.STP, "Stop + Trail"),
    STOP_SL(OrderType.STP, "Stop + Stop + Limit"), STOP_TL(OrderType.STP, "Stop + Trail + Limit"),
    OCO_LIMIT(OrderType.LMT, "OCO Limit / Limit"), OCO_STOP(OrderType.STP, "OCO Stop / Stop"),
    OCO_MIT(OrderType.MIT, "OCO MIT / MIT"), OCO_LIMIT_MIT(OrderType.LMT, "OCO Limit / MIT"),
    OCO_LIMIT_STOP(OrderType.LMT, "OCO Limit / Stop"), OCO_LIMIT_SL(OrderType.LMT, "OCO Limit / Stop Limit");

    private final OrderType primaryType;
    private final String text;

    OrderCombo(OrderType primaryType, String text) {
      this.primaryType = primaryType;
      this.text = text;
    }

    /** The type of the entry order; null for NONE. */
    public OrderType getPrimaryType() { return primaryType; }

    /**
     * The combos whose entry order the account can place on the instrument; all of them when no
     * account is given.
     */
    public static OrderCombo[] getOrderCombos(Account account, MWInstrument instrument) {
      if (account == null) return values();
      Collection allowed = AppServices.getAllowedOrderTypes(account, instrument);
      List<OrderCombo> list = new ArrayList<>();
      for (OrderCombo c : values()) {
        if (c.primaryType == null || allowed == null || allowed.contains(c.primaryType)) list.add(c);
      }
      return list.toArray(new OrderCombo[0]);
    }

    @Override
    public String toString() { return text; }
  }

  /** How long an order placed from a guide or the order book stays working. */
  public enum OrderExpiry {
    MINUTES_5(5), MINUTES_15(15), MINUTES_30(30), HOUR_1(60), HOURS_4(240), END_OF_DAY(-1);

    private final int minutes;

    OrderExpiry(int minutes) { this.minutes = minutes; }

    /** The time, in milliseconds since the epoch, at which an order placed now expires. */
    public long toLong() {
      Calendar cal = Calendar.getInstance();
      if (minutes < 0) {
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 0);
      }
      else cal.add(Calendar.MINUTE, minutes);
      return cal.getTimeInMillis();
    }

    @Override
    public String toString() {
      return minutes < 0 ? "End of Day" : minutes < 60 ? minutes + " Minutes"
          : minutes == 60 ? "1 Hour" : minutes / 60 + " Hours";
    }
  }

  public enum OrderStatus {
    NEW("New"), PENDING_NEW("Pending New"), PRE_SUBMITTED("Pre-Submitted"), SUBMITTED("Submitted"),
    RECEIVED("Received"), TRIGGERED("Triggered"), PARTIALLY_FILLED("Partially Filled"), FILLED("Filled"),
    PENDING_CANCEL("Pending Cancel"), CANCELED("Canceled"), PENDING_REPLACE("Pending Replace"),
    CANCEL_FAILED("Cancel Failed"), MODIFY_FAILED("Modify Failed"), REJECTED("Rejected"), EXPIRED("Expired"),
    SUSPENDED("Suspended"), STOPPED("Stopped"), CALCULATED("Calculated"), BUSTED("Busted"),
    COMPLETE("Complete");

    private final String text;

    OrderStatus(String text) { this.text = text; }

    @Override
    public String toString() { return text; }
  }

  /** Which orders a listing keeps, by their status. */
  public enum OrderStatusFilter {
    ALL, WORKING, FILLED, CANCELED;

    public boolean matches(MWOrder order) {
      switch (this) {
        case WORKING: return order.isActive();
        case FILLED: return order.isFilled();
        case CANCELED: return order.getStatus() == OrderStatus.CANCELED;
        default: return true;
      }
    }
  }

  public enum OrderType {
    MKT("Market"), LMT("Limit"), STP("Stop"), STPLMT("Stop Limit"), MIT("MIT"), LIT("LIT"),
    TRAIL("Trailing Stop"), MOC("Market on Close");

    private final String text;

    OrderType(String text) { this.text = text; }

    /** Limit and limit-if-touched orders carry a limit price. */
    public boolean isLimit() { return this == LMT || this == LIT; }

    /** Stop, stop-limit and market-if-touched orders carry a trigger (stop) price. */
    public boolean isStop() { return this == STP || this == STPLMT || this == MIT; }

    public boolean isTrail() { return this == TRAIL; }

    @Override
    public String toString() { return text; }
  }

  public enum PageType { CHART, ACCOUNT, NEWS, OPTIMIZE, OPTION, SCAN }

  /** How the boxes of a point and figure chart are drawn. */
  public enum PFDisplay {
    X_O, BOXES;

    @Override
    public String toString() { return this == X_O ? "X/O" : "Boxes"; }
  }

  public enum QuoteBoardColorMode { LAST_PRICE, DELTA }

  public enum RatioComponent { NONE, PRICE, VOLUME }

  /** How the size of a strategy's position is set. */
  public enum RiskType {
    NONE, AMOUNT, PERCENT;

    @Override
    public String toString() { return title(name()); }
  }

  public enum RollAdjustMethod { NONE, LAST_CLOSE }

  /** When a continuous futures contract rolls to the next expiry. */
  public enum RollMethod {
    NONE, VOLUME, EXP_DATE, BEFORE_DOM, BEFORE_DOW, BEFORE_SOM, BEFORE_EOM, BEFORE_BD_SOM, BEFORE_LAST_BD,
    AFTER_SOM, DOM_BEFORE_SOM, DOW_BEFORE_SOM
  }

  public enum RollWeekOfMonth { FIRST, SECOND, THIRD, FOURTH, LAST }

  public enum RuleType { GT, GTE, LT, LTE, EQUALS, BETWEEN }

  /** The data and trading services the platform connects to. */
  public enum ServiceType {
    IB("IB", "Interactive Brokers", true), CQG("CQG", "CQG", false), OEC("OEC", "OEC", false),
    RITHMIC("RITHMIC", "Rithmic", false), MES_CAPITAL("MES", "MES Capital", false),
    FXCM("FXCM", "FXCM", true), FOREX("FOREX", "Forex.com", true), OANDA("OANDA", "OANDA", true),
    OANDAV20("OANDA20", "OANDA v20", true), IG("IG", "IG", true), IQFEED("IQFEED", "IQFeed", true),
    BARCHART("BARCHART", "Barchart", true), ESIGNAL("ESIGNAL", "eSignal", true),
    TRADE_STATION("TS", "TradeStation", true), TDA("TDA", "TD Ameritrade", true),
    TDA2("TDA2", "TD Ameritrade", true), TRADEKING("TK", "TradeKing", true), TRADIER("TRADIER", "Tradier", true),
    BRIVATO("BRIVATO", "Brivato", true), GOOGLE("GOOGLE", "Google", true), METASTOCK("MS", "MetaStock", true),
    MONEYNET("MONEYNET", "MoneyNet", true), DITTO_TRADE("DITTO", "DittoTrade", true),
    MEINTRADE("MEINTRADE", "MeinTrade", true), COINBASE("COINBASE", "Coinbase", true);

    private final String code;
    private final String text;
    private final boolean symbolUnique;

    ServiceType(String code, String text, boolean symbolUnique) {
      this.code = code;
      this.text = text;
      this.symbolUnique = symbolUnique;
    }

    /** The short code that ends an instrument key of this service. */
    public String getName() { return code; }

    /** True when a symbol alone names an instrument, without its exchange. */
    public boolean isSymbolUnique() { return symbolUnique; }

    public boolean isIB() { return this == IB; }

    public boolean isCQG() { return this == CQG; }

    public boolean isOEC() { return this == OEC; }

    public boolean isFXCM() { return this == FXCM; }

    /** MES Capital connects through the Rithmic API. */
    public boolean isRithmic() { return this == RITHMIC || this == MES_CAPITAL; }

    /** True when instruments of one service can be used by the other (the same back end). */
    public boolean isCompatible(ServiceType other) {
      if (other == null) return false;
      if (this == other || (isRithmic() && other.isRithmic())) return true;
      return pair(this, other, OANDA, OANDAV20) || pair(this, other, TDA, TDA2);
    }

    private static boolean pair(ServiceType a, ServiceType b, ServiceType x, ServiceType y) {
      return (a == x && b == y) || (a == y && b == x);
    }

    @Override
    public String toString() { return text; }
  }

  public enum Size { TINY, SMALL, MEDIUM, LARGE }

  /** The speed of the ticker tape and of replay. */
  public enum Speed { VERY_SLOW, SLOW, MEDIUM, FAST, VERY_FAST }

  /** How a strategy report groups trades in time. */
  public enum StrategyPeriod {
    HALF_HOUR, HOUR, DAY, DAY_OF_WEEK, WEEK, MONTH;

    @Override
    public String toString() { return title(name()); }
  }

  public enum StrategyDirection {
    BOTH, LONG, SHORT;

    @Override
    public String toString() { return title(name()); }
  }

  /** The market indices whose symbols differ from service to service. */
  public enum Symbol { SP500, DJIA, DJT, NASDAQ_100, NASDAQ_COMP, FTSE }

  public enum TableCellType {
    TEXT, POS_NEG, ARROW, METER, METER_ARROW;

    @Override
    public String toString() { return title(name()); }
  }

  public enum TemplateTitle { NAME_ONLY, NAME_AND_LABELS, LABELS_ONLY }

  /** Time in force. */
  public enum TIF {
    DAY("Day"), DAY_PLUS("Day+"), GTC("GTC"), GTD("GTD"), GTD_PLUS("GTD+"), IOC("IOC"), FOK("FOK"),
    ATO("At Open"), ATC("At Close");

    private final String text;

    TIF(String text) { this.text = text; }

    @Override
    public String toString() { return text; }
  }

  public enum TimeMethod { TRADING, CALENDAR }

  /** The chart's drawing tools that settings and toolbars name. */
  public enum Tool {
    SELECT_TOOL, DRAG_TOOL, ZOOM_TOOL, RULER_TOOL, LINE_TOOL, CHANNEL_TOOL, FORK_TOOL, TEXT_TOOL;

    /** In limited mode only the tools that select, move and zoom are allowed. */
    public boolean isAllowed() {
      return !DataFeatures.isLimitedMode() || this == SELECT_TOOL || this == DRAG_TOOL || this == ZOOM_TOOL;
    }

    /** Returns the tool with the given name, or null when there is none. */
    public static Tool find(String name) {
      for (Tool t : values()) {
        if (t.name().equalsIgnoreCase(name)) return t;
      }
      return null;
    }
  }

  public enum ToolBar { TOP, TOP2, LEFT, RIGHT, BOTTOM }

  /** Widgets of a trade panel; entry buttons follow their group's entry-enabled flag. */
  public enum TPWidget {
    BUY_MARKET(true), SELL_MARKET(true), BUY_LIMIT(true), SELL_LIMIT(true), QUANTITY_CHOOSER(false),
    QUANTITY_SELECTOR(false), TIF_CHOOSER(false), EXIT_STRATEGY(false);

    private final boolean entryButton;

    TPWidget(boolean entryButton) { this.entryButton = entryButton; }

    public boolean isEntryButton() { return entryButton; }
  }

  public enum TradeHistoryDisplay { NONE, ENTRY_EXIT, ALL }

  /** How the prices of time and sales are shown: in full, or their last 2 to 6 digits. */
  public enum TSPriceFormat {
    FULL, LAST2, LAST3, LAST4, LAST5, LAST6;

    @Override
    public String toString() { return this == FULL ? "Full" : "Last " + name().substring(4) + " Digits"; }
  }

  public enum TSTimeFormat {
    FULL("Full"), HH_MM("HH:mm"), HH_MM_SS("HH:mm:ss"), HH_MM_SS_ZZZ("HH:mm:ss.SSS"), MM("mm"),
    MM_SS("mm:ss"), MM_SS_ZZZ("mm:ss.SSS"), SS("ss"), SS_ZZZ("ss.SSS");

    private final String text;

    TSTimeFormat(String text) { this.text = text; }

    @Override
    public String toString() { return text; }
  }

  public enum VAMethod { STANDARD, TPO }

  /** The bar sizes at which a drawing or study is shown. */
  public enum Visibility { ALL, EQUALS, GT, GTE, LT, LTE, RANGE }

  public enum WatchListType { TABLE, QUOTE_BOARD, BUY_SELL }

  public enum WatermarkDisplay { NONE, SYMBOL, ALL }

  public enum WaveDegree { MINUTE, MINOR, INTERMEDIATE, PRIMARY, CYCLE }

  public enum WaveLabelLocation { ABOVE_BELOW, CENTER }

  public enum WheelAction { TIME_SHIFT, BAR_WIDTH, VERTICAL_SPACE }

  public enum WindowTheme {
    DARK, LIGHT;

    @Override
    public String toString() { return title(name()); }
  }
}
