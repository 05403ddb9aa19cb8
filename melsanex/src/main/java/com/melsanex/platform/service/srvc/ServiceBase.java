package com.melsanex.platform.service.srvc;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.MWException;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.ErrorCode;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.ConnectInfo;
import com.melsanex.platform.service.QuoteBook;
import com.melsanex.platform.service.BookRow;
import com.melsanex.platform.service.DataRequest;
import com.melsanex.platform.service.Request;
import com.melsanex.platform.service.TickType;
import com.melsanex.platform.service.rithmic.BookBuilder;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.PositionDirectory;
import com.melsanex.platform.service.srvc.market_data.MarketUpdate;
import actions.SyncAction;
import app.trading.Instrument2;
import app.trading.Order2;
import app.trading.OrderRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public abstract class ServiceBase extends TradingService
{
  public ServiceHost host;
  private List waiters = new ArrayList();
  private Throttle throttle = null;
  private boolean active = false;

  public ServiceBase(ServiceContext context)
  {
    super(context);
    host = asHost();
    // This runs before any subclass field initializers, so overrides of needsThrottle and the two
    // limits must not depend on subclass instance state.
    if (needsThrottle())
      throttle = new Throttle(getThrottleLimit(), getThrottleBatch());
  }

  public void setHost(ServiceHost host) { this.host = host; }

  public Enums.ServiceType getServiceType() { return host.getServiceType(); }

  public boolean isConnected() { return host.isConnected(); }
  public void disconnect() { host.disconnect(); }
  public long currentTime() { return System.currentTimeMillis(); }

  public boolean isActive() { return active; }
  public void setActive(boolean active) { this.active = active; }

  public boolean isAvailable() { return true; }
  public boolean isReady() { return true; }

  public void onInit() {}
  /** A new open request of this service. */
  public Subscription newSubscription() { return new Subscription(); }

  /**
   * Streams quotes for the ticker given as param and returns the open request. A service that is
   * not connected logs in with the request first when retry is set.
   */
  public Subscription request(Request req, Object param, boolean retry)
  {
    if (!isConnected() && retry && req != null)
    {
      try { connect(req, true); } catch (MWException e) { CommonUtil.logger.warning("ServiceBase::request() " + e.getMessage()); }
    }
    if (param instanceof LiveTicker) subscribe((LiveTicker)param, false);
    return newSubscription();
  }

  public InstrumentList lookupInstrument(String symbol, String exchange, Enums.InstrumentType type, String tradingClass, String multiplier) { return new InstrumentList(Collections.EMPTY_LIST); }
  public InstrumentList lookupOptionInstrument(String symbol, Enums.InstrumentType type, String exchange, Enums.OptionType otype, Long expirationDate, Double strike, boolean requirePrice) { return new InstrumentList(Collections.EMPTY_LIST); }

  public void onBatch(List quotes, List trades, List depth, List bars, List timers, List others) {}

  /** The bars of the instrument, loaded with getHistoricalData. */
  public BarHistory loadBars(Instrument2 instr, BarSize size, long startTime, long endTime)
  {
    MWInstrument mw = MWInstrument.getByKey(instr.getKey());
    if (mw == null) return new BarHistory(Collections.EMPTY_LIST);
    return new BarHistory(getHistoricalData(new DataRequest(mw, size.getIntervalMinutes(), false), startTime, endTime));
  }

  /** The ticks of the instrument, loaded with getTickData. */
  public TickHistory loadTicks(Instrument2 instr, long startTime, long endTime)
  {
    MWInstrument mw = MWInstrument.getByKey(instr.getKey());
    if (mw == null) return new TickHistory(Collections.EMPTY_LIST);
    return new TickHistory(getTickData(new DataRequest(mw, 0, false), startTime, endTime));
  }

  public void onConnect() {}
  public void onDisconnect() {}
  public void onRefresh() {}
  public void onPause() {}
  public void onTimer(long id) {}
  public void onDestroy() {}

  public OrderResult placeMarketOrder(OrderRequest order, float qty) {
    // A long position is closed with SELL. A flat or short position gets BUY. The sign of qty is
    // dropped.
    Enums.OrderAction action = order.getPosition() > 0 ? Enums.OrderAction.SELL : Enums.OrderAction.BUY;
    Order2 mkt = Order2.market(order.getInstrument(), order.getAccount(), action, Math.abs(qty));
    // Marked as a non-entry order, tagged, and given the trade id so the result can be tied back
    // to the trade.
    mkt.setEntryOrder(false);
    mkt.setTag(OrderDirectory.genOrderTag(mkt));
    mkt.setTradeId(order.getTradeId());
    OrderResponse resp = submitOrder(mkt);

    if (!resp.isSuccess())
      return new OrderResult(order.getTradeId(), resp.getErrorCode(), resp.getErrorMessage());
    else
      return new OrderResult(order.getTradeId());
  }

  public DepthResponse subscribeDepth(List instruments) { return new DepthResponse("Not supported"); }
  public OrderResponse submitOrder(Order2 order) { return new OrderResponse("Not supported"); }
  public OrderResponse cancelOrder(Order2 order) { return new OrderResponse("Not supported"); }

  public OrderResponse submitOrders(List orders)
  {
    final List responses = Collections.synchronizedList(new ArrayList());
    final List tasks = new ArrayList();
    for (final Order2 o : (List<Order2>) orders)
      tasks.add((Callable<Void>) () ->
        { responses.add(submitOrder(o)); return null; }
      );

    AppServices.invokeAll(tasks, 2*60000, false);
    for (Object o : responses)
      if (!((OrderResponse)o).isSuccess()) return (OrderResponse)o;

    return new OrderResponse();
  }

  /** Orders of the platform go to the connector's submitOrder and submitOCOOrders. */
  @Override
  public void placeOrder(MWOrder order) { submitOrder(order); }

  @Override
  public void placeOcaOrders(List orders) { submitOCOOrders(orders); }

  public abstract void submitOrder(MWOrder order);

  public void submitOCOOrders(List orders)
  {
    for (Object o : orders) submitOrder((MWOrder)o);
  }

  public OrderResponse lookupAccount(String account, String strategy) { return new OrderResponse("Not supported"); }

  public void unsubscribe(Instrument2 instr, long type) {}
  public void cancelTimer(long id) {}

  public LookupResult findAlias(String account, String alias) { return new LookupResult(false, "Not Found"); }

  public void publishEvent(MarketUpdate event) { host.publish(event); }
  public void publishEvent(SyncAction action) { host.publish(action); }

  protected boolean needsThrottle() { return false; }
  /**
   * Default limit passed to Throttle when a subclass enables throttling.
   */
  protected int getThrottleLimit() { return 1000; }
  protected int getThrottleBatch() { return 50; }

  /**
   * These three wrappers use this service's own throttle, which is null unless needsThrottle()
   * returned true.
   */
  public void runStrict(Task task) throws MWException { runStrictly(throttle, task); }
  public void runQuiet(Task task) { runQuietly(throttle, task); }
  public void runThrottled(Runnable r) { runWithThrottle(throttle, r); }

  public void runQuietly(Throttle throttle, Task t)
  {
    if (throttle != null) throttle.check();
    try { t.run(); } catch (Exception e) { e.printStackTrace(); }
  }

  /**
   * A MWException passes through unchanged. Any other exception is printed and rewrapped as
   * E_CALL_ACTION, carrying over only its message.
   */
  public void runStrictly(Throttle throttle, Task t) throws MWException
  {
    if (throttle != null) throttle.check();
    try { t.run(); } catch (MWException e) { throw e; } catch (Exception e) { e.printStackTrace(); throw new MWException(ErrorCode.E_CALL_ACTION, e.getMessage()); }
  }

  // Runs the task, then waits on the interned call id until notifyWaiters() or the timeout
  protected void runSynchronized(String callId, Task task)
  {
    if (throttle != null) throttle.check();
    // Interning maps equal ids to one shared monitor, so every caller waiting on the same id is
    // woken together.
    Object o = callId.trim().intern();
    try
    {
      // Registered before taking the monitor so that notifyWaiters can see this waiter.
      register(o);
      synchronized (o)
      {
        // The task runs while holding the monitor. A notify from another thread blocks until
        // wait() releases it, so a reply cannot slip in between the task and the wait.
        task.run();
        // Returns after 30 s, or on any wakeup, with no sign of which happened. Exceptions are
        // only printed.
        o.wait(30000);
      }
    }
    catch (Exception e) { e.printStackTrace(); }
    finally
    {
    unregister(o);
    }
  }

  protected void runSynchronizedDefault(String callId, Task task) throws MWException { runSynchronizedTimed(callId, 30000, task); }

  /**
   * Same wait as runSynchronized, but with the caller's timeout, and failures are thrown as
   * MWException.
   */
  protected void runSynchronizedTimed(String callId, long timeout, Task task) throws MWException
  {
    if (throttle != null) throttle.check();
    Object o = callId.trim().intern();
    try
    {
      register(o);
      synchronized (o)
      {
        task.run();
        o.wait(timeout);
      }
    }
    catch (MWException e) { throw e; }
    catch (Exception e) { e.printStackTrace(); throw new MWException(ErrorCode.E_CALL_ACTION, e.getMessage()); }
    finally
    {
    unregister(o);
    }
  }

  protected void register(Object o)       { synchronized (waiters) { waiters.add(o); }};
  protected void unregister(Object o)     { synchronized (waiters) { waiters.remove(o); }};

  /**
   * Wakes every registered waiter, whatever its call id.
   */
  public void notifyWaiters()
  {
    final List w;
    // Copies the list under its lock so the monitors below are taken without holding it, and so
    // concurrent unregister calls cannot disturb the loop.
    synchronized(waiters) { w = new ArrayList(waiters); }
    if (CommonUtil.isEmpty((Collection)w)) return;
    for (Object o : w)
      synchronized(o) { o.notifyAll(); }
  }

  protected void releaseThrottle() { if (throttle != null) throttle.check(); }

  public void publishEventLater(final SyncAction action) { host.publish(action); }
  public void publishEventLater(final MarketUpdate event) { host.publish(event); }

  public Instrument2 lookupContract(String key) { return host.findInstrument(key); }

  // Login. The details of the last login are kept, so that a dropped session can log in again.

  private final ConnectInfo loginInfo = new ConnectInfo();
  private Object connectionLock = new Object();

  /** Keeps the login details of the request, then logs in with them. */
  @Override
  public boolean connect(Request request, boolean keepCredentials) throws MWException
  {
    loginInfo.setUsername(request.getUsername());
    loginInfo.setServer(request.getServer());
    loginInfo.setSystem(request.getSystem());
    loginInfo.setLocation(request.getLocation());
    loginInfo.setConnectionType(request.getConnectionType());
    return connect((ConnectInfo)request, false);
  }

  /** Logs in; with test set the session only checks the credentials and ends again. */
  public boolean connect(ConnectInfo info, boolean test) throws MWException
  {
    throw new MWException(ErrorCode.E_CONNECTION_FAILED, getContext().getServiceName());
  }

  public ConnectInfo getLoginInfo() { return loginInfo; }
  /** The password of the session, kept for logging in again after a drop. */
  public void setPassword(String password) { loginInfo.setPassword(password); }
  /** What the service offers, as its context describes it. */
  public ServiceContext getCapabilities() { return getContext(); }
  public String getGroupName() { return getContext().getServiceName(); }

  /** The monitor object that the login waits on and the session's alerts notify. */
  public void setConnectionLock(Object lock) { this.connectionLock = lock; }

  // The monitor. While the session runs, it checks every MONITOR_MS that the service is still
  // connected; after a drop that the service does not recover from by itself within that time, it
  // logs in again with the kept details until it succeeds or the monitor is stopped.

  private static final long MONITOR_MS = 30000;
  private volatile Thread monitor;

  protected void startMonitor()
  {
    stopMonitor();
    Thread t = new Thread(this::monitorLoop, getContext().getServiceName() + " Monitor");
    t.setDaemon(true);
    monitor = t;
    t.start();
  }

  protected void stopMonitor()
  {
    Thread t = monitor;
    monitor = null;
    if (t != null && t != Thread.currentThread()) t.interrupt();
  }

  private void monitorLoop()
  {
    Thread me = Thread.currentThread();
    while (monitor == me)
    {
      try { Thread.sleep(MONITOR_MS); } catch (InterruptedException e) { return; }
      if (monitor != me || connected || disconnecting || AppServices.isShuttingDown()) continue;
      try
      {
        CommonUtil.logger.info("ServiceBase::monitor() reconnecting " + getContext().getServiceName());
        if (connect(loginInfo, false))
        {
          AppServices.serviceReconnected(this);
          return;
        }
      }
      catch (Exception e) { CommonUtil.logger.warning("ServiceBase::monitor() reconnect failed: " + e.getMessage()); }
    }
  }

  /** The session dropped: the listeners are told, and the monitor logs in again if need be. */
  protected void handleDisconnect()
  {
    connected = false;
    synchronized (connectionLock) { connectionLock.notifyAll(); }
    notifyDisconnected();
  }

  /** True while the platform is offline or closing, when no feeds are to be subscribed. */
  protected boolean isSubscriptionPaused() { return AppServices.isOfflineMode() || AppServices.isShuttingDown(); }

  // The trading data. A service reloads its orders, accounts, executions and positions in these;
  // the platform's refreshes run through them.

  public void refreshOrders() {}
  public void refreshAccounts() {}
  public void refreshExecutions() {}
  public void refreshPositions() {}

  @Override
  public void refreshAccountData() { refreshAccounts(); }
  @Override
  public void refreshPositionData() { refreshPositions(); }
  @Override
  public void refreshOrderData() { refreshOrders(); refreshExecutions(); }

  protected void reloadOrders() { refreshOrders(); }
  protected void reloadPositions() { refreshPositions(); }
  /** Loads the orders, executions and positions of the accounts. */
  protected void refreshTradeData() { refreshOrders(); refreshExecutions(); refreshPositions(); }
  /** Drops the positions of this service's accounts, before they are loaded again. */
  protected void clearPositions() { PositionDirectory.removeByConnection(getConnectionID()); }
  /** Drops the session state, so that the next login starts afresh. */
  protected void resetConnection() { connected = false; stopMonitor(); }

  // Instruments and history. A service that offers them overrides these (lookupInstrument,
  // searchInstruments and the history are declared by TradingService); the defaults find nothing.

  protected List getExpirations(String symbol, Enums.InstrumentType type, String exchange) { return new ArrayList(); }
  protected List getStrikes(String symbol, Enums.InstrumentType type, String exchange, Long expiry) { return new ArrayList(); }
  protected List getOptions(String symbol, Enums.InstrumentType type, String exchange, Enums.OptionType optionType, Long expiry, Double strike, boolean exactMatch) { return new ArrayList(); }
  public List getTradeRoutes(String exchange) { return new ArrayList(); }
  public List getContracts(String underlying) { return new ArrayList(); }
  public List getExchanges() { return getContext().getExchanges(); }
  /** True when the history of the instrument is read from the local store, not the service. */
  public boolean usesLocalHistory(MWInstrument instrument) { return true; }

  // Requests answered on another thread. The task sends while the key's monitor is held, and the
  // caller then waits on it until the answer's handler notifies the key or the time runs out.

  private static final long REQUEST_TIMEOUT_MS = 60000;

  protected void requestAndWait(String key, Task task) { runSynchronizedTimed(key, REQUEST_TIMEOUT_MS, task); }
  protected void callAndWait(String key, long timeout, Task task) { runSynchronizedTimed(key, timeout, task); }

  // Quote books, one per ticker whose depth is streamed.

  private final Map<LiveTicker, QuoteBook> quoteBooks = java.util.Collections.synchronizedMap(new HashMap<>());
  private final Map<String, QuoteState> quoteStates = java.util.Collections.synchronizedMap(new HashMap<>());

  /** False when the service keeps the book of the ticker in another way. */
  protected boolean needsQuoteBook(LiveTicker ticker) { return true; }
  public QuoteBook getQuoteBook(LiveTicker ticker) { return ticker == null ? null : quoteBooks.get(ticker); }
  public void setQuoteBook(LiveTicker ticker, QuoteBook book) { quoteBooks.put(ticker, book); }
  public void removeQuoteBook(LiveTicker ticker) { quoteBooks.remove(ticker); }

  /** Tells the ticker's depth listeners that its quote book changed. */
  public void fireBookUpdated(LiveTicker ticker)
  {
    QuoteBook book = getQuoteBook(ticker);
    if (book != null) ticker.notifyBookUpdate(book);
  }

  /** The last quote seen for the instrument, created on first use. */
  public QuoteState getQuoteState(MWInstrument instr)
  {
    return quoteStates.computeIfAbsent(instr.getKey(), k -> new QuoteState());
  }

  /** The streamed ticker of the symbol, on the exchange when one matches; null when none is. */
  public LiveTicker findTicker(String symbol, String exchange)
  {
    if (symbol == null) return null;
    LiveTicker found = null;
    for (Object o : getLiveTickers())
    {
      LiveTicker t = (LiveTicker)o;
      if (!symbol.equals(t.getSymbol(getSource()))) continue;
      if (exchange == null || CommonUtil.isEqualIgnoreCase(exchange, t.getInstrument().getExchange())) return t;
      if (found == null) found = t;
    }
    return found;
  }

  /**
   * Makes the snapshot the ticker's quote book, when its depth is streamed, and tells the
   * listeners; with updateBidAsk the best levels also become the ticker's bid and ask.
   */
  protected void processBook(BookBuilder b)
  {
    LiveTicker ticker = b.ticker;
    if (b.updateBidAsk)
    {
      if (b.bidCount > 0) { ticker.update(TickType.BID_PRICE, b.bidPrices[0]); ticker.update(TickType.BID_SIZE, b.bidSizes[0]); }
      if (b.askCount > 0) { ticker.update(TickType.ASK_PRICE, b.askPrices[0]); ticker.update(TickType.ASK_SIZE, b.askSizes[0]); }
    }
    QuoteBook book = getQuoteBook(ticker);
    if (book == null) return;
    book.setRows(bookRows(ticker, b.bidCount, b.bidPrices, b.bidSizes, b.bidOrders, false), bookRows(ticker, b.askCount, b.askPrices, b.askSizes, b.askOrders, true));
    fireBookUpdated(ticker);
  }

  private static List bookRows(LiveTicker ticker, int count, float[] prices, float[] sizes, int[] orders, boolean ask)
  {
    List rows = new ArrayList();
    for (int i = 0; i < count; i++)
    {
      BookRow row = new BookRow(prices[i], ticker.priceToInt(prices[i]), sizes[i], ask);
      row.setQuoteSize(sizes[i]);
      if (orders != null && i < orders.length) { row.setOrderCount(orders[i]); row.setQuoteNumOrders(orders[i]); }
      rows.add(row);
    }
    return rows;
  }

  // Orders

  /** Throws the failure the service reported for the order while it was being sent. */
  protected void checkFailed(MWOrder order)
  {
    if (!CommonUtil.isBlank(order.getFailedMsg())) throw new MWException(ErrorCode.E_CALL_ACTION, order.getFailedMsg());
  }

  /** True when the change loses the order its place in the queue: a new price or a larger size. */
  protected boolean checkQueueReposition(MWOrder order)
  {
    if (!order.isLimit()) return false;
    return order.getAdjustedLimitPrice() != order.getLimitPrice() || order.getAdjustedQuantity() > order.getQuantity();
  }

  /**
   * A change the service cannot make in place: the order (with its attached orders) is cancelled
   * and sent again with the changed values.
   */
  protected void cancelReplace(MWOrder order)
  {
    order.setCancelReplaceInProgress(true);
    if (order.getLimitOrder() != null) order.getLimitOrder().setCancelReplaceInProgress(true);
    if (order.getStopTrailOrder() != null) order.getStopTrailOrder().setCancelReplaceInProgress(true);
    cancelOrder(order);
    order.setStatus(Enums.OrderStatus.NEW);
    submitOrder(order);
  }

  /** Cancels the orders, then sends them again, together, with their changed values. */
  protected void replaceOrders(List orders)
  {
    for (Object o : orders) ((MWOrder)o).setCancelReplaceInProgress(true);
    cancelOrders(orders);
    for (Object o : orders) ((MWOrder)o).setStatus(Enums.OrderStatus.NEW);
    submitOCOOrders(orders);
  }

  // Dates in the service's formats.

  /** Null for blank or unreadable text. */
  protected Date toDate(String text, SimpleDateFormat df)
  {
    long t = parseDate(text, df);
    return t < 0 ? null : new Date(t);
  }

  /** -1 for blank or unreadable text. */
  protected long toTime(String text, SimpleDateFormat df) { return parseDate(text, df); }

  protected String toDateString(Long time, SimpleDateFormat df) { return formatDate(time, df); }

}
