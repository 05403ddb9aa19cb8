/*
 * Static front that routes the platform's requests to the services held by ServiceManager. Each
 * lookup goes from an account or instrument to its DataSourceEntry, ServiceContext or
 * TradingService. Questions about capabilities (order types, time in force, trailing style, depth)
 * are answered from that context, falling back to the first data source or a default context.
 * Simulated orders are worked locally through OrderDirectory; the others go to the account's
 * service and are marked rejected when sending fails. Listener lists, shutdown flags and the
 * nesting counters are shared across threads, so they use copy-on-write lists, volatile fields and
 * updateLock.
 */
package com.melsanex.platform.service;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.MWException;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.OrderType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.common.Enums.TIF;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.databean.PositionDirectory;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.service.srvc.ServiceConnection;
import com.melsanex.platform.service.srvc.ServiceContext;
import com.melsanex.platform.service.srvc.TradingService;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The platform's front to the connected services: accounts, instruments, order entry and what
 * each service supports. Each call goes to the service of the account or instrument it concerns;
 * the services are held by ServiceManager.
 */
public class AppServices
{
  /**
   * Used by the account-based lookups only when no data source is set up at all.
   */
  private static final ServiceContext DEFAULT_CONTEXT = new ServiceContext(ServiceType.RITHMIC);

  /**
   * Copy-on-write lists let a listener add or remove itself while an event is being fired without
   * a ConcurrentModificationException; the add methods skip a listener already present.
   */
  private static final List<ServiceListener> serviceListeners = new CopyOnWriteArrayList<>();
  private static final List<ServiceListener> realTimeListeners = new CopyOnWriteArrayList<>();
  private static final List<AccountListener> accountListeners = new CopyOnWriteArrayList<>();
  private static final List<SnapshotRequestListener> snapshotListeners = new CopyOnWriteArrayList<>();
  /**
   * Reentrant, so one thread may nest lockDepth calls; each call needs its own unlockDepth before
   * another thread can take the lock.
   */
  private static final ReentrantLock depthLock = new ReentrantLock();
  /**
   * Guards updateDepth and loadDepth, which are not volatile; the begin and end methods and
   * isUpdating all use it.
   */
  private static final Object updateLock = new Object();

  private static volatile boolean offlineMode = false;
  private static volatile boolean quitting = false;
  private static volatile boolean exiting = false;
  private static volatile boolean shuttingDown = false;
  private static volatile boolean updatesSuspended = false;
  /**
   * Nesting counts of the beginUpdate/endUpdate and beginLoad/endLoad pairs; the end methods keep
   * them from going below zero.
   */
  private static int updateDepth = 0;
  private static int loadDepth = 0;

  private AppServices() {}

  // The services

  public static ServiceManager getServiceManager() { return ServiceManager.getInstance(); }
  /**
   * getServices and getConnections both return every connection that is set up, while
   * getConnectedServices returns the TradingService list from ServiceManager.getServices.
   */
  public static List getServices() { return ServiceManager.getConnections(); }
  public static List getConnections() { return ServiceManager.getConnections(); }
  public static List getConnectedServices() { return ServiceManager.getServices(); }
  public static List<DataSourceEntry> getDataSources() { return ServiceManager.getAvailableServices(); }

  /** The entry of the service the account trades through. */
  public static DataSourceEntry getDataSource(Account account)
  {
    if (account == null) return null;
    // First pass: the entry with a TradingService connection that already knows the account's id,
    // so the account is matched to the connection that loaded it. Second pass: the first entry of
    // the account's service type. The result is null when neither pass matches.
    for (DataSourceEntry e : getDataSources())
      for (Object c : e.getConnections())
        if (c instanceof TradingService && ((TradingService)c).getAccount(account.getAccountID()) != null) return e;
    for (DataSourceEntry e : getDataSources())
      if (e.getContext().getServiceType() == account.getServiceType()) return e;
    return null;
  }

  public static ServiceContext getServiceContext(MWInstrument instr)
  {
    // Uses the instrument's own service, and falls back to the first data source's context; the
    // result is null only when no data source is set up.
    TradingService s = ServiceManager.getService(instr);
    if (s != null) return s.getContext();
    List<DataSourceEntry> list = getDataSources();
    return list.isEmpty() ? null : list.get(0).getContext();
  }

  /**
   * Unlike getServiceContext, this never returns null, so the helpers below can call it directly.
   * context(null) always takes the fallback, because getDataSource(null) returns null.
   */
  private static ServiceContext context(Account account)
  {
    DataSourceEntry e = getDataSource(account);
    if (e != null) return e.getContext();
    List<DataSourceEntry> list = getDataSources();
    return list.isEmpty() ? DEFAULT_CONTEXT : list.get(0).getContext();
  }

