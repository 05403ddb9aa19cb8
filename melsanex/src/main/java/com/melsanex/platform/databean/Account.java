/*
 * Holds one trading account's identity, settings and reported figures, and tells listeners of
 * changes through the ObservableBean base. Broker figures live in a concurrent map keyed by column
 * name. The typed getters read them as doubles, with zero for missing, while getProperty returns
 * the raw value so a table can tell absent from zero. adjustAccount and calcPnl change figures
 * through the same setters, so every update fires an event. Static helpers issue position ids from
 * a shared counter and look for a simulated account among all accounts the services list.
 */
package com.melsanex.platform.databean;

import app.bean.ObservableBean;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.service.AppServices;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A trading account: its id and name, the service it trades through, the instrument types it
 * takes, and the balances and figures its broker reports. Brokers report many different figures,
 * so each is kept by its property name (the name the account columns use) and read back by
 * getProperty; listeners hear of each change under that name. Simulated and replay accounts are
 * known by their ids.
 */
public class Account extends ObservableBean
{
  /** Ids of simulated accounts start with this. */
  public static final String SIMULATED_PREFIX = "simulated";
  /** Ids of replay accounts, and of their positions, start with this. */
  public static final String REPLAY_PREFIX = "REPLAY-";

  /**
   * volatile so a default chosen on one thread is seen by others without locking.
   */
  private static volatile String defaultAccountID;
  /**
   * Seeded with the clock, so a run's ids do not repeat an earlier run's as long as that run
   * issued fewer ids than the milliseconds that have passed since it started.
   */
  private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

  private final String accountID;
  private String accountName, baseCurrency = "USD", status, type, typeDesc, fcmId;
  private boolean useAccountName, hedging, netOrders, isDefault, includeCommission = true;
  private ServiceType serviceType;
  /**
   * Concurrent collections let service threads add types and figures while other threads read
   * them.
   */
  private final Set<InstrumentType> supportedTypes = new CopyOnWriteArraySet<>();
  /**
   * Values are whatever setField was given: Double from the double setters and Integer from
   * buyLimit and sellLimit, so readers should go through Number.
   */
  private final Map<String, Object> fields = new ConcurrentHashMap<>();

  public Account(String accountID)
  {
    this.accountID = accountID;
  }

  /** A new position id. */
  public static String genUniqueID()
  {
    // Shares its counter with genUniqueReplayID, so a normal id and a replay id never carry the
    // same number.
    return String.valueOf(nextId.incrementAndGet());
  }

  /** A new position id for replay. */
  public static String genUniqueReplayID()
  {
    return REPLAY_PREFIX + nextId.incrementAndGet();
  }

  /** True when a simulated account is among the accounts. */
  public static boolean isSimulatedEnabled()
  {
    // Scans every account the services list on each call and stops at the first simulated one.
    for (Account a : (List<Account>)AppServices.getAllAccounts())
      if (a.isSimulatedAccount()) return true;
    return false;
  }

  /** The id of the account the user chose as the default, or null. */
  public static String getDefaultAccountID() { return defaultAccountID; }
  public static void setDefaultAccountID(String id) { defaultAccountID = id; }

  public String getAccountID() { return accountID; }
  /**
   * An account without an id matches nothing, not even null.
   */
  public boolean isAccount(String id) { return accountID != null && accountID.equals(id); }
  public String getAccountName() { return accountName; }
  public void setAccountName(String name) { String o = accountName; accountName = name; firePropertyChange("accountName", o, name); }
  public void setUseAccountName(boolean b) { useAccountName = b; }
  /** The name where the broker gives one and it is to be shown, else the id. */
  public String getDisplayName() { return useAccountName && accountName != null && !accountName.isEmpty() ? accountName : accountID; }

