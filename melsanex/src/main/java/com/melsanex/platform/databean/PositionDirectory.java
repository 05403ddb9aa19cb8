/*
 * Keeps a process-wide registry of trading positions and of per-instrument, per-account position
 * summaries, and answers quantity, average-price and P&L queries from it. Positions are held three
 * ways: by id in directory, as a flat list in allPositions, and grouped per instrument in
 * instrument2Position; summaries sit in summaryDirectory under "instrumentKey:accountId". created,
 * updated, closed and remove keep these structures in step, refresh the ticker's position and
 * average price, notify PositionListeners, and finally recompute account realized totals.
 * updatePositions compares a fresh batch against the registry and routes each position to one of
 * those four methods. Most queries first resolve the account to its lead account and match
 * positions against that id.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.util.ItemList;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.service.AppServices;
import listener.PLListener;
import listener.PositionListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state and methods are static, so there are no instances and every caller shares the same
 * maps and listener lists.
 */
public class PositionDirectory
{
  /*
   * Removes all positions matching the specified connection.
   */
  public static void removeByConnection(ConnectionID connID)
  {
    // A null connection matches nothing, so nothing is removed and no listener fires.
    if (connID == null) return;
    synchronized (directory)
    {
      // Iterates over a copy of the values because remove(p) deletes from directory; remove's own
      // synchronized block on directory re-enters the monitor this thread already holds.
      List list = new ArrayList(directory.values());
      for (int i = 0; i < list.size(); i++)
      {
        Position p = (Position) list.get(i);
        if (p != null && p.getConnId()!=null && connID.equals(p.getConnId()))
          remove(p);
      }
    }
    // Summaries are only collected and unmapped while the lock is held; listeners and destroy run
    // after it is released, so a listener never runs while summaryDirectory is locked.
    List<PositionSummary> files = new ArrayList<>();
    synchronized (summaryDirectory)
    {
      // A snapshot of the keys lets entries be removed from summaryDirectory inside the loop.
      List<String> slist = new ArrayList<>(summaryDirectory.keySet());
      for (int i = 0; i < slist.size(); i++)
      {
        PositionSummary ps = (PositionSummary) summaryDirectory.get(slist.get(i));
        if (ps != null  && ps.getConnId() != null && ps.getConnId().equals(connID))
        {
          files.add(ps);
          summaryDirectory.remove(slist.get(i));
        }
      }
    }
    for (PositionSummary ps : files) 
    { 
      // Each listener call is wrapped separately, so an exception from one listener is printed and
      // the remaining listeners and destroy still run.
      for (PositionListener listener : (List<PositionListener>) listeners.getItems()) 
      {
        try
        {
          listener.summaryRemoved(ps);
        }
        catch (Exception e) { e.printStackTrace(); }
      }  
      // The summary is destroyed only after every listener has been told about it.
      ps.destroy();
    }
  }

  /*
   * Removes all positions matching the specified connection and state.
   */
  public static void removeByConnection(ConnectionID connID, boolean open)
  {
    // Same flow as the single-argument version, but only positions whose isOpen() equals open are
    // removed.
    if (connID == null) return;
    synchronized (directory)
    {
      List list = new ArrayList(directory.values());
      for (int i = 0; i < list.size(); i++)
      {
        Position p = (Position) list.get(i);
        if (p != null && p.getConnId()!=null && connID.equals(p.getConnId()))
          if (p.isOpen() == open)
            remove(p);
      }
    }
    List<PositionSummary> files = new ArrayList<>();
    synchronized (summaryDirectory)
    {
      List<String> slist = new ArrayList<>(summaryDirectory.keySet());
      for (int i = 0; i < slist.size(); i++)
      {
        PositionSummary ps = (PositionSummary) summaryDirectory.get(slist.get(i));
        // Summaries are not checked for state: when open is true all of the connection's summaries
        // are dropped, and when open is false they are all kept.
        if (ps != null  && ps.getConnId() != null && ps.getConnId().equals(connID))
          if (open)
          {
            files.add(ps);
            summaryDirectory.remove(slist.get(i));
          }
      }
    }
    for (PositionSummary ps : files) 
    { 
      for (PositionListener listener : (List<PositionListener>) listeners.getItems()) 
      {
        try
        {
          listener.summaryRemoved(ps);
        }
        catch (Exception e) { e.printStackTrace(); }
      }  
      ps.destroy();
    }
  }
  
  public static void removeByAccount(String account)
  {
    // Positions and summaries are stored under the lead account id, so the given id is replaced by
    // its lead id when the account is known; an unknown id is used as given.
    Account acct = AppServices.findAccount(account);
    if (acct != null) account = acct.getLeadAccountId();
    // getByAccount builds a new list, so remove(p) can modify the registry while this loop runs.
    List<Position> list = getByAccount(account);
    for (Position p : list)
      remove(p);
    
    List<PositionSummary> files = new ArrayList<>();
    synchronized (summaryDirectory)
    {
      List<String> slist = new ArrayList<>(summaryDirectory.keySet());
      for (String sl : slist)
      {
        PositionSummary ps = (PositionSummary) summaryDirectory.get(sl);
        // Summaries are matched on the same lead id; null entries and other accounts are skipped.
        if (ps == null || !CommonUtil.isEqual(ps.getAccountId(), account)) continue;
        files.add(ps);
        summaryDirectory.remove(sl);
      }
    }
    for (PositionSummary ps : files) 
    { 
      for (PositionListener listener : (List<PositionListener>) listeners.getItems()) 
      {
        try
        {
          listener.summaryRemoved(ps);
        }
        catch (Exception e) { e.printStackTrace(); }
      }  
      ps.destroy();
    }
  }
  