  /**
   * Null when the account has no entry, or when its entry's connection is not a TradingService;
   * callers take null to mean the service cannot be reached.
   */
  private static TradingService service(Account account)
  {
    DataSourceEntry e = getDataSource(account);
    return e == null || !(e.getConnection() instanceof TradingService) ? null : (TradingService)e.getConnection();
  }

  public static boolean hasServiceType(ServiceType... types)
  {
    for (ServiceConnection c : ServiceManager.getConnections())
      if (CommonUtil.isOneOf(c.getServiceType(), (Object[])types)) return true;
    return false;
  }

  /**
   * Counts every connection that is set up, while isRithmic below looks only at connected
   * services.
   */
  public static boolean isRithmicEnabled() { return hasServiceType(ServiceType.RITHMIC, ServiceType.MES_CAPITAL); }

  public static boolean isRithmic()
  {
    for (TradingService s : ServiceManager.getServices())
      if (s.getServiceType() == ServiceType.RITHMIC || s.getServiceType() == ServiceType.MES_CAPITAL) return true;
    return false;
  }

  /**
   * Connects every service set up and not yet connected with the login details it holds, or asks
   * for them in the login dialog when the password was not saved; the listener is told of each one
   * that connects. The first failed login is thrown to the caller, which shows it, once the others
   * have been tried.
   */
  public static void connect(ServiceListener listener)
  {
    // Only the first failure is kept, so one bad login does not stop the remaining connections
    // from being tried.
    MWException failed = null;
    for (ServiceConnection c : ServiceManager.getConnections())
    {
      if (c.isConnected()) continue;
      ConnectInfo info = c.getConnectionInfo();
      // With no stored password, the login dialog runs on the UI thread and runAndWait blocks
      // until it closes; the one-element array hands the dialog back out of the lambda. Either way
      // this connection skips the stored-credentials path.
      if (c.getContext().usesPassword() && CommonUtil.isEmpty(info.getPassword()))
      {
        LoginDialog[] dlg = new LoginDialog[1];
        UIUtil.runAndWait(() -> { dlg[0] = new LoginDialog(null, c, true); dlg[0].showAndWait(); });
        if (dlg[0].isLoggedIn()) listener.connected(c);
        continue;
      }
      Request req = new Request();
      req.setUsername(info.getUsername());
      // The stored password and API credentials are decrypted only as they are put into the
      // request.
      req.setPassword(CommonUtil.decrypt(info.getPassword()));
      req.setApiKey(CommonUtil.decrypt(info.getApiKey()));
      req.setApiSecret(CommonUtil.decrypt(info.getApiSecret()));
      req.setServer(info.getServer());
      req.setSystem(info.getSystem());
      req.setLocation(info.getLocation());
      req.setConnectionType(info.getConnectionType());
      // A false return means the connection was not made: the listener is not told, and nothing is
      // recorded as a failure.
      try { if (c.connect(req, true)) listener.connected(c); }
      catch (MWException e) { if (failed == null) failed = e; }
    }
    // Tickers that views listened to while offline are subscribed at the services now connected.
    for (LiveTicker t : LiveTicker.getAllLoaded()) t.updateSubscription();
    if (failed != null) throw failed;
  }

  public static boolean canConnect() { return ServiceManager.canConnect(); }
  /**
   * Connecting is refused once shutdown() has run or quitting is set; the exiting flag alone does
   * not refuse it.
   */
  public static boolean isConnectionAllowed() { return !shuttingDown && !quitting; }
  public static void setOfflineMode(boolean b) { offlineMode = b; }
  public static boolean isOfflineMode() { return offlineMode; }

  /** A service reconnected: its listeners are told as for a new connection. */
  public static void serviceReconnected(ServiceConnection conn) { fireConnected(conn); }

  public static void fireConnected(ServiceConnection conn)
  {
    // Real-time listeners are told of connects after the service listeners, but fireDisconnected
    // tells only the service listeners.
    for (ServiceListener l : serviceListeners) l.connected(conn);
    for (ServiceListener l : realTimeListeners) l.connected(conn);
  }

  public static void fireDisconnected(ServiceConnection conn, String account)
  {
    for (ServiceListener l : serviceListeners) l.onServiceDisconnected(conn, account);
  }

  public static void addServiceListener(ServiceListener l) { if (!serviceListeners.contains(l)) serviceListeners.add(l); }
  public static void removeServiceListener(ServiceListener l) { serviceListeners.remove(l); }
  public static void addRealTimeListener(ServiceListener l) { if (!realTimeListeners.contains(l)) realTimeListeners.add(l); }
  public static void removeRealTimeListener(ServiceListener l) { realTimeListeners.remove(l); }

  public static void setQuitting(boolean b) { quitting = b; }
  public static void setExiting(boolean b) { exiting = b; }
  public static boolean isQuitting() { return quitting; }

