/*
 * Every event ends in one of the apply hooks below it, so a listener that overrides only those
 * hooks still follows all events, and a single trade and a batch share one path.
 */
package listeners;

import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.TradeHistory;

import java.util.List;

/**
 * Hears the trade history that TradeHistoryDirectory keeps. The directory reports the events
 * (tradesRegistered … tradesUpdated); by default they come to the listener as changes to apply:
 * new or changed trades are merged (mergeTrades, onTradesUpdated), trades cleared for an account,
 * a user or all are removed, and a general update refreshes. A listener overrides what it uses.
 */
public interface TradeHistoryListener
{
  /**
   * Merging runs first, so onTradesUpdated is called after the same list has already been merged.
   */
  default void tradesRegistered(List<TradeHistory> trades)
  {
    mergeTrades(trades);
    onTradesUpdated(trades);
  }

  /**
   * List.of gives a one-element immutable list and throws NullPointerException for a null trade,
   * so the hooks must not modify the list they receive.
   */
  default void tradeCreated(TradeHistory trade) { tradesRegistered(List.of(trade)); }

  default void tradesClearedForAccount(Account account) { removeAccountTrades(account); }

  default void tradesClearedForUser(String userId) { removeUserTrades(userId); }

  default void allTradesCleared() { clearAll(); }

  default void tradesUpdated() { refresh(); }

  /**
   * Takes new or changed trades into what the listener shows.
   */
  default void mergeTrades(List trades) {}

  /**
   * Takes new or changed trades into what the listener computes from them.
   */
  default void onTradesUpdated(List trades) {}

  default void removeAccountTrades(Account account) {}

  default void removeUserTrades(String userId) {}

  default void clearAll() {}

  /**
   * Reloads everything from the directory.
   */
  default void refresh() {}
}