  public static void updateTickerPosition(Ticker ticker)
  {
    // Only LiveTicker instances carry a position and average; any other ticker, including null, is
    // ignored.
    if (!(ticker instanceof LiveTicker)) return;
    LiveTicker ticker2 = (LiveTicker)ticker;
    List<Position> list = getByInstrument(ticker2.getInstrument());
    // No positions on the instrument: the ticker is zeroed and its unrealized P&L recalculated.
    if (CommonUtil.isEmpty(list))
    {
      ticker2.setPosition(0);
      ticker2.setAvgPrice(0);
      ticker2.updateUnrealizedPnL();
    }
    else
    {
      // Signed, quantity-weighted mean over open non-replay positions: +2 @ 100 and +1 @ 103 give
      // qty 3, cost 303 and average 101.
      float cost=0f, qty=0f;
      for (Position p : list)
      {
        if (p.isReplay() || !p.isOpen()) continue;
        qty += p.getQuantity();
        cost += p.getQuantity() * p.getAvgPrice();
      }
      // When long and short quantities cancel, for example +2 @ 100 and -2 @ 101, position and
      // average are both reset to zero.
      if (qty == 0f)
      {
        ticker2.setPosition(0);
        ticker2.setAvgPrice(0);
      }
      else
      {
        ticker2.setPosition(qty);
        // With shorts both cost and qty are negative, so -2 @ 100 gives -200 / -2 = 100, a
        // positive price.
        ticker2.setAvgPrice(cost/qty);
      }
      ticker2.updateUnrealizedPnL();
    }
  }
  
  /*
   * Returns all the positions mapped to this instrument.
   */
  public static List getByInstrument(MWInstrument acctInstr)
  {
    // A null instrument returns null instead of an empty list.
    if (acctInstr == null) return null;
    synchronized (instrument2Position)
    {
      ItemList list = (ItemList) instrument2Position.get(acctInstr);
      // Any non-null instrument gets an empty ItemList stored on first lookup, so this method
      // never returns null for it, and the map gains one entry per instrument ever queried.
      if (list == null)
      {
        list = new ItemList();
        instrument2Position.put(acctInstr, list);
      }
      return list.getItems();
    }
  }
  
  /*
   * Returns the positions for this instrument that belong to the given account.
   */
  public static List getByInstrument(MWInstrument acctInstr, String acct)
  {
    // Positions are matched by the lead account id.
    Account account = AppServices.findAccount(acct);
    if (account != null) acct = account.getLeadAccountId();
    // Switches to the account-specific instrument so that the lookup below uses the same key under
    // which that account's positions were mapped.
    if (acctInstr != null) 
      acctInstr = acctInstr.getAcctInstrument(AppServices.findAccount(acct));
    List<Position> list = getByInstrument(acctInstr);
    // A null or empty list is returned as is; otherwise a new filtered list is built.
    if (CommonUtil.isEmpty(list)) return list;
    List<Position> copy = new ArrayList<>();
    for (Position p : list)
      if (CommonUtil.isEqual(p.getAccountID(), acct))
        copy.add(p);
    return copy;
  }
  
  /**
   * A blank acct or instrKey disables that filter, so with both blank every position is returned;
   * acct is compared exactly, with no lead-account resolution.
   */
  public static List byAcctAndInstr(String acct, String instrKey)
  {
    ArrayList list = new ArrayList();
    for (Position p : (List<Position>) allPositions.getItems())
    {
      if (!CommonUtil.isBlank(acct) && !CommonUtil.isEqual(p.getAccountID(), acct))
        continue;
      if (!CommonUtil.isBlank(instrKey) && !CommonUtil.isEqual(p.getInstrument().getKey(), instrKey)) 
        continue;
      list.add(p);
    }
    return list;
  }
  
  /**
   * Contains all positions (open and closed)
   */
  public static List getByAccount(String acct)
  {
    // Resolves to the lead account id; an unknown id is compared as given.
    Account acctObj = AppServices.findAccount(acct);
    if (acctObj != null)
      acct = acctObj.getLeadAccountId();

    List list = new ArrayList();
    List all = getAll();
    for (int i = 0; i < all.size(); i++)
    {
      Position p = (Position) all.get(i);
      if (CommonUtil.isEqual(p.getAccountID(), acct))
        list.add(p);
    }
    return list;
  }