  /** Asks every connected service to load its accounts again. */
  public static void reloadAccounts() { for (TradingService s : ServiceManager.getServices()) s.refreshAccountData(); }
  /** Balances come with the accounts. */
  public static void reloadBalances() { reloadAccounts(); }
  public static void reloadPositions() { for (TradingService s : ServiceManager.getServices()) s.requestPositions(); }
  /**
   * True after shutdown() or after setExiting(true).
   */
  public static boolean isShuttingDown() { return shuttingDown || exiting; }

  /** Disconnects every service. */
  public static void shutdown()
  {
    // The flag is set before disconnecting, so isConnectionAllowed already refuses new connects
    // while the services are dropping.
    shuttingDown = true;
    ServiceManager.disconnect();
  }

  // Time

  /** The time of the first connected service, the local time when none is. */
  public static long getCurrentTime()
  {
    List<TradingService> list = ServiceManager.getServices();
    // The first connected service's clock stands for platform time.
    return list.isEmpty() ? System.currentTimeMillis() : list.get(0).getCurrentTime();
  }

  public static long currentTime() { return getCurrentTime(); }
  public static long currentTimeMillis() { return getCurrentTime(); }

  // Batches of updates: listeners may defer their refresh until the outermost end.

  public static void beginUpdate() { synchronized (updateLock) { updateDepth++; } }
  /**
   * An unmatched endUpdate is ignored instead of making the count negative, which would let a
   * later beginUpdate leave isUpdating false.
   */
  public static void endUpdate() { synchronized (updateLock) { if (updateDepth > 0) updateDepth--; } }
  public static void beginLoad() { synchronized (updateLock) { loadDepth++; } }
  public static void endLoad() { synchronized (updateLock) { if (loadDepth > 0) loadDepth--; } }
  public static void suspendUpdates() { updatesSuspended = true; }
  public static void resumeUpdates() { updatesSuspended = false; }
  /**
   * True while any batch or load is open or updates are suspended. The suspended state is a flag,
   * not a count, so one resumeUpdates clears it however many suspends came first.
   */
  public static boolean isUpdating() { synchronized (updateLock) { return updateDepth > 0 || loadDepth > 0 || updatesSuspended; } }
  public static void lockDepth() { depthLock.lock(); }
  /**
   * Only the holding thread may unlock a ReentrantLock; this check makes a call from any other
   * thread do nothing. Each call releases one level of a nested hold.
   */
  public static void unlockDepth() { if (depthLock.isHeldByCurrentThread()) depthLock.unlock(); }

