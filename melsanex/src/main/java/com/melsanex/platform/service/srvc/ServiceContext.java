/*
 * Default description of a service type, and base for services that override what differs. The
 * login form's fields follow usesApiKey and whether the list getters for servers, systems and
 * connection types return anything. Most per-instrument checks fall back to one service-wide
 * switch, and several instrument and column getters fall back to one main getter. Overriding that
 * one getter or switch therefore changes all that depend on it. Text lookups share one lazily
 * loaded resource bundle.
 */
package com.melsanex.platform.service.srvc;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.Exchange;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.TableColumnInfo;
import app.trading.Instrument2;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * What a service type offers: its name and login form, the instruments and order types it
 * supports, and the columns its tables show. A service overrides what differs from these
 * defaults, which describe a username/password broker with market data, orders and positions.
 */
public class ServiceContext
{
  /**
   * Static, so one bundle serves every context. It is loaded on first use by getResourceString.
   */
  private static ResourceBundle resources;

  private final ServiceType serviceType;
  private final String serviceName;
  private final String shortName;
  private final String descriptionKey;
  private final String linkUrl;
  private final String linkLabel;
  private final boolean usesApiKey;

  public ServiceContext(ServiceType type)
  {
    // Display name from toString, short name from getName, the generic login description key, no
    // links, and a username and password login.
    this(type, type.toString(), type.getName(), "MSG_LOGIN_DESC", null, null, false);
  }

  public ServiceContext(ServiceType type, String serviceName, String shortName, String descriptionKey, String linkUrl, String linkLabel, boolean usesApiKey)
  {
    this.serviceType = type;
    this.serviceName = serviceName;
    this.shortName = shortName;
    this.descriptionKey = descriptionKey;
    this.linkUrl = linkUrl;
    this.linkLabel = linkLabel;
    this.usesApiKey = usesApiKey;
  }

  public ServiceType getServiceType() { return serviceType; }
  public String getServiceName() { return serviceName; }
  public String getName() { return serviceName; }
  public String getShortName() { return shortName; }
  public String getDescriptionKey() { return descriptionKey; }
  /**
   * Both account getters resolve the same key, so they show the same text unless overridden.
   */
  public String getAccountName() { return getResourceString("LBL_ACCOUNT"); }
  public String getAccountLabel() { return getResourceString("LBL_ACCOUNT"); }

  /** The text of a key from ServiceContext.properties; the key itself when it has none. */
  public String getResourceString(String key)
  {
    try
    {
      // The bundle is named after the class's full name. Once a lookup succeeds it is cached. If
      // getBundle throws MissingResourceException, resources stays null, each later call tries
      // again, and the key itself comes back as the text.
      if (resources == null) resources = ResourceBundle.getBundle(ServiceContext.class.getName());
      return resources.getString(key);
    }
    catch (MissingResourceException e) { return key; }
  }

  /** An instrument of this service; root is the underlying it belongs to. */
  protected Instrument2 buildInstrument(String symbol, String root, String description, String currency, String exchange, InstrumentType type, double tickSize, double pointSize)
  {
    // Instrument2 takes the tick size at construction; the underlying and point size are set
    // afterwards.
    Instrument2 i = new Instrument2(type, symbol, description, currency, exchange, tickSize);
    i.setUnderlying(root);
    i.setPointSize(pointSize);
    return i;
  }

  // The login form. A service with an API key shows key and secret, otherwise username and
  // password.
  public boolean usesApiKey() { return usesApiKey; }
  public boolean isApiKeyRequired() { return usesApiKey; }
  public boolean usesApiSecret() { return usesApiKey; }
  public boolean usesUsername() { return !usesApiKey; }
  public boolean usesPassword() { return !usesApiKey; }
  /**
   * These three follow from whether their list getters return anything. A subclass that fills
   * getServers, getSystems or getConnectionTypes turns the matching field on without overriding
   * these.
   */
  public boolean usesServer() { return !getServers().isEmpty(); }
  public boolean usesSystem() { return !getSystems().isEmpty(); }
  public boolean usesConnectionType() { return !getConnectionTypes().isEmpty(); }
  /**
   * The label getters return resource keys, not text, unlike getAccountName, which resolves its
   * key through getResourceString.
   */
  public String getUsernameLabel() { return "LBL_USERNAME"; }
  public String getPasswordLabel() { return "LBL_PASSWORD"; }
  public String getApiKeyLabel() { return "LBL_API_KEY"; }
  public String getApiSecretLabel() { return "LBL_API_SECRET"; }
  public String getServerLabel() { return "LBL_SERVER"; }
  public String getSystemLabel() { return "LBL_SYSTEM"; }
  public String getLocationLabel() { return "LBL_LOCATION"; }
  public String getConnectionTypeLabel() { return "LBL_CONNECTION_TYPE"; }
  /** Choice items of the server combo. */
  public List getServers() { return new ArrayList(); }
  /**
   * Empty by default, which keeps usesSystem false; the default system and location are null, so
   * nothing is preselected.
   */
  public List getSystems() { return new ArrayList(); }
  public String getDefaultSystem() { return null; }
  public List getLocations(String system) { return new ArrayList(); }
  public String getDefaultLocation() { return null; }
  /** Choice items of the connection type combo. */
  public List getConnectionTypes() { return new ArrayList(); }
  public String getLinkUrl() { return linkUrl; }
  public String getLinkLabel() { return linkLabel; }
  public String getSecondaryLinkUrl() { return null; }
  public String getSecondaryLinkLabel() { return null; }
  public String getNotice() { return null; }
  public boolean hasLoginNotice() { return false; }
  /**
   * A login is required by default, and the environments and account modes are empty, so no choice
   * is offered.
   */
  public boolean requiresLogin() { return true; }
  public boolean supportsEnvironmentSelection() { return false; }
  public List getEnvironments() { return new ArrayList(); }
  public List getAccountModes() { return new ArrayList(); }