  /*
   * Returns the number of contracts the platform thinks you have.
   */
  public static float getPosition(MWInstrument instr, Account account)
  {
    // If no account is passed, look one up for the instrument.
    if (account == null) 
      account = AppServices.findAccount(instr);
    // No explicit account and none found for the instrument gives a position of zero.
    if (account == null) 
      return 0f;
    // Group and member accounts are summed from the lead account, and every later check uses the
    // lead account's id.
    account = account.getLeadAccount();
    float position = 0;
    if (instr == null) return 0f;
    boolean groupAccount = account.isGroupAccount();
    String acctId = account.getAccountID();
    // The instrument is switched to its account-specific form so that the lookup hits that
    // account's mapped positions.
    List<Position> positions = getByInstrument(instr.getAcctInstrument(account));
    
    for (Position pos : positions)
    {
      if (pos == null || !pos.isOpen()) continue;
      // Replay positions count only when their account equals the lead id exactly, even for a
      // group account.
      if (pos.isReplay() && !CommonUtil.isEqual(pos.getAccountID(), acctId))
        continue;
      // For a non-group account other accounts' positions are skipped unless acctId is blank; a
      // group account keeps all of them, so group G with A +2 and B -1 open returns 1.
      if (!groupAccount && !CommonUtil.isEqual(pos.getAccountID(), acctId) && !CommonUtil.isBlank(acctId)) continue;
      // Quantities are signed, so long and short positions net against each other.
      position += pos.getQuantity();
    }
    return position;
  }
  
  /**
   * Applies the same account and replay filters as getPosition but returns true at the first
   * qualifying open position instead of summing.
   */
  public static boolean hasOpenPositions(MWInstrument instr, Account account) 
  {
    // If no account is passed, look one up for the instrument.
    if (account == null) 
      account = AppServices.findAccount(instr);
    if (account == null) return false;
    account = account.getLeadAccount();
    if (instr == null) return false;
    boolean groupAccount = account.isGroupAccount();
    String acctId = account.getAccountID();
    List<Position> positions = getByInstrument(instr.getAcctInstrument(account));
    
    for (Position pos : positions)
    {
      if (pos == null || !pos.isOpen()) continue;
      if (pos.isReplay() && !CommonUtil.isEqual(pos.getAccountID(), acctId))
        continue;
      if (!groupAccount && !CommonUtil.isEqual(pos.getAccountID(), acctId) && !CommonUtil.isBlank(acctId)) continue;
      return true;
    }
    return false;
  }

  /**
   * Calculates the unrealized P&L for the supplied instrument and account id.
   */
  public static double getPL(MWInstrument instr, String account)
  {
    if (instr == null) return 0.0;
    // If the id is not a known account, acctObj stays null: groupAccount is false, the raw string
    // is matched, and getAcctInstrument receives null.
    Account acctObj = AppServices.findAccount(account);
    if (acctObj != null)
    {
      acctObj = acctObj.getLeadAccount();
      account = acctObj.getLeadAccountId();
    }
    boolean groupAccount = acctObj != null && acctObj.isGroupAccount();
    double pl = 0.0;
    // Sums getUnrealizedPnL over open positions using the same filters as getPosition.
    List<Position> positions = getByInstrument(instr.getAcctInstrument(acctObj));
    for (Position pos : positions)
    {
      if (pos == null || !pos.isOpen()) continue;
      if (pos.isReplay() && !CommonUtil.isEqual(pos.getAccountID(), account))
        continue;
      if (!groupAccount && !CommonUtil.isEqual(pos.getAccountID(), account) && !CommonUtil.isBlank(account)) continue;
      pl += pos.getUnrealizedPnL();
    }
    return CommonUtil.round(pl, 4);
  }
  
  /**
   * Calculate the unrealized P&L for the supplied instrument and account.
   */
  public static double getPL(MWInstrument instr, Account account)
  {
    // Takes the account object directly, so unlike the String overload there is no lookup and a
    // null account gives zero.
    if (instr == null || account == null) return 0.0;
    account = account.getLeadAccount();
    boolean groupAccount = account.isGroupAccount();
    double pl = 0.0;
    String acctId = account.getAccountID();
    List<Position> positions = getByInstrument(instr.getAcctInstrument(account));
    for (Position pos : positions)
    {
      if (pos == null || !pos.isOpen()) continue;
      if (pos.isReplay() && !CommonUtil.isEqual(pos.getAccountID(), acctId))
        continue;
      if (!groupAccount && !CommonUtil.isEqual(pos.getAccountID(), acctId) && !CommonUtil.isBlank(acctId)) continue;
      pl += pos.getUnrealizedPnL();
    }
    return CommonUtil.round(pl, 4);
  }
  
  /**
   * Returns the realized profit and loss for this instrument.
   */
  public static double getRealizedPL(MWInstrument instr, Account account)
  {
    if (instr == null || account == null) return 0.0;
    account = account.getLeadAccount();
    boolean groupAccount = account.isGroupAccount();
    double pl = 0.0;
    String acctId = account.getAccountID();
    List<Position> positions = getByInstrument(instr.getAcctInstrument(account));
    for (Position pos : positions)
    {
      // The inverse of the P&L filter: only closed positions count, and their getPnl() values are
      // summed as realized P&L.
      if (pos == null || pos.isOpen()) continue;
      if (pos.isReplay() && !CommonUtil.isEqual(pos.getAccountID(), acctId))
        continue;
      if (!groupAccount && !CommonUtil.isEqual(pos.getAccountID(), acctId) && !CommonUtil.isBlank(acctId)) continue;
      pl += pos.getPnl();
    }
    return CommonUtil.round(pl, 4);
  }

