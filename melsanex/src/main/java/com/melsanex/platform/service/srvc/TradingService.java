/*
 * Base of a broker or data connection that keeps its accounts, quote and depth ticker sets, depth
 * books and ignored order ids in synchronized collections, since refreshes run on threads of their
 * own. connect stores the login and calls start, which a subclass overrides to open its sessions.
 * Subscription changes pass from subscribe and unsubscribe to updateSubscriptions and then
 * updateTickers, each a subclass hook. Feed data enters through processTick and quoteUpdated or
 * through published MarketUpdates and SyncActions, and ends on the instrument's LiveTicker.
 */
package com.melsanex.platform.service.srvc;

import actions.SyncAction;
import app.trading.Instrument2;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.MWException;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.OptionInfo;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.service.DataRequest;
import com.melsanex.platform.service.MarketDepth;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.QuoteUpdate;
import com.melsanex.platform.service.Request;
import com.melsanex.platform.service.TickType;
import com.melsanex.platform.service.TickUpdate;
import bars.Tick2;
import com.melsanex.platform.service.srvc.market_data.MarketUpdate;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A broker or data connection: its accounts, the tickers it streams quotes and depth for, and
 * the refresh of orders, positions and accounts. Subclasses talk to the service; the updates
 * they publish as SyncActions and MarketUpdates are applied here.
 */
public abstract class TradingService extends ServiceConnection
{
  /**
   * Volatile because other threads read it while the connecting thread changes it; nothing in this
   * class sets it true, while disconnect and the host view clear it.
   */
  protected volatile boolean connected = false;
  protected volatile boolean disconnecting = false;
  /**
   * Public flags a load can raise while it runs; reset clears all five at once.
   */
  public volatile boolean loadingAccounts = false;
  public volatile boolean loadingBalances = false;
  public volatile boolean loadingOrders = false;
  public volatile boolean loadingPositions = false;
  public volatile boolean loadingTrades = false;

