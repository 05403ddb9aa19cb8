/*
 * Receives profit-or-loss updates, one call per instrument and account carrying the latest figure.
 */
package listener;

import com.melsanex.platform.databean.MWInstrument;

/**
 * Hears the profit or loss of an instrument's position in an account.
 */
@FunctionalInterface
public interface PLListener
{
  void plUpdate(MWInstrument instrument, String accountId, double pl);
}