  /**
   * Gets the realized P&L for the supplied instrument and account.
   */
  public static double getRealizedPL(MWInstrument instr, String account)
  {
    if (instr == null) return 0.0;
    // An unknown account id leaves acctObj null and the id is matched as given, as in the String
    // overload of getPL.
    Account acctObj = AppServices.findAccount(account);
    if (acctObj != null)
    {
      acctObj = acctObj.getLeadAccount();
      account = acctObj.getLeadAccountId();
    }
    boolean groupAccount = acctObj != null && acctObj.isGroupAccount();
    double pl = 0.0;
    List<Position> positions = getByInstrument(instr.getAcctInstrument(acctObj));
    for (Position pos : positions)
    {
      if (pos == null || pos.isOpen()) continue;
      if (pos.isReplay() && !CommonUtil.isEqual(pos.getAccountID(), account))
        continue;
      if (!groupAccount && !CommonUtil.isEqual(pos.getAccountID(), account) && !CommonUtil.isBlank(account)) continue;
      pl += pos.getPnl();
    }
    return CommonUtil.round(pl, 4);
  }

  /**
   * Returns the number of points this position has moved in your favor. 
   * Ex: you are long a contract @ 1000 and the ticker is trading @ 1100 the
   * price movement is 100. You are short a contract @ 1000 and the ticker is
   * trading @ 1100, the price movement is -100.
   */
  public static float getPriceMovement(Ticker ticker, Account acct)
  {
    if (ticker == null) return 0;
    // getPosition looks up an account when acct is null, but getAvgPrice below is called with acct
    // as passed.
    float position = getPosition(ticker.getInstrument(), acct);
    if (position == 0) return 0;
    float avgPrice = getAvgPrice(ticker.getInstrument(), acct);
    if (avgPrice == 0) return 0;
    // The signed position is handed to the ticker so it can choose the price for that side; the
    // sign of the result then flips for shorts so that a gain is always positive.
    float currentPrice = ticker.getCurrentPrice(position);
    return position > 0 ? currentPrice - avgPrice : avgPrice - currentPrice;
  }

  /*
   * Returns the average price our current trades were executed at. If you are
   * long 3 contracts and bought 1 @ 2000, 1 @ 2000 and 1 @ 2001 this would
   * return 2000.33. When both long and short positions are open, the combined
   * P&L is converted back into a price move.
   */
  public static float getAvgPrice(MWInstrument instr, Account account)
  {
    if (instr == null) return 0f;
    // Long and short sides are accumulated separately as quantity-weighted sums; a position with
    // zero quantity falls into the short bucket but adds nothing.
    float longAvg = 0f, shortAvg = 0f;
    float longQty=0f, shortQty = 0f;
    // A null account is allowed here: acctId is then null and the instrument is looked up with a
    // null account.
    if (account != null) account = account.getLeadAccount();
    boolean groupAccount = account != null && account.isGroupAccount();
    String acctId = account == null ? null : account.getAccountID();
    MWInstrument acctInstr = instr.getAcctInstrument(account);
    List<Position> positions = getByInstrument(acctInstr);
    for (Position pos : positions)
    {
      if (pos == null || !pos.isOpen()) continue;
      if (pos.isReplay() && !CommonUtil.isEqual(pos.getAccountID(), acctId))
        continue;
      if (!groupAccount && !CommonUtil.isEqual(pos.getAccountID(), acctId) && !CommonUtil.isBlank(acctId)) continue;
      if (pos.getQuantity() > 0)
      {
        longAvg += pos.getQuantity() * pos.getAvgPrice();
        longQty += pos.getQuantity();
      }
      else
      {
        shortAvg += pos.getQuantity() * pos.getAvgPrice();
        shortQty += pos.getQuantity();
      }
    }
    if (longQty == 0 && shortQty == 0) return 0f;
    // Only shorts: both sums are negative, so -2 @ 100 and -1 @ 103 give -303 / -3 = 101.
    if (longQty == 0) return shortAvg/shortQty;
    if (shortQty == 0) return longAvg/longQty;
    // Combine the long and short P&L and convert it back to a price move.
    double pl = acctInstr.calcPnL(longAvg/longQty, longQty) + acctInstr.calcPnL(shortAvg/shortQty, shortQty);
    double move = acctInstr.calcRawMove(pl, longQty+shortQty);
    return (float)move;
  }

  /*
   * Returns the open position for this instrument and account, or null if
   * none is found.
   */
  public static Position findByInstrument(MWInstrument instrument, String account)
  {
    // Candidates are collected first so that a warning can be logged when more than one matches.
    List<Position> list = new ArrayList<Position>();
    Account acctObj = AppServices.findAccount(account);
    if (acctObj != null)
    {
      acctObj = acctObj.getLeadAccount();
      account = acctObj.getLeadAccountId();
    }
    boolean groupAccount = acctObj != null && acctObj.isGroupAccount();
    List<Position> all = getAll();
    for (Position pos : all)
    {
      if (!pos.isOpen()) continue;
      // Instruments are compared by reference, so the caller must pass the same instance that the
      // position holds.
      if (pos.getInstrument() != instrument) continue;
      if (pos.isReplay() && !CommonUtil.isEqual(pos.getAccountID(), account)) continue;
      // Other accounts' non-replay positions are accepted only for a group account.
      if (CommonUtil.isEqual(pos.getAccountID(), account) || groupAccount)
        list.add(pos);
    }
    if (CommonUtil.isEmpty(list)) return null;
    if (list.size() > 1) CommonUtil.logger.warning("PositionDirectory::findByInstrument() multiple positions found for: " + 
        instrument.getKey() + " acct: " + account);
    // When several match, the first in getAll() order is returned.
    return list.get(0);
  }