  /**
   * Keyed by account id in insertion order; adding an account whose id is already present replaces
   * it and keeps its original position.
   */
  private final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<>());
  /**
   * A set, so a ticker counts once, and linked, so snapshots keep subscription order; iterating it
   * must hold the set's lock, as getLiveTickers does.
   */
  private final Set<LiveTicker> quoteTickers = Collections.synchronizedSet(new LinkedHashSet<>());
  private final Set<LiveTicker> depthTickers = Collections.synchronizedSet(new LinkedHashSet<>());
  private final Set<String> ignoredOrderIds = Collections.synchronizedSet(new HashSet<>());
  /**
   * Books the service builds itself, keyed by ticker; a ticker missing here has no book of the
   * service's own.
   */
  private final Map<LiveTicker, MarketDepth> depthBooks = Collections.synchronizedMap(new LinkedHashMap<>());
  /** The login of the current session, kept so that it can log in again. */
  protected volatile Request loginRequest;
  /**
   * Milliseconds added to the local clock; positive when the service's clock runs ahead, and zero
   * until setTimeOffset is called.
   */
  private long timeOffset = 0;

  public TradingService(ServiceContext context)
  {
    super(context);
  }

  @Override
  public boolean isConnected() { return connected; }
  public boolean isDisconnecting() { return disconnecting; }
  public ServiceType getSource() { return getServiceType(); }
  public ServiceType getSourceType() { return getServiceType(); }
  public String getServiceId() { return getConnectionID().getId(); }
  public com.melsanex.platform.databean.ConnectionID getConnection() { return getConnectionID(); }

  /**
   * Connects with start(request, false); start with isLogin set only checks the credentials.
   */
  @Override
  public boolean connect(Request request, boolean keepCredentials) throws MWException
  {
    // Stored before start runs, so getUsername and getPassword answer for this login even while
    // start is still running or after it throws.
    loginRequest = request;
    return start(request, false);
  }

  /** The user name and password of the session's login; null before the first. */
  public String getUsername() { return loginRequest == null ? null : loginRequest.getUsername(); }
  public String getPassword() { return loginRequest == null ? null : loginRequest.getPassword(); }

  /** Brings the sessions of the service back to their state before the login. */
  public void resetSession() { disconnect(); }

  /** True while the platform runs without its services, when no feeds are subscribed. */
  public boolean isOffline() { return AppServices.isOfflineMode(); }

  /** Opens the sessions of the service; the subclass of a service that logs in this way overrides it. */
  public boolean start(Request request, boolean isLogin) throws MWException
  {
    // The default only fails, so a service that connects through connect must override start, or
    // every login throws E_CONNECTION_FAILED with the service's name.
    throw new MWException(com.melsanex.platform.common.ErrorCode.E_CONNECTION_FAILED, getContext().getServiceName());
  }

  /**
   * Only clears the connected flag here; resetSession calls this, so an override decides what a
   * reset closes.
   */
  @Override
  protected void disconnect()
  {
    connected = false;
  }

  /** The service's clock: the local time corrected by the offset the service reported. */
  public long getCurrentTime() { return System.currentTimeMillis() + timeOffset; }
  /**
   * A service clock 1500 ms ahead of the local one is set as 1500, and getCurrentTime then returns
   * local time plus 1500.
   */
  public void setTimeOffset(long offset) { this.timeOffset = offset; }
  public long currentTime() { return getCurrentTime(); }

  // Connection events, passed on to the service listeners.
  protected void fireConnected() { AppServices.fireConnected(this); }
  /**
   * Goes through fireConnected, so a subclass that overrides fireConnected changes this too.
   */
  protected void notifyConnected() { fireConnected(); }
  protected void notifyDisconnected() { AppServices.fireDisconnected(this, null); }

  // Accounts
  public void addAccount(Account account) { accounts.put(account.getAccountID(), account); }
  public void clearAccounts() { accounts.clear(); }
  /**
   * Copies under the map's lock, since iterating a synchronized map without it can throw
   * ConcurrentModificationException while another thread adds an account.
   */
  public List getAccounts() { synchronized (accounts) { return new ArrayList(accounts.values()); } }
  public List getAccountIds() { synchronized (accounts) { return new ArrayList(accounts.keySet()); } }
  /**
   * Returns null for a null id even if an account was stored under a null id; unknown ids also
   * give null.
   */
  public Account getAccount(String id) { return id == null ? null : accounts.get(id); }
  public Account findAccount(String id) { return getAccount(id); }
  public void fireAccountsChanged() { AppServices.fireAccountsChanged(); }
  /**
   * The account is stored first, so listeners told of the change already see the new or replaced
   * account.
   */
  public void accountUpdated(Account account) { addAccount(account); fireAccountsChanged(); }

  /** Order ids the service reports but the platform leaves out of its order list. */
  public Set getIgnoredOrderIds() { return ignoredOrderIds; }

  // Refresh of the trading data; refresh() reloads all three.
  @Override
  public void refresh() throws MWException
  {
    // Runs the three hooks in this order on the calling thread; an unchecked exception from one
    // skips the ones after it.
    refreshAccountData();
    refreshPositionData();
    refreshOrderData();
  }

  /**
   * Empty defaults, so for a service that overrides none of them refresh and the refresh threads
   * do nothing.
   */
  public void refreshAccountData() {}
  public void refreshPositionData() {}
  public void refreshOrderData() {}

  /** Drops the service's open orders before they are loaded again, so none is left stale. */
  protected void prepareRefresh() { OrderDirectory.clearOrders(this); }

  /** Loads the orders of every account again. */
  public void resetAccountOrders() { refreshOrderData(); }

  /**
   * Returns at once; the reload runs on a new thread after delay milliseconds, an interrupt during
   * that wait cancels it, and a delay of zero or less reloads right away.
   */
  @Override
  public void requestOrders(int delay)
  {
    CommonUtil.startThread("Order Refresh", () ->
    {
      try { if (delay > 0) Thread.sleep(delay); } catch (InterruptedException e) { return; }
      refreshOrderData();
    });
  }

  /**
   * Also returns at once, reloading positions on a new thread with no delay.
   */
  @Override
  public void requestPositions()
  {
    CommonUtil.startThread("Position Refresh", () -> refreshPositionData());
  }

  /** Drops what the service loaded, so the next refresh starts clean. */
  public void reset()
  {
    // Ticker subscriptions, depth books and the connection flag stay as they are; only loaded
    // account data, ignored order ids and the loading flags go.
    clearAccounts();
    ignoredOrderIds.clear();
    loadingAccounts = loadingBalances = loadingOrders = loadingPositions = loadingTrades = false;
  }

  // Orders, sent to the service by the subclass.
  public abstract void placeOrder(com.melsanex.platform.databean.MWOrder order) throws MWException;
  public abstract void modifyOrder(com.melsanex.platform.databean.MWOrder order) throws MWException;
  public abstract void cancelOrder(com.melsanex.platform.databean.MWOrder order);

  /** Sends orders that cancel one another when one fills; sent one by one unless overridden. */
  public void placeOcaOrders(List orders) throws MWException
  {
    // Each element is cast to MWOrder, so an element of another type throws ClassCastException
    // after the orders before it were sent; an MWException from one order stops the rest.
    for (Object o : orders) placeOrder((com.melsanex.platform.databean.MWOrder)o);
  }

  public void cancelOrders(List orders)
  {
    for (Object o : orders) cancelOrder((com.melsanex.platform.databean.MWOrder)o);
  }

  // Ticker subscriptions
  public List getLiveTickers() { synchronized (quoteTickers) { return new ArrayList(quoteTickers); } }
  /** Counts the ticker among those the service streams quotes for. */
  public void addLiveTicker(LiveTicker ticker) { quoteTickers.add(ticker); }
  public List getTickers() { return getLiveTickers(); }
  public boolean isQuoteRequested(LiveTicker ticker) { return quoteTickers.contains(ticker); }
  public boolean isDepthRequested(LiveTicker ticker) { return depthTickers.contains(ticker); }
  public boolean isWatched(LiveTicker ticker) { return isQuoteRequested(ticker) || isDepthRequested(ticker); }

  /** Streams quotes, and depth when asked, for the ticker. */
  public void subscribe(LiveTicker ticker, boolean depth)
  {
    // Only tickers newly added to a set are passed on, so subscribing a ticker already watched
    // makes no updateSubscriptions call.
    List added = new ArrayList(), depthAdded = new ArrayList();
    if (quoteTickers.add(ticker)) added.add(ticker);
    // A ticker already quoted and subscribed again with depth true passes only depthAdded.
    if (depth && depthTickers.add(ticker)) depthAdded.add(ticker);
    if (!added.isEmpty() || !depthAdded.isEmpty())
      updateSubscriptions(added, new ArrayList(), depthAdded, new ArrayList(), new ArrayList(), new ArrayList());
  }

  /** Stops the depth of the ticker, and its quotes too unless depthOnly. */
  public void unsubscribe(LiveTicker ticker, boolean depthOnly)
  {
    List removed = new ArrayList(), depthRemoved = new ArrayList();
    // Depth is dropped even when depthOnly; a ticker in neither set leads to no
    // updateSubscriptions call.
    if (depthTickers.remove(ticker)) depthRemoved.add(ticker);
    if (!depthOnly && quoteTickers.remove(ticker)) removed.add(ticker);
    if (!removed.isEmpty() || !depthRemoved.isEmpty())
      updateSubscriptions(new ArrayList(), removed, new ArrayList(), depthRemoved, new ArrayList(), new ArrayList());
  }

  /** Stops every subscription of the instrument with the key. */
  public void removeSubscription(String key)
  {
    // Iterates a snapshot because unsubscribe removes from quoteTickers during the loop;
    // unsubscribe with false also drops the ticker's depth.
    for (LiveTicker t : (List<LiveTicker>)getLiveTickers())
      if (CommonUtil.isEqual(key, t.getKey())) unsubscribe(t, false);
    // Copies the set under its lock, and the removes inside unsubscribe take that lock again,
    // which Java's reentrant monitors allow.
    synchronized (depthTickers)
    {
      for (LiveTicker t : new ArrayList<>(depthTickers))
        if (CommonUtil.isEqual(key, t.getKey())) unsubscribe(t, true);
    }
  }

  /**
   * Tells the service which tickers were added and removed, for quotes, depth and the extra data
   * (options) some services stream. This default hands the tickers in use to updateTickers.
   */
  protected void updateSubscriptions(List added, List removed, List depthAdded, List depthRemoved, List extraAdded, List extraRemoved)
  {
    // Passes the added tickers as pending and the whole current quote list as live; a removal
    // reaches updateTickers only by its absence from that list, and the depth list holds only
    // newly added depth tickers.
    updateTickers(new ArrayList(), added, depthAdded, getLiveTickers(), new ArrayList(), new ArrayList());
  }

  /** Subscribes the tickers in use: filtered, pending, with depth, live, for history and with orders. */
  protected void updateTickers(List filter, List pending, List depth, List live, List history, List orders) {}

  /** Subscribes again the quotes and depth of the tickers in use, after a reconnect. */
  protected void reconnectFeeds()
  {
    // Replays every quote ticker as added, with depth for those in depthTickers, so the subclass
    // subscribes all of them again; the sets themselves stay unchanged.
    List quotes = getLiveTickers(), depth = new ArrayList();
    for (Object t : quotes) if (isDepthRequested((LiveTicker)t)) depth.add(t);
    updateSubscriptions(quotes, new ArrayList(), depth, new ArrayList(), new ArrayList(), new ArrayList());
  }

  // Depth books, one per ticker whose depth the service keeps itself.

  /** The book the service keeps for the ticker; null when it keeps none. */
  public MarketDepth getMarketDepth(LiveTicker ticker) { return ticker == null ? null : depthBooks.get(ticker); }

  /** Keeps the book for the ticker and makes it the ticker's depth, telling its listeners. */
  public void setMarketDepth(LiveTicker ticker, MarketDepth depth)
  {
    // Stored before the listeners are told, so a listener calling getMarketDepth gets this book;
    // the ticker must not be null, as it is dereferenced next.
    depthBooks.put(ticker, depth);
    ticker.notifyBookUpdate(depth);
  }

  /** Tells the ticker's depth listeners that the book the service keeps for it changed. */
  protected void depthUpdated(LiveTicker ticker)
  {
    // Listeners hear only of books set through setMarketDepth; for any other ticker this does
    // nothing.
    MarketDepth depth = getMarketDepth(ticker);
    if (depth != null) ticker.notifyBookUpdate(depth);
  }

  /** The last price of the instrument's ticker; the given price when the ticker has no valid one. */
  protected float getLastPrice(MWInstrument instr, float price)
  {
    // Falls back to the given price when the instrument has no live ticker or the instrument
    // rejects the ticker's last price.
    LiveTicker ticker = LiveTicker.get(instr);
    return ticker != null && instr.isValueValid(ticker.getLastPrice()) ? ticker.getLastPrice() : price;
  }

  // Instruments and history. A service that offers them overrides these; the defaults find nothing.

  public MWInstrument lookupInstrument(String symbol, Enums.InstrumentType type, String currency, String exchange) { return MWInstrument.getStrict(symbol, getSource()); }
  /**
   * The default returns a new empty list, so findInstruments finds nothing unless a subclass
   * overrides this.
   */
  protected List searchInstruments(String symbol, String text, Enums.InstrumentType type, String currency, String exchange, boolean exactMatch) { return new ArrayList(); }
  /** The service's instruments whose symbol starts with the text, for the symbol search. */
  public List findInstruments(String text, Enums.InstrumentType type) { return searchInstruments(text, null, type, null, null, false); }
  /**
   * Both defaults return new empty lists rather than null, so callers can iterate the result
   * without a check.
   */
  public List getHistoricalData(DataRequest request, long start, long end) throws MWException { return new ArrayList(); }
  public List getTickData(DataRequest request, long start, long end) { return new ArrayList(); }
  /** The symbol the service gives the option; null for a service without options. */
  protected String optionSymbol(OptionInfo info) { return null; }

  // Calls of the service and dates in its formats.

  public void runWithThrottle(Throttle throttle, Runnable r)
  {
    // Runs the task on the calling thread after any wait the throttle imposes; a null throttle
    // runs it at once.
    if (throttle != null) throttle.check();
    r.run();
  }

  /**
   * Returns -1 for blank or unparseable input.
   */
  public long parseDate(String dstr, DateFormat df)
  {
    if (CommonUtil.isBlank(dstr)) return -1;
    try
    {
      // DateFormat holds mutable parse state, so callers sharing one instance are serialized on
      // it.
      synchronized (df) { return df.parse(dstr).getTime(); }
    }
    catch (Exception e)
    {
      // Any exception lands here, not only ParseException; the text and expected format are logged
      // with a stack dump of the calling path.
      CommonUtil.logger.warning("Service::parse() bad date/time format: " + dstr + " expected: " + df.toString());
      CommonUtil.dumpStack();
      return -1;
    }
  }

  public String formatDate(Long t, DateFormat df)
  {
    // Null in gives null out.
    if (t == null) return null;
    // Locks the same format object as parseDate, so parsing and formatting with one shared
    // instance never interleave.
    synchronized (df) { return df.format(new Date(t)); }
  }

  /**
   * This service as the host of its own updates. It reads the connection state directly, so a
   * subclass whose isConnected or disconnect asks the host does not call itself.
   */
  protected ServiceHost asHost()
  {
    return new ServiceHost()
    {
      // Asks the context rather than this service's getServiceType, so an override of that method
      // does not reach the host.
      public ServiceType getServiceType() { return getContext().getServiceType(); }
      public boolean isConnected() { return connected; }
      // Clears only the flag, without calling TradingService.disconnect or any override of it.
      public void disconnect() { connected = false; }
      // findContract builds a new Instrument2 on each call, so the host hands out no shared
      // instance.
      public Instrument2 findInstrument(String key) { return TradingService.this.findContract(key); }
      public void publish(MarketUpdate update) { TradingService.this.publish(update); }
      public void publish(SyncAction action) { TradingService.this.publish(action); }
    };
  }

  /**
   * Applies a feed event to its ticker: the quote and session figures it carries and, for a
   * trade, the last price and size, and the tick that the tick listeners are told of.
   */
  protected void processTick(TickUpdate t)
  {
    LiveTicker ticker = t.ticker;
    // A field at zero counts as not sent and leaves the ticker's value as it was.
    if (t.bidPrice != 0) ticker.update(TickType.BID_PRICE, t.bidPrice);
    if (t.bidSize != 0) ticker.update(TickType.BID_SIZE, t.bidSize);
    if (t.askPrice != 0) ticker.update(TickType.ASK_PRICE, t.askPrice);
    if (t.askSize != 0) ticker.update(TickType.ASK_SIZE, t.askSize);
    if (t.openPrice != 0) ticker.update(TickType.OPEN, t.openPrice);
    if (t.highPrice != 0) ticker.update(TickType.HIGH, t.highPrice);
    if (t.lowPrice != 0) ticker.update(TickType.LOW, t.lowPrice);
    if (t.closePrice != 0) ticker.update(TickType.CLOSE, t.closePrice);
    if (t.openInterest != 0) ticker.update(TickType.OPEN_INTEREST, t.openInterest);
    // Total volume wins when set: totalVolume 12000 with volume 300 sets VOLUME to 12000, and 0
    // with 300 sets it to 300.
    long volume = t.totalVolume != 0 ? t.totalVolume : t.volume;
    if (volume != 0) ticker.update(TickType.VOLUME, volume);
    // Without a last price the update stops here, with no last size, tick record or change update,
    // even when trade is set.
    if (t.lastPrice == 0) return;
    ticker.update(TickType.LAST_PRICE, t.lastPrice);
    if (t.lastSize != 0) ticker.update(TickType.LAST_SIZE, t.lastSize);
    if (t.trade)
    {
      // A trade without a time is stamped with the service clock, which includes the offset from
      // setTimeOffset.
      long time = t.time != 0 ? t.time : getCurrentTime();
      ticker.update(TickType.LAST_TIMESTAMP, time);
      // The trade size wins when set: lastSize 500 with tradeSize 100 records a tick of size 100.
      Tick2 tick = new Tick2(time, t.lastPrice, t.tradeSize != 0 ? t.tradeSize : t.lastSize, t.bidPrice, t.bidSize, t.askPrice, t.askSize);
      if (t.askTick != null) tick.setBuy(t.askTick);
      ticker.recordTick(tick);
    }
    // Runs for every update carrying a last price, whether a trade or not.
    ticker.updateChange();
  }

  /** A whole quote of a feed: the previous close and the day's volume count as the ticker's. */
  protected void quoteUpdated(QuoteUpdate q)
  {
    // Overwrites the update's own fields in place, so the caller's QuoteUpdate changes: prevClose
    // 101.5 replaces closePrice before processTick reads it.
    if (q.prevClose != 0) q.closePrice = q.prevClose;
    if (q.dayVolume != 0) q.volume = q.dayVolume;
    processTick(q);
  }

  // The updates the service publishes are applied to the tickers and trading data.
  public void publish(SyncAction action) { action.consume(this); }

  /**
   * Dropped when the symbol matches no instrument of this service's type or isReady is false;
   * otherwise applied at once on the calling thread.
   */
  public void publish(MarketUpdate update)
  {
    MWInstrument instr = MWInstrument.getStrict(update.getSymbol(), getServiceType());
    if (instr != null && update.isReady()) update.applyTo(LiveTicker.get(instr));
  }

  public Instrument2 findContract(String key)
  {
    // Returns null for an unknown key; otherwise a new Instrument2 copied from the instrument on
    // each call and tied to this service's connection.
    MWInstrument instr = MWInstrument.getByKey(key);
    if (instr == null) return null;
    Instrument2 i = new Instrument2(instr.getType(), instr.getSymbol(), instr.getDescription(), instr.getCurrency(), instr.getExchange(), instr.getMinTick());
    i.setPointValue(instr.getPointValue());
    i.setConnection(getConnectionID());
    return i;
  }
}
