/*
 * Three callbacks: an entry added, the whole journal reloaded, and the journal cleared; every
 * listener must implement all three.
 */
package listener;

import com.melsanex.platform.databean.JournalEntry;

/**
 * Hears the trading journal that JournalDirectory keeps.
 */
public interface JournalListener
{
  void onJournalEntryAdded(JournalEntry entry);

  /**
   * The journal was reloaded as a whole.
   */
  void onJournalRefreshed();

  void onJournalCleared();
}