  /**
   * Get all open positions by instrument (in all accounts). Includes replay positions
   */
  public static List getOpen(MWInstrument instr)
  {
    List list = new ArrayList();
    // A null instrument returns every open position across all accounts.
    if (instr == null)
    {
      List all = getAll();
      for (int i = 0; i < all.size(); i++)
      {
        Position p = (Position) all.get(i);
        if (p.isOpen())
          list.add(p);
      }
    }
    else
    {
      // Looks up by the instrument as passed, with no account-specific conversion, and
      // de-duplicates by id within the result.
      List positions = getByInstrument(instr);
      for (int i = 0; i < positions.size(); i++)
      {
        Position p = (Position) positions.get(i);
        if (!contains(list, p) && p.isOpen())
          list.add(p);
      }
    }
    return list;
  }

  /**
   * All open positions by instrument for this account. Includes replay positions
   */
  public static List getOpen(MWInstrument instr, String acctId)
  {
    List list = new ArrayList();
    Account account = AppServices.findAccount(acctId);
    if (account != null)
      acctId = account.getLeadAccount().getLeadAccountId();
    if (instr == null)
    {
      List<Position> all = getAll();
      for (int i = 0; i < all.size(); i++)
      {
        Position p = (Position) all.get(i);
        if (p.isOpen() && CommonUtil.isEqual(acctId, p.getAccountID()))
          list.add(p);
      }
    }
    else
    {
      List positions = getByInstrument(instr);
      for (int i = 0; i < positions.size(); i++)
      {
        Position p = (Position) positions.get(i);
        if (!contains(list, p) && p.isOpen() && CommonUtil.isEqual(acctId, p.getAccountID()))
          list.add(p);
      }
    }
    return list;
  }

  public static List getAll()
  {
    // Returns allPositions.getItems() directly; callers in this class only iterate it.
    return allPositions.getItems();
  }
  
  public static List getAllSummaries()
  {
    if (summaryDirectory == null) return new ArrayList();
    synchronized (summaryDirectory)
    {
      // Returns a new list built under the lock, so callers may iterate it while summaries are
      // removed, as updatePositions does.
      return new ArrayList<PositionSummary>(summaryDirectory.values());
    }
  }

  /**
   * Returns all open positions.
   */
  public static List getOpen()
  {
    // Filters on isOpen(), while getClosed uses isClosed(), so each list is built from its own
    // predicate.
    List list = new ArrayList();
    List orders = getAll();
    for (int i = 0; i < orders.size(); i++)
    {
      Position order = (Position) orders.get(i);
      if (order.isOpen())
        list.add(order);
    }
    return list;
  }

  /**
   * Returns all closed positions.
   */
  public static List getClosed()
  {
    List list = new ArrayList();
    List orders = getAll();
    for (int i = 0; i < orders.size(); i++)
    {
      Position order = (Position) orders.get(i);
      if (order.isClosed())
        list.add(order);
    }
    return list;
  }

  public static Position find(String posId)
  {
    synchronized (directory)
    {
      // An unknown id returns null.
      return (Position) directory.get(posId);
    }
  }
  
  private static void updateAccountTotals()
  {
    // Realized P&L is summed per position account id from closed positions; positions with zero
    // P&L are skipped.
    HashMap<String, Double> accountTotals = new HashMap<>();
    List<Position> closedPos = getClosed();
    for (Position pos : closedPos)
    {
      if (pos.getPnl() == 0) continue;
      Double d = accountTotals.get(pos.getAccountID());
      if (d == null) d = 0.0;
      // The boxed total is unboxed, increased and stored back, so closed P&L of 50 and -20 on one
      // account gives 30.
      accountTotals.put(pos.getAccountID(), d += pos.getPnl());
    }
    List<Account> accounts = AppServices.getAccounts();
    for (Account account : accounts)
    {
      // Replay accounts, simulated accounts and accounts of the excluded service type keep
      // whatever total they already had.
      if (account.isReplay() || account.isSimulatedAccount() || account.getServiceType() == ServiceType.OANDAV20) continue;
      Double d = accountTotals.get(account.getAccountID());
      // Every remaining account with no closed P&L is set to 0.0, so old totals do not linger.
      if (d == null) d = 0.0;
      account.setTotalPL(d);
    }
  }

