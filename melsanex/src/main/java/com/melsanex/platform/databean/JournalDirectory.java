/*
 * All state is static and shared by the whole application. order builds an entry and appends it,
 * getAll and getAllTrimmed hand out copies, and clear empties the list; each change is passed to
 * the registered listeners. Both lists are copy-on-write, so listeners can be added or removed
 * while another thread is notifying them.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums.JournalAction;
import com.melsanex.platform.service.AppServices;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import listener.JournalListener;

/**
 * The trading journal: the events of the orders (modified, cancelled, rejected, filled) in the
 * order they happened. Listeners are told of each new entry and of clearing.
 */
public class JournalDirectory
{
  private static final List<JournalEntry> entries = new CopyOnWriteArrayList<>();
  private static final List<JournalListener> listeners = new CopyOnWriteArrayList<>();

  /** Records an event of the order with its message, and tells the listeners. */
  public static void order(MWOrder order, JournalAction action, String message)
  {
    // An order without a ticker gets a null symbol; the time comes from the application's clock,
    // not from the order.
    JournalEntry e = new JournalEntry(AppServices.getCurrentTime(), order.getAccountID(),
      order.getTicker() == null ? null : order.getTicker().getSymbolDisplay(), order.getOrderId(), action, message);
    entries.add(e);
    // Listeners run on the caller's thread, before order returns.
    for (JournalListener l : listeners) l.onJournalEntryAdded(e);
  }

  public static List<JournalEntry> getAll() { return new ArrayList<>(entries); }

  /** The newest entries, as many as the journal's limit allows. */
  public static List<JournalEntry> getAllTrimmed()
  {
    List<JournalEntry> all = getAll();
    int max = AppConfig.getLinearBarLimit();
    // A limit of zero or less keeps everything; with 120 entries and a limit of 100, entries 20 to
    // 119 are returned.
    return max > 0 && all.size() > max ? new ArrayList<>(all.subList(all.size() - max, all.size())) : all;
  }

  public static void clear()
  {
    entries.clear();
    for (JournalListener l : listeners) l.onJournalCleared();
  }

  /**
   * Adding a listener that is already registered does nothing.
   */
  public static void addListener(JournalListener l) { if (!listeners.contains(l)) listeners.add(l); }
  public static void removeListener(JournalListener l) { listeners.remove(l); }
}
