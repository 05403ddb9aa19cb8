/*
 * Registers one connection per service type and exposes them through static methods guarded by the
 * class lock. getConnection finds or creates a connection, restores its saved login details from
 * the workspace's connections file and wraps it in a DataSourceEntry; saveConnectionInfo writes
 * them back. The query methods work on a copy of the entries and filter for connected
 * TradingService objects. A second, reentrant lock is offered to ticker subscribers.
 */
package com.melsanex.platform.service;

import app.connect.MbAllOsService;
import brivato.melsanex.BrivaToConnection;
import coinbase.CoinbaseService;
import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.service.rithmic.MesCapitalService;
import com.melsanex.platform.service.rithmic.RithmicService;
import com.melsanex.platform.service.srvc.ServiceConnection;
import com.melsanex.platform.service.srvc.TradingService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Holds the services the user set up, one entry per service type, and the lock that ticker
 * subscribers take while they change their subscriptions.
 */
public class ServiceManager
{
  /**
   * Holds at most one entry per type because getConnection searches before it creates.
   */
  private static final List<DataSourceEntry> entries = new ArrayList<>();
  private static final ReentrantLock lock = new ReentrantLock();
  /**
   * Stays null until the first connection is created, so getInstance returns null before then.
   */
  private static ServiceManager instance;

  private ServiceManager() {}

  static synchronized ServiceManager getInstance() { return instance; }

  /**
   * The connection for a service type, created on first request from the type the user picked.
   * Null for a type that has no connector.
   */
  public static synchronized ServiceConnection getConnection(ServiceType type)
  {
    // Matched on each entry's first connection; a second call for the same type returns the same
    // object.
    for (DataSourceEntry e : entries)
      if (e.getConnection().getServiceType() == type) return e.getConnection();
    ServiceConnection conn = createConnection(type);
    // A type with no connector adds nothing, so every later call for it returns null again.
    if (conn == null) return null;
    JSONObject saved = readConnectionInfo().optJSONObject(type.name());
    // The saved object sits under type.name(); when present it replaces every login field, and
    // fields missing from it become null.
    if (saved != null) conn.getConnectionInfo().fromJSON(saved);
    entries.add(new DataSourceEntry(conn));
    if (instance == null) instance = new ServiceManager();
    return conn;
  }

  /** The service types createConnection makes a connection for, which setup offers. */
  public static final List<ServiceType> CONNECTABLE_TYPES = List.of(ServiceType.RITHMIC, ServiceType.MES_CAPITAL, ServiceType.COINBASE,
      ServiceType.TRADEKING, ServiceType.BRIVATO);

  /**
   * Must stay in step with CONNECTABLE_TYPES; every other type gets null.
   */
  private static ServiceConnection createConnection(ServiceType type)
  {
    switch (type)
    {
      case RITHMIC: return new RithmicService(type);
      case MES_CAPITAL: return new MesCapitalService();
      case COINBASE: return new CoinbaseService();
      // The Ally (formerly TradeKing) connector; its log lines still name it TKService.
      case TRADEKING: return new MbAllOsService();
      case BRIVATO: return new BrivaToConnection();
      default: return null;
    }
  }

  /** The login details kept in the workspace, by service type. */
  private static JSONObject readConnectionInfo()
  {
    File f = Workspace.findFile("connections");
    try {
      // A missing file gives an empty object, and a read or parse error is logged and does the
      // same, so callers never see an exception.
      return f.exists() ? new JSONObject(CommonUtil.readFile(f)) : new JSONObject();
    }
    catch (Exception e) {
      CommonUtil.logger.warning("ServiceManager::readConnectionInfo() " + e.getMessage());
      return new JSONObject();
    }
  }

  /** Keeps each connection's login details in the workspace, as the login dialog left them. */
  public static synchronized void saveConnectionInfo()
  {
    // The file is read first so that entries for types not created in this session survive; each
    // created type replaces only its own key.
    JSONObject all = readConnectionInfo();
    for (DataSourceEntry e : entries) all.put(e.getConnection().getServiceType().name(), e.getConnection().getConnectionInfo().toJSON());
    CommonUtil.writeFile(Workspace.findFile("connections"), all.toString(2));
  }

  public static synchronized List<DataSourceEntry> getAvailableServices() { return new ArrayList<>(entries); }

  public static List<ServiceConnection> getConnections()
  {
    List<ServiceConnection> list = new ArrayList<>();
    for (DataSourceEntry e : getAvailableServices()) list.addAll(e.getConnections());
    return list;
  }

  /** The connected services. */
  public static List<TradingService> getServices()
  {
    List<TradingService> list = new ArrayList<>();
    for (ServiceConnection c : getConnections())
      if (c.isConnected() && c instanceof TradingService) list.add((TradingService)c);
    return list;
  }

  /** The connected service whose type matches the instrument's source. */
  public static TradingService getService(MWInstrument instr)
  {
    // The first compatible service wins; a null instrument or source type gives null.
    for (TradingService s : getServices())
      if (instr != null && instr.getSourceType() != null && s.getServiceType().isCompatible(instr.getSourceType())) return s;
    return null;
  }

  public static boolean isConnected() { return !getServices().isEmpty(); }

  /** True when a service is set up and not yet connected. */
  public static boolean canConnect()
  {
    // The first unconnected connection decides through isConnectionAllowed; with none set up, or
    // all connected, the answer is false.
    for (ServiceConnection c : getConnections()) if (!c.isConnected()) return AppServices.isConnectionAllowed();
    return false;
  }

  /**
   * Only connected services are logged out, and each is reported with a null account.
   */
  public static void disconnect()
  {
    // The listeners (the windows' connection dots) hear of each service logged out.
    for (ServiceConnection c : getConnections()) if (c.isConnected()) { c.logout(); AppServices.fireDisconnected(c, null); }
  }

  public static boolean isTradable(MWInstrument instr)
  {
    TradingService s = getService(instr);
    return s != null && s.getContext().supportsOrders() && s.getContext().isTradable(instr);
  }

  /** The quote columns of the first service set up, or the standard ones. */
  public static List getDefaultColumns()
  {
    List<DataSourceEntry> list = getAvailableServices();
    List cols = new ArrayList();
    // With no service set up, the result holds the symbol and last-price columns.
    if (list.isEmpty()) { cols.add(Columns.Instrument.SYMBOL); cols.add(Columns.Ticker.LAST_PRICE); return cols; }
    for (Object c : list.get(0).getContext().getQuoteColumns()) cols.add(c);
    return cols;
  }

  /**
   * Pair every lock() with an unlock(), best in a finally; because the lock is reentrant, a thread
   * that takes it twice must release it twice.
   */
  public static void lock() { lock.lock(); }
  public static void unlock() { lock.unlock(); }
}