  /**
   * Applies the new positions for the given accounts: creates, updates and
   * closes positions and removes those that are no longer present.
   */
  public static void updatePositions(List newPositions, List accountIds)
  {
    // The whole batch is sorted into four buckets before anything is applied, so the registry does
    // not change while it is being compared.
    List<Position> created = new ArrayList<>();
    List<Position> updated = new ArrayList<>();
    List<Position> removed = new ArrayList<>();
    List<Position> closed = new ArrayList<>();
    for (Position pos : (List<Position>)newPositions)
    {
      // Incoming positions are matched to registered ones by id.
      Position pos2 = find(pos.getId());
      if (pos2 == null)
        created.add(pos);
      else
      {
        boolean update = true;
        // Check for change
        if (pos2.isOpen() != pos.isOpen() || pos2.getQuantity() != pos.getQuantity() ||
            pos2.getAvgPrice() != pos.getAvgPrice() || pos2.getClosedQuantity() != pos.getClosedQuantity() ||
            pos2.getEntryPrice() != pos.getEntryPrice())
        {
          // Any change in state, quantity, averages, closed quantity or entry price marks the
          // incoming position as updated.
          updated.add(pos);
          update = false;
        }
        // An open-to-closed change is also queued as closed, so such a position goes through
        // updated first and then closed.
        if (pos2.isOpen() && pos.isClosed())
        {
          closed.add(pos);
          update = false;
        }
        // Nothing changed: the incoming duplicate is destroyed and the registered one only
        // re-resolves its orders.
        if (update) 
        {
          pos.destroy();
          pos2.resolveOrders();
        }
      }
    }
    // Check for removed positions
    for (Position pos : (List<Position>)getAll())
    {
      // Only positions belonging to the accounts in this batch can be removed; other accounts'
      // positions are left alone.
      if (!in(pos.getAccountID(), accountIds)) continue;
      boolean remove = true;
      // A registered position is kept if any incoming position has the same id; the scan is linear
      // in the batch size.
      for (Position pos2 : (List<Position>) newPositions)
      {
        if (CommonUtil.isEqual(pos2.getId(), pos.getId()))
        {
          remove = false;
          break; 
        }
      }
      if (remove)
        removed.add(pos);
    }
    
    // Applied in a fixed order: creations, updates, removals, then closes.
    for (Position pos : created)
      created(pos);
    for (Position pos : updated)
      updated(pos);
    for (Position pos : removed)
      remove(pos);
    for (Position pos : closed)
      closed(pos);
    
    // Update position summaries.
    for (PositionSummary ps : (List<PositionSummary>) getAllSummaries())
    {
      // Summaries of accounts outside this batch are left untouched; the others are refreshed, and
      // any left without positions is unmapped, announced and destroyed.
      if (!in(ps.getAccountId(), accountIds)) continue;
      ps.refresh();
      if (!ps.hasPositions())
      {
        synchronized (summaryDirectory)
        {
          summaryDirectory.remove(psKey(ps));
        }
        for (PositionListener listener : (List<PositionListener>) listeners.getItems()) 
        {
          try
          {
            listener.summaryRemoved(ps);
          }
          catch (Exception e) { e.printStackTrace(); }
        }  
        ps.destroy();
      }
    }    
    updateAccountTotals();  // Recalculate the account P&L summaries.
  }
  
  /**
   * The list holds Account objects; an id matches when it equals an account's lead account id. A
   * blank id or an empty list never matches.
   */
  private static boolean in(String account, List accounts)
  {
    if (CommonUtil.isBlank(account) || CommonUtil.isEmpty(accounts)) return false;
    for (Account account2 : (List<Account>)accounts)
      if (CommonUtil.isEqual(account2.getLeadAccount().getAccountID(), account)) return true;
    return false;
  }

  public static void created(Position pos)
  {
    // Skips null positions and a missing directory map.
    if (pos == null || directory == null) return;
    Object lock = null;
    Position old = null;
    // Registers the position only if its id is new; the check and the insert share one lock, so
    // two concurrent creates of the same id register only one instance.
    synchronized (directory)
    {
      old = (Position) directory.get(pos.getId());
      if (old == null)
      {
        directory.put(pos.getId(), pos);
        allPositions.add(pos);
      }
    }
    // For an already-known id the registered instance is re-processed through updated, and the
    // incoming pos is not stored.
    if (old != null)
    {
      updated(old);
      return;
    }
    
    // Mapped to its instrument before the ticker refresh, because updateTickerPosition reads
    // positions through getByInstrument.
    map2Instrument(pos);
    updateTickerPosition(pos.getTicker()); // this will recalc unrealized on the ticker
    pos.resolveOrders();
    boolean created = false;
    PositionSummary ps = getSummary(pos);
    // Only open positions join a summary; a position created closed is registered without one.
    if (pos.isOpen())
    {
      if (ps == null)
      {
        created = true;
        // A new summary is filled, given the account's net limit and stop orders, stored under
        // psKey, and the shared instrument listener is attached to the instrument.
        ps = new PositionSummary(pos.getTicker(), pos.getAccountID(), pos.getConnId());
        ps.addOrUpdate(pos);
        ps.update();
        ps.setNetLimitOrder(OrderDirectory.findNetLimitOrder(ps.getInstrument(), pos.getAccountID()));
        ps.setNetStopTrailOrder(OrderDirectory.findNetStopOrder(ps.getInstrument(), pos.getAccountID()));
        synchronized (summaryDirectory)
        {
          summaryDirectory.put(psKey(ps), ps);
        }
        pos.getInstrument().addListener(instrListener);
      }
      else
      {
        ps.addOrUpdate(pos);
        ps.update();
      }
    }
    OrderDirectory.addListener(pos);
    PositionTotal.getInstance().add(pos);
    // positionCreated fires before summaryCreated, so listeners see the position before the
    // summary that contains it.
    for (PositionListener listener : (List<PositionListener>) listeners.getItems()) 
    {
      try
      {
        listener.positionCreated(pos);
      }
      catch (Exception e) { e.printStackTrace(); }
    }
    if (created) 
    {
      OrderDirectory.addListener(ps);
      for (PositionListener listener : (List<PositionListener>) listeners.getItems()) 
      {
        try
        {
          listener.summaryCreated(ps);
        }
        catch (Exception e) { e.printStackTrace(); }
      }
    }
    updateAccountTotals();  // Recalculate the account P&L summaries.
  }