  /** The service the account trades through; set by the service that adds the account. */
  public ServiceType getServiceType() { return serviceType; }
  public void setServiceType(ServiceType t) { serviceType = t; }
  public boolean isIB() { return serviceType == ServiceType.IB; }
  /**
   * Lower-casing makes the prefix check case-insensitive, so SIMULATED-1 counts; replay ids must
   * match the prefix exactly.
   */
  public boolean isSimulatedAccount() { return accountID != null && accountID.toLowerCase().startsWith(SIMULATED_PREFIX); }
  public boolean isReplay() { return accountID != null && accountID.startsWith(REPLAY_PREFIX); }

  /** Group accounts (allocations) trade for several accounts; brokers that have them override this. */
  public boolean isGroupAccount() { return false; }
  /** Trade copier accounts copy a lead account's orders; the copier's accounts override this. */
  public boolean isTradeCopier() { return false; }
  /** The account whose orders and history this one shares: itself, unless a copier account says otherwise. */
  public Account getLeadAccount() { return this; }
  /**
   * Falls back to this account's own id when an override returns null.
   */
  public String getLeadAccountId() { Account a = getLeadAccount(); return a == null ? accountID : a.getAccountID(); }

  public void addSupportedType(InstrumentType t) { if (t != null) supportedTypes.add(t); }
  /** True when the account takes the instrument type; an account with no list takes every type. */
  public boolean isSupported(InstrumentType t) { return supportedTypes.isEmpty() || supportedTypes.contains(t); }

  public String getBaseCurrency() { return baseCurrency; }
  /**
   * A null currency leaves the value as it was; the event then carries equal old and new values.
   */
  public void setBaseCurrency(String c) { String o = baseCurrency; if (c != null) baseCurrency = c; firePropertyChange("baseCurrency", o, baseCurrency); }
  public String getStatus() { return status; }
  public void setStatus(String s) { String o = status; status = s; firePropertyChange("status", o, s); }
  public String getType() { return type; }
  public void setType(String t) { String o = type; type = t; firePropertyChange("type", o, t); }
  public String getTypeDesc() { return typeDesc; }
  public void setTypeDesc(String d) { String o = typeDesc; typeDesc = d; firePropertyChange("typeDesc", o, d); }
  public String getFcmId() { return fcmId; }
  public void setFcmId(String id) { fcmId = id; }
  public boolean isHedging() { return hedging; }
  public void setHedging(boolean b) { hedging = b; }
  public boolean isNetOrders() { return netOrders; }
  public void setNetOrders(boolean b) { netOrders = b; }
  public boolean isDefault() { return isDefault; }
  public void setDefault(boolean b) { boolean o = isDefault; isDefault = b; firePropertyChange("default", o, b); }
  /** Simulated fills charge their commission to the account's balance. */
  public boolean isIncludeCommission() { return includeCommission; }

  // The reported figures, kept by property name.

  /** The figure under the name, or null where the broker has not reported it. */
  protected Double getField(String key)
  {
    Object v = fields.get(key);
    // Only numbers count as figures: a string stored under the key reads as null here, though
    // getProperty still returns it.
    return v instanceof Number ? ((Number)v).doubleValue() : null;
  }

  protected void setField(String key, Object value)
  {
    // Null removes the key, since ConcurrentHashMap rejects null values; the removed or replaced
    // value becomes the event's old value.
    Object old = value == null ? fields.remove(key) : fields.put(key, value);
    firePropertyChange(key, old, value);
  }

  /**
   * Missing figures read as 0, so the sums in adjustAccount start from zero for a field that was
   * never reported.
   */
  private double field(String key) { Double d = getField(key); return d == null ? 0 : d; }

  @Override
  public Object getProperty(String key)
  {
    Object v = fields.get(key);
    // A stored figure takes precedence, and names not in the map fall back to the base class
    // lookup.
    return v != null ? v : super.getProperty(key);
  }

