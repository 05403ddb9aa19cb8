/*
 * Holds every Balance in one static map keyed by account id and currency joined with a colon, so a
 * later register for the same pair replaces the earlier one. update swaps in a whole account's
 * balances. notifyUpdated then works out BalanceTotal again before telling the listeners, so they
 * read fresh totals.
 */
package com.melsanex.platform.databean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The currency balances of all accounts, by account and currency. Listeners are told when the
 * balances change; the balance totals are worked out again each time.
 */
public class BalanceDirectory
{
  private static final Map<String, Balance> balances = new ConcurrentHashMap<>();
  private static final List<DirectoryListener> listeners = new CopyOnWriteArrayList<>();

  private static String key(String accountId, String currency) { return accountId + ":" + currency; }

  public static Balance get(String accountId, String currency)
  {
    return balances.get(key(accountId, currency));
  }

  public static List<Balance> getAll()
  {
    return new ArrayList<>(balances.values());
  }

  public static void register(Balance b)
  {
    balances.put(key(b.getAccountId(), b.getCurrency()), b);
  }

  public static void removeByAccount(String accountId)
  {
    // Removes without telling anyone; update notifies afterwards.
    balances.values().removeIf(b -> b.getAccountId().equals(accountId));
  }

  /** The balances of the account become the ones in the list, and the listeners are told. */
  public static void update(List<Balance> list, String accountId)
  {
    // Clearing the account first drops currencies missing from the new list. Between the two
    // steps, readers see the account with no balances.
    removeByAccount(accountId);
    for (Balance b : list) register(b);
    notifyUpdated();
  }

  public static void notifyUpdated()
  {
    BalanceTotal.getInstance().update();
    for (DirectoryListener l : listeners) l.updated();
  }

  public static void addListener(DirectoryListener l) { if (!listeners.contains(l)) listeners.add(l); }
  public static void removeListener(DirectoryListener l) { listeners.remove(l); }
}