  public static void remove(Position pos)
  {
    if (pos == null) return;
    Object hack = null;
    Position pos2;
    synchronized (directory)
    {
      // Unmaps by id; if the map held a different instance with that id, that instance is also
      // dropped from the list and totals and destroyed.
      pos2 = (Position) directory.remove(pos.getId());
      if (pos2 != null && pos2 != pos)
      {
        allPositions.remove(pos2);
        PositionTotal.getInstance().remove(pos2);
        pos2.destroy();
      }
      allPositions.remove(pos);
    }
    // Instrument lists are cleaned only when the id was registered, matching entries by identity
    // or by id.
    if (pos2 != null && pos.getInstrument() != null)
    {
      synchronized (instrument2Position)
      {
        ItemList itemList = (ItemList) instrument2Position.get(pos.getInstrument());
        if (itemList != null) 
        {
          List<Position> items = itemList.getItems();
          for (Position item : items)
          {
            if (item == pos || CommonUtil.isEqual(item.getId(), pos.getId()))
              itemList.remove(item);
          }
        }
      }
    }
    
    // An unregistered position only triggers a ticker refresh: no summary change, no listener call
    // and no destroy.
    if (pos2 == null)
    {
      updateTickerPosition(pos.getTicker()); // this will recalc unrealized on the ticker
      return;
    }
    // The position leaves its summary; a summary left empty is unmapped now and announced after
    // positionRemoved.
    PositionSummary ps = getSummary(pos);
    boolean removed = false;
    if (ps != null) 
    {
      ps.remove(pos);
      ps.update();
      if (!ps.hasPositions())
      {
        removed = true;
        synchronized (summaryDirectory)
        {
          summaryDirectory.remove(psKey(ps));
        }
      }
    }
    updateTickerPosition(pos.getTicker());
    PositionTotal.getInstance().remove(pos);

    for (PositionListener listener : (List<PositionListener>) listeners.getItems()) 
    {
      try
      {
        listener.positionRemoved(pos);
      }
      catch (Exception e) { e.printStackTrace(); }
    }
    // positionRemoved listeners run before the position is destroyed.
    pos.destroy();
    if (removed && ps != null) 
    {
      for (PositionListener listener : (List<PositionListener>) listeners.getItems()) 
      {
        try
        {
          listener.summaryRemoved(ps);
        }
        catch (Exception e) { e.printStackTrace(); }
      }
      ps.destroy();
    }
    updateAccountTotals();  // Recalculate the account P&L summaries.
  }

  public static void closed(Position pos)
  {
    if (pos == null) return;
    synchronized (directory)
    {
      // The closed position replaces any registered instance with the same id; PositionTotal swaps
      // instances only when they differ.
      Position old = (Position) directory.put(pos.getId(), pos);
      if (old != null && old != pos)
      {
        allPositions.remove(old);
        PositionTotal.getInstance().remove(old);
        old.destroy();
        PositionTotal.getInstance().add(pos);
      }
      allPositions.add(pos);
    }
    // A closed position leaves its summary, and an empty summary is unmapped, announced after
    // positionClosed and destroyed.
    PositionSummary ps = getSummary(pos);
    boolean removed = false;
    if (ps != null) 
    {
      ps.remove(pos);
      ps.update();
      if (!ps.hasPositions())
      {
        removed = true;
        synchronized (summaryDirectory)
        {
          summaryDirectory.remove(psKey(ps));
        }
      }
    }

    OrderDirectory.addListener(pos);
    updateTickerPosition(pos.getTicker()); // this will recalc unrealized on the ticker
    // Recomputes totals in place instead of adding the position, since it is already counted
    // unless it replaced another instance.
    PositionTotal.getInstance().update();
    for (PositionListener listener : (List<PositionListener>) listeners.getItems()) 
    {
      try
      {
        listener.positionClosed(pos);
      }
      catch (Exception e) { e.printStackTrace(); }
    }
    if (removed && ps != null) 
    {
      for (PositionListener listener : (List<PositionListener>) listeners.getItems()) 
      {
        try
        {
          listener.summaryRemoved(ps);
        }
        catch (Exception e) { e.printStackTrace(); }
      }
      ps.destroy();
    }
    updateAccountTotals();  // Recalculate the account P&L summaries.
  }

  private static void map2Instrument(Position order)
  {
    // Positions without an instrument are not mapped.
    if (order == null || order.getInstrument() == null) return;
    synchronized (instrument2Position)
    {
      ItemList list = (ItemList) instrument2Position.get(order.getInstrument());
      if (list == null)
      {
        list = new ItemList();
        instrument2Position.put(order.getInstrument(), list);
      }
      // Other instances with the same id are removed first, so each id appears at most once in an
      // instrument's list.
      List<Position> items = list.getItems();
      for (Position item : items)
      {
        if (CommonUtil.isEqual(item.getId(), order.getId()) && item != order)
          list.remove(item);
      }
      if (!contains(list.getItems(), order)) // Add only if not already present.
        list.add(order);
    }

  }