  /** Runs the tasks in parallel and waits up to timeout ms for all; failures are printed unless quiet. */
  public static void invokeAll(List tasks, int timeout, boolean quiet)
  {
    // One thread per task, at most 8 and at least 1, so an empty list still builds a valid pool.
    // Example: 3 tasks give 3 threads and 20 tasks give 8.
    ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, Math.min(tasks.size(), 8)));
    try
    {
      // The list must hold Callables. invokeAll returns when every task is done or the timeout
      // ends; tasks still running are cancelled, and get then throws a CancellationException,
      // which is printed unless quiet.
      for (Object f : pool.invokeAll((Collection<Callable<Object>>)tasks, timeout, TimeUnit.MILLISECONDS))
        try { ((java.util.concurrent.Future)f).get(); } catch (Exception e) { if (!quiet) e.printStackTrace(); }
    }
    catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    finally { pool.shutdownNow(); }
  }

  // Workspace and formats

  public static Workspace getWorkspace() { return Workspace.getCurrent(); }

  public static Workspace getInstance() { return getWorkspace(); }

  /** The currency of the first account, USD when there is none. */
  public static String getBaseCurrency()
  {
    List<Account> list = getAccounts();
    String c = list.isEmpty() ? null : list.get(0).getBaseCurrency();
    // Blank or missing currencies fall back, so an empty account list gives "USD".
    return CommonUtil.isBlank(c) ? "USD" : c;
  }

  public static String getCurrency() { return getBaseCurrency(); }

  public static NumberFormat getNumberFormat()
  {
    // A new instance on each call in the default locale, with exactly two decimals: 1234.5 formats
    // as "1,234.50" in a US locale.
    NumberFormat nf = NumberFormat.getNumberInstance();
    nf.setMinimumFractionDigits(2);
    nf.setMaximumFractionDigits(2);
    return nf;
  }

  // Accounts

  /** The accounts of the connected services. */
  public static List<Account> getAccounts()
  {
    List<Account> list = new ArrayList<>();
    // A new list on each call, in the order of the services and then of their accounts.
    for (TradingService s : ServiceManager.getServices()) list.addAll(s.getAccounts());
    return list;
  }

  /** The accounts of every service set up, connected or not. */
  public static List getAllAccounts()
  {
    List list = new ArrayList();
    for (ServiceConnection c : ServiceManager.getConnections())
      if (c instanceof TradingService) list.addAll(((TradingService)c).getAccounts());
    return list;
  }

  /** The accounts that can trade the instrument: those of its service. */
  public static List getAccounts(MWInstrument instr)
  {
    TradingService s = ServiceManager.getService(instr);
    // An instrument with no service gets a new empty list, never null.
    return s == null ? new ArrayList() : s.getAccounts();
  }

  public static Account getAccount(String id)
  {
    // Searches the accounts of every service that is set up, connected or not; returns the first
    // with an equal id, or null.
    for (Object o : getAllAccounts())
      if (CommonUtil.isEqual(id, ((Account)o).getAccountID())) return (Account)o;
    return null;
  }

  public static Account findAccount(String id) { return getAccount(id); }
  public static Account findAccount(MWInstrument instr) { return getDefaultAccount(instr); }

  public static Account getDefaultAccount(MWInstrument instr)
  {
    // With no instrument, the first account of any connected service is the default.
    List list = instr == null ? getAccounts() : getAccounts(instr);
    return list.isEmpty() ? null : (Account)list.get(0);
  }

  public static String getDefaultAccountId(MWInstrument instr)
  {
    Account a = getDefaultAccount(instr);
    return a == null ? null : a.getAccountID();
  }

  public static void addAccountListener(AccountListener l) { if (!accountListeners.contains(l)) accountListeners.add(l); }
  public static void removeAccountListener(AccountListener l) { accountListeners.remove(l); }
  public static void addListener(SnapshotRequestListener l) { if (!snapshotListeners.contains(l)) snapshotListeners.add(l); }
  public static void removeListener(SnapshotRequestListener l) { snapshotListeners.remove(l); }

  public static void fireAccountsChanged()
  {
    for (AccountListener l : accountListeners) l.refresh();
    for (SnapshotRequestListener l : snapshotListeners) l.refreshAccounts();
  }

  /** The accounts finished loading: account choosers pick their default. */
  public static void accountsLoaded()
  {
    for (AccountListener l : accountListeners) l.selectDefaultAccount();
  }

  public static boolean isTradable(Account account)
  {
    // Tradable only when the service can be reached, is connected and its context supports orders.
    TradingService s = service(account);
    return s != null && s.isConnected() && s.getContext().supportsOrders();
  }

  public static boolean isLiveAccount(Account account) { return account != null && !account.isSimulatedAccount(); }
  public static boolean isReplayAccount(Account account) { return account != null && account.isReplay(); }

  // What the services offer

  private static boolean anyType(InstrumentType... types)
  {
    for (DataSourceEntry e : getDataSources())
      for (InstrumentType t : e.getContext().getInstrumentTypes())
        if (CommonUtil.isOneOf(t, (Object[])types)) return true;
    return false;
  }

  public static InstrumentType[] getInstrumentTypes()
  {
    List<InstrumentType> list = new ArrayList<>();
    for (DataSourceEntry e : getDataSources())
      for (InstrumentType t : e.getContext().getInstrumentTypes()) if (!list.contains(t)) list.add(t);
    return list.toArray(new InstrumentType[0]);
  }

  public static boolean hasFutures() { return anyType(InstrumentType.FUTURE, InstrumentType.CONT_FUTURE); }
  public static boolean hasOptions() { return anyType(InstrumentType.OPTION, InstrumentType.FUTURE_OPTION); }
  public static boolean hasForex() { return anyType(InstrumentType.CASH); }
  public static boolean hasCrypto() { return anyType(InstrumentType.CRYPTO_CURRENCY); }
  public static boolean hasStocks() { return anyType(InstrumentType.STOCK); }

  public static boolean hasStockOrderBook()
  {
    for (DataSourceEntry e : getDataSources())
      if (CommonUtil.isOneOf(InstrumentType.STOCK, (Object[])e.getContext().getInstrumentTypes()) && e.getContext().supportsDepth(null)) return true;
    return false;
  }

  /** True when a service set up streams news; none of the connectors does. */
  public static boolean hasNews() { return false; }

  public static List getDefaultSymbols()
  {
    List list = new ArrayList();
    for (DataSourceEntry e : getDataSources()) list.addAll(Arrays.asList(e.getContext().getDefaultSymbols()));
    return list;
  }

  public static List getDefaultColumns() { return ServiceManager.getDefaultColumns(); }

  public static boolean canImportInstruments() { return !getDataSources().isEmpty(); }

  public static boolean canTrade(MWInstrument instr) { return ServiceManager.isTradable(instr); }

  /**
   * An instrument with no source type counts as synthetic.
   */
  public static boolean isSyntheticInstrument(MWInstrument instr) { return instr != null && instr.getSourceType() == null; }

  /** True when the instrument is a CQG one and another futures service can stand in for it. */
  public static boolean hasCqgFallback(MWInstrument instr)
  {
    return instr != null && instr.getSourceType() == ServiceType.CQG && hasServiceType(ServiceType.RITHMIC, ServiceType.MES_CAPITAL);
  }

  public static boolean supportsMarketMakers(MWInstrument instr) { return isMarketMakerBook(instr); }

  /** Market maker books are stock books; futures books are by price. */
  public static boolean isMarketMakerBook(MWInstrument instr)
  {
    // With no instrument, the answer is whether any data source offers a stock book.
    return instr == null ? hasStockOrderBook() : instr.getType() == InstrumentType.STOCK && hasStockOrderBook();
  }

  /** Order-level (market by order) depth comes from the Rithmic family. */
  public static boolean hasMarketByOrder(MWInstrument instr)
  {
    TradingService s = ServiceManager.getService(instr);
    return s != null && (s.getServiceType() == ServiceType.RITHMIC || s.getServiceType() == ServiceType.MES_CAPITAL);
  }

  /**
   * These go through getServiceContext, so an instrument without a service is judged by the first
   * data source's context.
   */
  public static boolean hasBidAsk(MWInstrument instr) { ServiceContext c = getServiceContext(instr); return c != null && c.supportsLiveQuotes(instr); }
  public static boolean hasTick(MWInstrument instr) { ServiceContext c = getServiceContext(instr); return c != null && c.isTickable(instr); }
  public static boolean supportsTickBars(MWInstrument instr) { return hasTick(instr); }
  public static boolean hasConstantVolume(MWInstrument instr) { return hasTick(instr); }
  public static boolean supportsConstantVolume(MWInstrument instr) { return hasTick(instr); }

  /**
   * These look only at connected services and tell them apart by support for orders, market data
   * and depth; a single service can satisfy several of them.
   */
  public static boolean isBidAskConnection() { return anyConnected(c -> c.supportsMarketData() && c.supportsDepth(null)); }
  public static boolean isLastPriceConnection() { return anyConnected(c -> c.supportsMarketData() && !c.supportsDepth(null)); }
  public static boolean isBrokerConnection() { return anyConnected(c -> c.supportsOrders() && c.supportsMarketData()); }
  public static boolean isAltBrokerConnection() { return anyConnected(c -> c.supportsOrders() && !c.supportsMarketData()); }
  public static boolean isPositionsSupported() { return anyConnected(c -> c.supportsPositions()); }

  private static boolean anyConnected(java.util.function.Predicate<ServiceContext> p)
  {
    for (TradingService s : ServiceManager.getServices()) if (p.test(s.getContext())) return true;
    return false;
  }

  // Table defaults

  public static List getAccountColumns() { return columns(context(null).getAccountColumns()); }
  public static List getBalanceColumns() { return columns(context(null).getAccountColumns()); }
  public static TableColumnInfo[] getOrderColumns() { return context(null).getOrderColumns(); }
  public static TableColumnInfo[] getFilledOrderColumns() { return context(null).getOrderColumns(); }
  public static List getAccountTableSettings() { return getAccountColumns(); }
  public static List getTableSettings() { return columns(context(null).getTradeHistoryColumns()); }
  public static TableColumnInfo[] getOpenDefaultConfig() { return context(null).getPositionColumns(); }
  public static TableColumnInfo[] getClosedDefaultConfig() { return context(null).getPositionColumns(); }
  public static TableColumnInfo[] getSummaryDefaultConfig() { return context(null).getPositionColumns(); }
  public static TableColumnInfo[] getLimitSummaryDefaultConfig() { return context(null).getPositionColumns(); }

  /**
   * Arrays.asList is fixed-size; wrapping it in an ArrayList lets callers add or remove columns.
   */
  private static List columns(TableColumnInfo[] cols) { return new ArrayList(Arrays.asList(cols)); }

  public static boolean isSummaryEnabled() { return isPositionsSupported(); }
  public static boolean showClosedPositions() { return isPositionsSupported(); }
  public static boolean showOpenPositions() { return isPositionsSupported(); }
  /** Limit (exit) orders are shown with the positions when a connected service holds brackets. */
  public static boolean useLimitOrders() { return anyConnected(c -> c.supportsBracketOrders()); }
  public static boolean isRollEnabled() { return hasFutures(); }
  public static boolean isCopierEnabled() { return getAccounts().size() > 1; }

  // Order types, time in force and expiry of an account

  public static Collection getAllowedOrderTypes(Account account, MWInstrument instr)
  {
    // context(account) falls back, so an account with no entry gets the first data source's order
    // types.
    return new ArrayList(Arrays.asList(context(account).getSupportedOrderTypes(instr)));
  }

  public static List getAllowedTifs(Account account, MWInstrument instr, OrderType type)
  {
    return new ArrayList(Arrays.asList(context(account).getSupportedTimeInForce(instr, type)));
  }

  public static List getTifOptions(Account account, MWInstrument instr, OrderType type) { return getAllowedTifs(account, instr, type); }
  public static List getTifs(MWInstrument instr, Account account, OrderType type) { return getAllowedTifs(account, instr, type); }

  /** The time-in-force choices that carry an expiry date. */
  public static List getExpiryOptions(Account account, MWInstrument instr)
  {
    List list = new ArrayList();
    // With no order type given, only GTD and GTD_PLUS are kept from the choices; an empty list
    // means no expiry can be set.
    for (TIF t : context(account).getSupportedTimeInForce(instr, null))
      if (t == TIF.GTD || t == TIF.GTD_PLUS) list.add(t);
    return list;
  }

  public static List getExpiryValues(MWInstrument instr, Account account) { return getExpiryOptions(account, instr); }
  /**
   * True only with more than one choice, since a single choice leaves nothing for the user to
   * pick.
   */
  public static boolean supportsTif(Account account) { return context(account).getSupportedTimeInForce(null, null).length > 1; }
  public static boolean supportsExpiry(Account account) { return !getExpiryOptions(account, null).isEmpty(); }
  public static boolean supportsOrderExpiry(Account account) { return supportsExpiry(account); }
  public static boolean canAdjustTif(Account account) { return supportsTif(account) && context(account).supportsOrderModification(); }
  public static boolean canAdjustExpiry(Account account) { return supportsExpiry(account) && context(account).supportsOrderModification(); }

  public static boolean supportsNativeOCO(Account account) { return context(account).supportsOcoOrders(); }
  public static boolean usesParentOrder(Account account) { return context(account).supportsBracketOrders(); }
  public static boolean supportsPositionOrders(Account account) { return context(account).supportsPositions() && context(account).supportsBracketOrders(); }
  /** Exits attached to a position are edited as plain orders where the service has no native brackets. */
  public static boolean editsExitsAsOrders(Account account) { return !context(account).supportsBracketOrders(); }
  public static boolean supportsPositionClose(Account account) { return context(account).supportsPositions(); }
  public static boolean supportsClosePosition(Account account) { return supportsPositionClose(account); }
  /** Hedging accounts close one position at a time; the others close the net position. */
  public static boolean supportsNetClose(Account account) { return !context(account).supportsHedging(); }

  // Trailing stops: the Rithmic family trails by ticks from the trigger; forex services by pips.

  private static boolean isRithmicType(Account a) { ServiceType t = context(a).getServiceType(); return t == ServiceType.RITHMIC || t == ServiceType.MES_CAPITAL; }
  /**
   * These service types count as forex; for an account, trailing is by pips here, by trigger for
   * the Rithmic family, and by the default style otherwise.
   */
  private static boolean isForexType(Account a) { return CommonUtil.isOneOf(context(a).getServiceType(), new Object[] { ServiceType.FXCM, ServiceType.FOREX, ServiceType.OANDA, ServiceType.OANDAV20, ServiceType.IG }); }
  public static boolean usesTriggerTrail(Account account) { return isRithmicType(account); }
  public static boolean usesTrailPips(Account account) { return isForexType(account); }
  public static boolean usesDefaultTrail(Account account) { return !isRithmicType(account) && !isForexType(account); }
  public static boolean usesPercentTrail(Account account) { return context(account).supportsHedging(); }
  /**
   * Takes an id; an unknown id gives a null account, and the answer then follows context(null).
   */
  public static boolean usesTrailOffset(String accountId) { return !isRithmicType(getAccount(accountId)); }
  public static boolean isAbsoluteTrailOffset(Account account) { return isRithmicType(account); }

  // Order entry: each order goes to the service of its account.

  public static void sendOrder(MWOrder order, Object notifier)
  {
    // The platform works the orders of simulated accounts itself: they wait in the directory
    // until the market reaches them.
    if (order.isSimulatedOrder())
    {
      // The order is marked SUBMITTED, stored in the directory and announced to its listeners
      // before createHandler is called; no service is contacted.
      order.setStatus(Enums.OrderStatus.SUBMITTED);
      OrderDirectory.createOrder(order);
      OrderDirectory.notifyModified(order);
      order.createHandler();
      return;
    }
    TradingService s = service(order.getAccount());
    try
    {
      // A missing service takes the same path as a failed placement: the error is logged, the
      // status is set to REJECTED and the directory is notified.
      if (s == null) throw new MWException(com.melsanex.platform.common.ErrorCode.E_CONNECTION_FAILED, order.getAccountID());
      s.placeOrder(order);
    }
    catch (MWException e)
    {
      CommonUtil.logger.warning("AppServices::sendOrder() " + e.getMessage());
      order.setStatus(Enums.OrderStatus.REJECTED);
      OrderDirectory.notifyModified(order);
    }
  }

  public static void sendOrders(List orders, Object notifier) { for (Object o : orders) sendOrder((MWOrder)o, notifier); }
  public static void submitOrders(List orders, Object notifier) { sendOrders(orders, notifier); }

  /** Sends orders that cancel one another, natively where the account's service can. */
  public static void submitWithWindow(List orders, Object window)
  {
    if (orders.isEmpty()) return;
    // The first order's account picks the service for the whole group; a failure is only logged.
    TradingService s = service(((MWOrder)orders.get(0)).getAccount());
    try
    {
      if (s != null && s.getContext().supportsOcoOrders()) s.placeOcaOrders(orders);
      else sendOrders(orders, window);
    }
    catch (MWException e) { CommonUtil.logger.warning("AppServices::submitWithWindow() " + e.getMessage()); }
  }

  /** Sends the entry with its stop and target; they go as one bracket where the service holds them. */
  public static void sendBracketOrder(MWOrder order, MWOrder stop, MWOrder limit, Object notifier)
  {
    // The entry, stop and target are sent in that order, each one separately through sendOrder;
    // null exits are left out.
    List list = new ArrayList();
    list.add(order);
    if (stop != null) list.add(stop);
    if (limit != null) list.add(limit);
    sendOrders(list, notifier);
  }

  /** Sends a new order; a working one takes its adjusted values (at once for a simulated account). */
  public static void modifyOrder(MWOrder order, Object notifier)
  {
    // An order not yet sent is placed instead of modified. A simulated order commits its changes
    // locally. A non-simulated order with no reachable service is left unchanged.
    if (order.isNew()) { sendOrder(order, notifier); return; }
    if (order.isSimulatedOrder()) { order.commitChanges(); OrderDirectory.orderModified(order.getOrderId()); return; }
    TradingService s = service(order.getAccount());
    try { if (s != null) s.modifyOrder(order); }
    catch (MWException e) { CommonUtil.logger.warning("AppServices::modifyOrder() " + e.getMessage()); }
  }

  public static void modifyOrders(List orders) { for (Object o : orders) modifyOrder((MWOrder)o, null); }

  public static void modifyOrders(MWOrder o1, MWOrder o2, MWOrder o3, Object window)
  {
    // The three orders are modified in order, and null ones are skipped.
    for (MWOrder o : new MWOrder[] { o1, o2, o3 }) if (o != null) modifyOrder(o, window);
  }

  public static void cancelOrder(MWOrder order)
  {
    if (order == null) return;
    // A simulated order is cancelled in the directory only; a non-simulated order with no
    // reachable service is left working.
    if (order.isSimulatedOrder()) { OrderDirectory.cancelOrder(order.getOrderId()); return; }
    TradingService s = service(order.getAccount());
    if (s != null) s.cancelOrder(order);
  }

  public static void cancelOrders(List orders) { for (Object o : orders) cancelOrder((MWOrder)o); }
  public static void cancelOrders(List orders, Object notifier) { cancelOrders(orders); }

  /**
   * A market order for qty; the service of the account decides how a TIF of null is sent. An exit
   * strategy given is attached to it, as to the orders placed from the DOM's rows: the order is in
   * the directory first, so the strategy follows it to the id the service gives it.
   */
  private static void marketOrder(Ticker ticker, Account account, OrderAction action, float qty, TIF tif, OrderType type, float price, Object exit, Object window)
  {
    // Nothing is placed without an account, a ticker and a positive quantity.
    if (account == null || ticker == null || qty <= 0) return;
    // LMT builds a limit order at price; any other type builds a market order and ignores the
    // price.
    MWOrder o = type == OrderType.LMT ? OrderDirectory.createLimitOrder(account.getAccountID(), ticker, action, tif, qty, price)
        : OrderDirectory.createMarketOrder(account.getAccountID(), ticker, action, tif, qty);
    // The exit strategy is attached after the order exists in the directory but before it is sent.
    // The window is passed only when it is a cu.ConfigListener, and null otherwise.
    if (exit instanceof com.melsanex.platform.databean.ExitStrategy)
      ((com.melsanex.platform.databean.ExitStrategy)exit).attach(window instanceof cu.ConfigListener ? (cu.ConfigListener)window : null, tif, o);
    sendOrder(o, null);
  }

  public static void buyMarket(Ticker ticker, Account account, float qty, TIF tif, Object exit, Object window) { marketOrder(ticker, account, OrderAction.BUY, qty, tif, OrderType.MKT, 0, exit, window); }
  public static void sellMarket(Ticker ticker, Account account, float qty, TIF tif, Object exit, Object window) { marketOrder(ticker, account, OrderAction.SELL, qty, tif, OrderType.MKT, 0, exit, window); }

  /** A limit buy at the bid, offset by ticks. */
  public static void buyAtBid(Ticker ticker, Account account, float qty, TIF tif, int offset, Object exit, Object window)
  {
    // A positive offset raises the buy toward the ask: a bid of 100.25, an offset of 2 and a tick
    // of 0.25 give 100.75.
    float price = (float)(ticker.getBidPrice() + offset * ticker.getInstrument().getMinTick());
    marketOrder(ticker, account, OrderAction.BUY, qty, tif, OrderType.LMT, price, exit, window);
  }

  /** A limit sell at the ask, offset by ticks. */
  public static void sellAtAsk(Ticker ticker, Account account, float qty, TIF tif, int offset, Object exit, Object window)
  {
    // A positive offset lowers the sell toward the bid: an ask of 100.50, an offset of 1 and a
    // tick of 0.25 give 100.25.
    float price = (float)(ticker.getAskPrice() - offset * ticker.getInstrument().getMinTick());
    marketOrder(ticker, account, OrderAction.SELL, qty, tif, OrderType.LMT, price, exit, window);
  }

  /** Closes the position of the account in the instrument with a market order, cancelling its working orders first when asked. */
  public static void flatten(Account account, MWInstrument instr, boolean cancelOrders, Object window)
  {
    if (account == null || instr == null) return;
    if (cancelOrders)
    {
      // Only working orders are cancelled: a rejected one is done, and the service refuses to cancel it.
      List working = new ArrayList();
      for (Object o : OrderDirectory.getOpenOrders(instr))
        if (CommonUtil.isEqual(((MWOrder)o).getAccountID(), account.getAccountID()) && ((MWOrder)o).isActive()) working.add(o);
      cancelOrders(working);
    }
    float pos = PositionDirectory.getPosition(instr, account);
    // The sign picks the side and the size is the absolute value: a position of -3 sends a buy of
    // 3 with no TIF. A flat position sends nothing, although the cancellations above still happen.
    if (pos != 0) marketOrder(LiveTicker.get(instr), account, pos > 0 ? OrderAction.SELL : OrderAction.BUY, Math.abs(pos), null, OrderType.MKT, 0, null, null);
  }

  public static void flattenPosition(Account account, MWInstrument instr, boolean cancelOrders, Object notifier) { flatten(account, instr, cancelOrders, notifier); }
  public static void closeAccountPosition(Account account, MWInstrument instr, boolean cancelOrders, Object window) { flatten(account, instr, cancelOrders, window); }
  public static void closePosition(Position position, Object window) { flatten(position.getAccount(), position.getInstrument(), false, window); }

  /** Turns the position around: a market order for twice its size the other way. */
  public static void reverse(Account account, MWInstrument instr, Object window)
  {
    if (account == null || instr == null) return;
    float pos = PositionDirectory.getPosition(instr, account);
    // Example: a long position of 2 sends a sell of 4, which leaves a short position of 2.
    if (pos != 0) marketOrder(LiveTicker.get(instr), account, pos > 0 ? OrderAction.SELL : OrderAction.BUY, 2 * Math.abs(pos), null, OrderType.MKT, 0, null, null);
  }

  /** Moves the stops of the position to its average price, offset by ticks. */
  public static void breakEven(Account account, MWInstrument instr, int offset, Object window)
  {
    if (account == null || instr == null) return;
    float pos = PositionDirectory.getPosition(instr, account);
    if (pos == 0) return;
    // The offset always moves the price in the position's favour: an average of 50.00, an offset
    // of 2 and a tick of 0.25 give 50.50 when long and 49.50 when short.
    float price = (float)(PositionDirectory.getAvgPrice(instr, account) + Math.signum(pos) * offset * instr.getMinTick());
    for (Object o : OrderDirectory.getOpenOrders(instr))
    {
      MWOrder order = (MWOrder)o;
      // Every STP order of this account in the instrument is moved and sent through modifyOrder.
      if (!CommonUtil.isEqual(order.getAccountID(), account.getAccountID()) || order.getType() != OrderType.STP) continue;
      order.setStopPrice(price);
      modifyOrder(order, window);
    }
  }

  /** True when the orders are linked so that one cancels the other at the service. */
  public static boolean isLinked(List orders)
  {
    String oco = null;
    for (Object o : orders)
    {
      // A null entry, a blank id, or two different ids make the orders unlinked; an empty list
      // gives false because oco stays null.
      if (o == null) return false;
      String id = ((MWOrder)o).getOCAId();
      if (CommonUtil.isBlank(id) || (oco != null && !oco.equals(id))) return false;
      oco = id;
    }
    return oco != null;
  }
}