  // Instruments
  public InstrumentType[] getInstrumentTypes() { return new InstrumentType[] { InstrumentType.FUTURE }; }
  public String[] getDefaultSymbols() { return new String[0]; }
  public List getInstruments() { return new ArrayList(); }
  /**
   * The default, all, standard and additional lists all come from getInstruments in the end, so
   * overriding getInstruments alone fills every one of them.
   */
  public List getDefaultInstruments() { return getInstruments(); }
  public List getAllInstruments() { return getInstruments(); }
  /** The instruments offered first: the defaults. */
  public List getStandardInstruments() { return getDefaultInstruments(); }
  /** The instruments the service lists besides its defaults. */
  public List getAdditionalInstruments() { return getInstruments(); }

  /** A stock of this service, priced in cents. */
  protected Instrument2 createInstrument(String symbol, String description, String currency, String exchange)
  {
    // A stock is its own underlying, so the symbol is passed as the root as well.
    return buildInstrument(symbol, symbol, description, currency, exchange, InstrumentType.STOCK, 0.01, 1.0);
  }

  /** Widely held stocks listed on the New York Stock Exchange, as instruments on the exchange given. */
  protected List getNyseStocks(String exchange)
  {
    // Symbols and descriptions alternate in the argument list, which stocks reads two at a time.
    return stocks(exchange, "IBM", "International Business Machines", "KO", "Coca-Cola Company", "JPM", "JPMorgan Chase & Co.",
        "XOM", "Exxon Mobil Corporation", "JNJ", "Johnson & Johnson", "WMT", "Walmart Inc.", "PG", "Procter & Gamble Company",
        "DIS", "Walt Disney Company", "BA", "Boeing Company", "GE", "General Electric Company");
  }

  /** Widely held stocks listed on NASDAQ, as instruments on the exchange given. */
  protected List getNasdaqStocks(String exchange)
  {
    return stocks(exchange, "AAPL", "Apple Inc.", "MSFT", "Microsoft Corporation", "AMZN", "Amazon.com Inc.",
        "GOOGL", "Alphabet Inc. Class A", "META", "Meta Platforms Inc.", "NVDA", "NVIDIA Corporation", "INTC", "Intel Corporation",
        "CSCO", "Cisco Systems Inc.", "NFLX", "Netflix Inc.", "TSLA", "Tesla Inc.");
  }

  /** US dollar stocks from symbol and description pairs. */
  private List stocks(String exchange, String... pairs)
  {
    List list = new ArrayList();
    // The condition i + 1 < length takes whole pairs only: five strings give two instruments, and
    // the fifth, having no description, is skipped.
    for (int i = 0; i + 1 < pairs.length; i += 2) list.add(createInstrument(pairs[i], pairs[i + 1], "USD", exchange));
    return list;
  }
  /**
   * Every known exchange by default; a subclass narrows the list.
   */
  public List getExchanges() { return Exchange.getAll(); }
  /**
   * No watch lists by default; supportsWatchLists is false to match.
   */
  public List getWatchLists() { return new ArrayList(); }
  public boolean supportsWatchLists() { return false; }
  public boolean supportsSearch() { return true; }
  public boolean supportsSnapshots() { return false; }
  /**
   * True only when getInstrumentTypes includes OPTION. The cast passes the array as the list of
   * candidates.
   */
  public boolean supportsOptionChains() { return CommonUtil.isOneOf(InstrumentType.OPTION, (Object[])getInstrumentTypes()); }
  /**
   * Only a null instrument fails; the symbol itself is not checked.
   */
  public boolean isSymbolValid(MWInstrument instr) { return instr != null; }
  /**
   * These ignore their argument by default and follow the service-wide switches, so overriding
   * supportsOrders, supportsSearch, supportsLiveQuotes or supportsMarketData changes them as well.
   */
  public boolean isTradable(MWInstrument instr) { return supportsOrders(); }
  public boolean isSearchable(MWInstrument instr) { return supportsSearch(); }
  public boolean isLive(MWInstrument instr) { return supportsLiveQuotes(instr); }
  public boolean isTickable(MWInstrument instr) { return supportsLiveQuotes(instr); }
  public boolean canSubscribe(List instrs) { return supportsMarketData(); }