  /**
   * Compares by id rather than identity, with a linear scan.
   */
  private static boolean contains(List list, Position order)
  {
    for (int i = 0; i < list.size(); i++)
    {
      Position order2 = (Position) list.get(i);
      if (CommonUtil.isEqual(order2.getId(), order.getId()))
        return true;
    }
    return false;
  }

  public static void updated(Position pos)
  {
    if (pos == null) return;
    Position old = null;
    synchronized (directory)
    {
      // Replaces the registered instance; the old one hands its listeners to the new one before it
      // is removed from totals and destroyed.
      old = (Position) directory.put(pos.getId(), pos);
      if (old != null && old != pos)
      {
        old.copyListenersTo(pos);
        allPositions.remove(old);
        PositionTotal.getInstance().remove(old);
        old.destroy();
        PositionTotal.getInstance().add(pos);
      }
      allPositions.add(pos);
    }
    map2Instrument(pos);

    updateTickerPosition(pos.getTicker()); // this will recalc unrealized on the ticker
    pos.resolveOrders();
    PositionSummary ps = getSummary(pos);
    // Only an existing summary is updated; this method never creates one.
    if (ps != null) 
    {
      ps.addOrUpdate(pos);
      ps.update();
    }
    OrderDirectory.addListener(pos);
    PositionTotal.getInstance().update();
    for (PositionListener listener : (List<PositionListener>) listeners.getItems()) 
    {
      try
      {
        listener.positionUpdated(pos);
      }
      catch (Exception e) { e.printStackTrace(); }
    }
    updateAccountTotals();  // Recalculate the account P&L summaries.
  }

  public static void addListener(PositionListener listener)
  {
    listeners.add(listener);
  }

  public static void removeListener(PositionListener listener)
  {
    listeners.remove(listener);
  }
  
  /**
   * P&L listeners are grouped under "instrumentKey:leadAccountId"; the first listener for a key
   * also attaches the shared instrument listener to the instrument.
   */
  public static void addPLListener(MWInstrument instr, String acct, PLListener listener)
  {
    if (instr == null) return;
    Account account = AppServices.findAccount(acct);
    if (account != null)
      acct = account.getLeadAccountId();
    ItemList list;
    synchronized (plListeners)
    {
      list = (ItemList) plListeners.get(instr.getKey()+":"+acct);
      if (list == null)
      {
        list = new ItemList();
        plListeners.put(instr.getKey()+":"+acct, list);
        instr.addListener(instrListener);
      }
    }
    // Added outside the plListeners lock, after the list has been obtained or created.
    list.add(listener);
  }
  
  public static void removePLListener(PLListener listener)
  {
    synchronized (plListeners)
    {
      // The listener is removed from every key's list; lists left empty stay in the map.
      for (ItemList list : (Collection<ItemList>) plListeners.values())
      {
        if (list == null) continue;
        list.remove(listener);
      }
    }
  }
  
  public static PositionSummary getSummary(Position order)
  {
    if (order == null) return null;
    return getSummary(order.getInstrument(), order.getAccountID());
  }
  
  /**
   * The key uses the lead account id and must match psKey, which uses the id stored in the
   * summary; a summary stored under a different id will not be found here.
   */
  public static PositionSummary getSummary(MWInstrument instrument, String account)
  {
    Account acctObj = AppServices.findAccount(account);
    if (acctObj != null)
      account = acctObj.getLeadAccountId();
    synchronized (summaryDirectory)
    {
      return (PositionSummary)summaryDirectory.get(instrument.getKey()+":"+account);
    }
  }
  
  private static String psKey(PositionSummary ps)
  {
    if (ps == null) return null;
    // Builds the summaryDirectory key from the summary's own instrument key and account id.
    return ps.getInstrument().getKey()+":"+ps.getAccountId();
  }
  
  static void notifyPLUpdate(MWInstrument instr, String acct)
  {
    Account account = AppServices.findAccount(acct);
    if (account != null)
      acct = account.getLeadAccountId();
    if (instr == null) return;
    ItemList list;
    Object lock = null;
    // Only the lookup holds the lock; P&L is computed once and sent to every listener after the
    // lock is released.
    synchronized (plListeners)
    {
      list = (ItemList) plListeners.get(instr.getKey()+":"+acct);
    }
    if (list == null || list.isEmpty()) return;
    double pl = getPL(instr, acct);
    for (PLListener plListener : (List<PLListener>) list.getItems())
      plListener.plUpdate(instr, acct, pl);
  }
  
  /**
   * Position id to Position; the lock for registration and replacement.
   */
  private static Map directory = new HashMap();
  /**
   * Flat list of every registered position, open and closed, backing getAll.
   */
  private static ItemList allPositions = new ItemList();
  /**
   * "instrumentKey:accountId" to PositionSummary; also locked during summary updates.
   */
  static Map summaryDirectory = new HashMap();
  /**
   * Instrument to ItemList of its positions; entries are created on lookup and stay in the map.
   */
  private static Map instrument2Position = new HashMap();
  /**
   * PositionListeners notified of position and summary events.
   */
  private static ItemList listeners = new ItemList();
  /**
   * "instrumentKey:leadAccountId" to ItemList of PLListeners.
   */
  static Map plListeners = new HashMap();
  /**
   * One shared listener instance, attached to instruments when a summary or P&L listener is first
   * set up for them.
   */
  private static InstrumentListener instrListener = new PositionInstrumentListener();
}