  public double getBalance() { return field("balance"); }
  public void setBalance(double v) { setField("balance", v); }
  public double getCashBalance() { return field("cashBalance"); }
  public void setCashBalance(double v) { setField("cashBalance", v); }
  public double getAvailableFunds() { return field("availableFunds"); }
  public void setAvailableFunds(double v) { setField("availableFunds", v); }
  public void setMarginUsed(double v) { setField("marginUsed", v); }
  public double getBuyingPower() { return field("buyingPower"); }
  public void setBuyingPower(double v) { setField("buyingPower", v); }
  public double getEquity() { return field("equity"); }
  public void setEquity(double v) { setField("equity", v); }
  public void setMarketValue(double v) { setField("marketValue", v); }
  public double getSessionPL() { return field("sessionPL"); }
  public void setSessionPL(double v) { setField("sessionPL", v); }
  public void setUnclearedDeposit(double v) { setField("unclearedDeposit", v); }
  public double getTotalPL() { return field("totalPL"); }
  public void setTotalPL(double v) { setField("totalPL", v); }
  /**
   * The boxed form lets a broker clear the figure: null removes it, so getTotalPL reads 0 and
   * getProperty falls through to the base lookup.
   */
  public void setTotalPL(Double v) { setField("totalPL", v); }
  public void setMinimumBalance(double v) { setField("minimumBalance", v); }
  public void setMinimumMarginBalance(double v) { setField("minimumMargin", v); }
  public void setLossLimit(double v) { setField("lossLimit", v); }
  /**
   * Stored as Integer; getProperty returns 5 as given, while getField converts it to 5.0.
   */
  public void setBuyLimit(int v) { setField("buyLimit", v); }
  public void setSellLimit(int v) { setField("sellLimit", v); }
  public void setMarginBalance(double v) { setField("marginBalance", v); }
  public void setReservedBuyingPower(double v) { setField("reservedBuyingPower", v); }
  public void setUsedBuyingPower(double v) { setField("usedBuyingPower", v); }
  /** The open (unrealized) profit or loss. */
  public double getOpen() { return field("open"); }
  public void setOpen(double v) { setField("open", v); }
  public void setOvernightExcessEquity(double v) { setField("overnightExcessEquity", v); }
  public void setOvernightBuyingPower(double v) { setField("overnightBuyingPower", v); }
  public void setMorningExcessEquity(double v) { setField("morningExcessEquity", v); }
  public void setMarginRate(double v) { setField("marginRate", v); }
  public void setExcessEquity(double v) { setField("excessEquity", v); }
  public void setAccountValue(double v) { setField("accountValue", v); }
  public void setAccountCredit(double v) { setField("accountCredit", v); }

  /** Adds an amount (a realized profit, or a commission when negative) to the balance and equity. */
  public void adjustAccount(double amount)
  {
    // Zero returns early, so nothing changes and no events fire.
    if (amount == 0) return;
    // Each line reads and then writes on its own, firing four events: a balance of 1,000 adjusted
    // by -2.5 becomes 997.5, and the same amount moves cash, equity and available funds.
    setBalance(getBalance() + amount);
    setCashBalance(getCashBalance() + amount);
    setEquity(getEquity() + amount);
    setAvailableFunds(getAvailableFunds() + amount);
  }

  /**
   * Works out the account's profit and loss from its positions: the open profit or loss of the open
   * positions, the realized profit of the closed ones, and their sum as the session's.
   */
  public void calcPnl()
  {
    double open = 0, closed = 0;
    // Scans every position in the directory and keeps those whose account id equals this one's.
    for (Position p : (List<Position>)PositionDirectory.getAll())
    {
      if (!isAccount(p.getAccountID())) continue;
      // Only open positions add unrealized profit or loss, but every position adds its realized
      // getPnl, so a partly closed open position counts in both.
      if (p.isOpen()) open += p.getUnrealizedPnL();
      closed += p.getPnl();
    }
    setOpen(open);
    // Session profit and loss is open plus realized: open 150 and closed -40 give 110.
    setSessionPL(open + closed);
  }

  @Override
  public String toString() { return getDisplayName(); }
}