  // Market data
  public boolean supportsMarketData() { return true; }
  public boolean supportsStreaming() { return true; }
  /**
   * Live quotes, depth, isLive, isTickable and canSubscribe all trace back to supportsMarketData,
   * so turning it off disables them together.
   */
  public boolean supportsLiveQuotes(MWInstrument instr) { return supportsMarketData(); }
  public boolean supportsDepth(MWInstrument instr) { return supportsMarketData(); }
  public boolean supportsExtendedHours(MWInstrument instr) { return false; }
  public boolean supportsHistory() { return true; }
  /**
   * Per-instrument history follows the service-wide supportsHistory unless overridden.
   */
  public boolean supportsHistoricalData(MWInstrument instr) { return supportsHistory(); }
  /**
   * A two-element array holding the lower and then the upper bound; a new array on each call.
   */
  public int[] getIntervalLimits(MWInstrument instr) { return new int[] { 1, 1440 }; }
  public boolean supportsGreeks() { return false; }
  public boolean supportsTheoretical() { return false; }

  // Trading
  public boolean supportsOrders() { return true; }
  public boolean supportsPositions() { return true; }
  public boolean supportsAccountBalance() { return true; }
  public boolean supportsTradeHistory() { return true; }
  public boolean supportsMultipleAccounts() { return true; }
  public boolean supportsAutoTrading() { return true; }
  public boolean supportsHedging() { return false; }
  public boolean supportsPartialFills() { return true; }
  public boolean supportsOcoOrders() { return true; }
  public boolean supportsBracketOrders() { return true; }
  public boolean supportsOrderModification() { return true; }
  /** True when orders of the instrument may show less than their whole quantity. */
  public boolean supportsMaxShowQty(MWInstrument instr) { return false; }
  /** True when the service moves the children of a bracket itself when the parent fills away from its price. */
  public boolean isAutoAdjust() { return false; }
  /**
   * No forced refresh of orders or positions by default.
   */
  public boolean needsOrderRefresh() { return false; }
  public boolean needsPositionRefresh() { return false; }
  public Enums.OrderType[] getSupportedOrderTypes(MWInstrument instr)
  {
    // A new array on each call, so a caller may change it. The instrument is ignored by default,
    // so every instrument gets the same four types.
    return new Enums.OrderType[] { Enums.OrderType.MKT, Enums.OrderType.LMT, Enums.OrderType.STP, Enums.OrderType.STPLMT };
  }
  public Enums.TIF[] getSupportedTimeInForce(MWInstrument instr, Enums.OrderType type)
  {
    // The instrument and order type are ignored by default, so every order type gets day and
    // good-till-cancelled.
    return new Enums.TIF[] { Enums.TIF.DAY, Enums.TIF.GTC };
  }

  // Table columns
  public TableColumnInfo[] getOrderColumns() { return Columns.Order.TS; }
  public TableColumnInfo[] getPositionColumns() { return Columns.Position.TS; }
  public TableColumnInfo[] getAccountColumns() { return Columns.Account.TS3; }
  public TableColumnInfo[] getTradeHistoryColumns() { return Columns.TradeHistory.TS; }
  /**
   * The instrument and table columns reuse getQuoteColumns, so overriding that one changes all
   * three.
   */
  public TableColumnInfo[] getInstrumentColumns() { return getQuoteColumns(); }
  public TableColumnInfo[] getTableColumns() { return getQuoteColumns(); }
  public TableColumnInfo[] getQuoteColumns()
  {
    return new TableColumnInfo[] { Columns.Instrument.SYMBOL, Columns.Ticker.LAST_PRICE, Columns.Ticker.BID_PRICE, Columns.Ticker.ASK_PRICE, Columns.Ticker.VOLUME };
  }
  public TableColumnInfo[] getTickColumns()
  {
    return new TableColumnInfo[] { Columns.Tick.TIME, Columns.Tick.PRICE, Columns.Tick.SIZE };
  }
  /**
   * Empty by default, so no option chain columns are shown; the default call and put columns
   * follow these two getters.
   */
  public TableColumnInfo[] getCallColumns() { return new TableColumnInfo[0]; }
  public TableColumnInfo[] getDefaultCallColumns() { return getCallColumns(); }
  public TableColumnInfo[] getPutColumns() { return new TableColumnInfo[0]; }
  public TableColumnInfo[] getDefaultPutColumns() { return getPutColumns(); }

  @Override
  public String toString() { return serviceName; }
}
