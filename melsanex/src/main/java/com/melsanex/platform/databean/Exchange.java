/*
 * Represents an exchange as a symbol plus description and keeps a static registry of all
 * exchanges, keyed by symbol and persisted to exchanges.csv in the workspace config directory.
 * load clears the registry and refills it from that file; if the file is absent and the workspace
 * database exists, it uses the LOAD_EXCHANGES command instead. register, get, remove and
 * removeUnused change the registry under the class lock and mark it unsaved, and save writes only
 * when changes are pending or the file is missing. get, remove and removeUnused notify the
 * invalidation listeners.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.command.Command;
import com.melsanex.common.command.CommandFactory;
import com.melsanex.common.util.ItemList;
import com.melsanex.platform.common.CsvUtil;
import com.melsanex.platform.service.AppServices;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javafx.beans.InvalidationListener;

public class Exchange implements Comparable<Exchange>
{
  public Exchange(String symbol, String description)
  {
    this.symbol = symbol;
    this.description = description;
  }

  public String getSymbol() { return symbol; }
  public String getDescription() { return description; }

  @Override
  public int compareTo(Exchange other)
  {
    // Ordering uses the symbol alone, so the TreeSet treats two exchanges with equal symbols as
    // one entry; a null argument sorts after this one.
    if (other == null) return -1;
    return symbol.compareTo(other.symbol);
  }

  public String toString() { return symbol; }

  //---------------------- Static class methods -----------------------
  public static void save()
  {
    Workspace workspace = AppServices.getWorkspace();
    if (workspace == null) return;
    File f = new File(workspace.getConfigDir(), "exchanges.csv");
    // Skips writing when nothing changed and the file already exists. After a database-backed
    // load, the first save still writes because the file is absent.
    if (!unsavedChanges && f.exists()) return;
    unsavedChanges = false;
    save(workspace, getAll());
  }

  public static void save(Workspace workspace, List list)
  {
    try
    {
      // Rewrites the whole file each time. Errors are printed and swallowed.
      PrintWriter out = new PrintWriter(new File(workspace.getConfigDir(), "exchanges.csv"));
      for(Iterator it=list.iterator();it.hasNext();)
      {
        Exchange mf = (Exchange)it.next();
        toCSV(mf, out);
      }
      out.flush();
      out.close();
    }
    catch(Exception e) { e.printStackTrace(); }
  }

  public static void load()
  {
    synchronized(Exchange.class)
    {
      // The registry is cleared under the lock, but refilling goes through register, which locks
      // per exchange.
      symbolMap.clear();
      allExchanges.clear();
    }
    List exchanges = load(AppServices.getWorkspace());
    for(Iterator it=exchanges.iterator();it.hasNext();)
    {
      Exchange mf = (Exchange)it.next();
      register(mf);
    }
    // register marked each loaded exchange unsaved, so the flag is reset here; otherwise freshly
    // loaded data would trigger a write.
    unsavedChanges = false;
  }

  public static List load(File f)
  {
    List exchanges = new ArrayList();
    // A missing file yields an empty list rather than an error.
    if (!f.exists()) return exchanges;
    try
    {
      BufferedReader in = new BufferedReader(new FileReader(f));
      for(String line=in.readLine();line != null;line=in.readLine())
      {
        Exchange mf = Exchange.fromCSV(line);
        // Lines that do not parse into an exchange are skipped silently.
        if (mf != null) exchanges.add(mf);
      }
      in.close();
    }
    catch(Exception e) { e.printStackTrace(); }
    return exchanges;
  }

  public static List load(Workspace workspace)
  {
    File f = new File(workspace.getConfigDir(), "exchanges.csv");
    // The database command runs only when the CSV file is absent; otherwise, or when there is no
    // database, the file path is used, and it returns an empty list when the file is missing.
    if (!f.exists() && workspace.isDBExists())
    {
      try
      {
        Command cmd = CommandFactory.createCmd("LOAD_EXCHANGES");
        cmd.add(workspace.getDBName());
        return (List)cmd.execute();
      }
      catch(Exception e) { e.printStackTrace(); return new ArrayList(); }
    }
    return load(f);
  }

  private static Exchange fromCSV(String line)
  {
    List fields = CsvUtil.parseLine(line);
    if (CommonUtil.isEmpty(fields)) return null;
    // Only a line with exactly two fields is accepted; for example, "ABC,Example Market" gives
    // symbol ABC, and a line with one or three fields is dropped.
    if (fields.size() == 2)
      return new Exchange((String)fields.get(0), (String)fields.get(1));
    else return null;
  }

  private static void toCSV(Exchange exchange, PrintWriter out)
  {
    CsvUtil.write(out, exchange.symbol, exchange.description);
  }

  public static void register(Exchange exchange)
  {
    // A null exchange or an already-known symbol is ignored, so the first registration of a symbol
    // wins.
    if (exchange == null || exists(exchange.getSymbol())) return;
    synchronized(Exchange.class)
    {
      symbolMap.put(exchange.getSymbol(), exchange);
      allExchanges.add(exchange);
      unsavedChanges = true;
    }
  }

  public static boolean exists(String symbol)
  {
    synchronized(Exchange.class) { return symbolMap.get(symbol) != null; }
  }

  /**
   * A blank symbol returns null. An unknown symbol creates and registers an exchange with an empty
   * description, then notifies listeners.
   */
  public static Exchange get(String symbol)
  {
    if (CommonUtil.isBlank(symbol)) return null;
    Exchange exchange = null;
    synchronized(Exchange.class) { exchange = (Exchange)symbolMap.get(symbol); }
    if (exchange != null) return exchange;
    exchange = new Exchange(symbol, "");
    register(exchange);
    notifyUpdated();
    return exchange;
  }

  /**
   * The description is used only when a new exchange is created; for a known symbol the existing
   * exchange is returned with its description unchanged.
   */
  public static Exchange get(String symbol, String description)
  {
    if (CommonUtil.isBlank(symbol)) return null;
    Exchange exchange = null;
    synchronized(Exchange.class) { exchange = (Exchange)symbolMap.get(symbol); }
    if (exchange != null) return exchange;
    exchange = new Exchange(symbol, description);
    register(exchange);
    notifyUpdated();
    return exchange;
  }

  /**
   * Returns a new list in symbol order, taken from the sorted set.
   */
  public static List getAll() { synchronized(Exchange.class) { return new ArrayList(allExchanges); } }

  /**
   * Returns symbols only, in the same sorted order.
   */
  public static List listByName()
  {
    List list = new ArrayList();
    synchronized(Exchange.class) { for(Iterator it=allExchanges.iterator();it.hasNext();) list.add(((Exchange)it.next()).getSymbol()); }
    return list;
  }

  /**
   * Listeners are notified after the lock is released.
   */
  public static void remove(Exchange exchange)
  {
    synchronized(Exchange.class)
    {
      allExchanges.remove(exchange);
      unsavedChanges = true;
      symbolMap.remove(exchange.getSymbol());
    }
    notifyUpdated();
  }

  /**
   * An exchange is unused when no instrument reports its symbol as its exchange. For example, with
   * exchanges A and B and instruments only on A, B is removed. Unused exchanges are collected
   * first and removed afterwards, and getAll re-enters the same lock.
   */
  public static void removeUnused()
  {
    synchronized(Exchange.class)
    {
      List unused = new ArrayList();
      for(Iterator it=Exchange.getAll().iterator();it.hasNext();)
      {
        Exchange exchange = (Exchange)it.next();
        boolean used = false;
        for(Iterator it2=MWInstrument.getAll().iterator();it2.hasNext();)
        {
          MWInstrument instrument = (MWInstrument)it2.next();
          if (CommonUtil.isEqual(instrument.getExchange(), exchange.getSymbol()))
          {
            used = true;
            break;
          }
        }
        if (!used) unused.add(exchange);
      }

      for(Iterator it=unused.iterator();it.hasNext();)
      {
        Exchange exchange = (Exchange)it.next();
        allExchanges.remove(exchange);
        symbolMap.remove(exchange.getSymbol());
      }
    }
    notifyUpdated();
    // The registry is marked unsaved even when nothing was removed.
    unsavedChanges = true;
  }

  public static void addListener(InvalidationListener listener)
  {
    listeners.add(listener);
  }

  public static void removeListener(InvalidationListener listener)
  {
    listeners.remove(listener);
  }


  /**
   * Each listener receives null as the invalidated observable.
   */
  private static void notifyUpdated()
  {
    List copy = listeners.getItems();
    for(Iterator it=copy.iterator();it.hasNext();)
    {
      InvalidationListener c = (InvalidationListener)it.next();
      c.invalidated(null);
    }
  }

  private String symbol, description;

  /**
   * symbolMap and allExchanges are kept in step under the class lock; the listener list is not
   * guarded by that lock.
   */
  private static Map symbolMap = new HashMap();
  private static SortedSet allExchanges = new TreeSet();
  private static ItemList listeners = new ItemList();
  /**
   * Set by register, remove and removeUnused, and cleared by save and load.
   */
  private static boolean unsavedChanges = false;
}
