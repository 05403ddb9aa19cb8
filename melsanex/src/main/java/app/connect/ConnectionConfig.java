/*
 * Describes one service to the platform. The constructor names the service type,
 * getInstrumentTypes lists what can be traded, and getSymbols turns PAIRS into instrument objects
 * on its first call.
 */
package app.connect;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.service.srvc.ServiceContext;

import app.trading.Instrument2;

import java.util.ArrayList;
import java.util.List;

/**
 * What the TradeKing service (MbAllOsService) offers: stocks, options, futures, indexes and forex
 * pairs, with a username and password login. getSymbols lists the forex pairs that the service
 * resolves itself, without asking the quote server.
 */
public class ConnectionConfig extends ServiceContext {
  /** Symbol, description and quote currency of each forex pair. */
  private static final String[][] PAIRS = {
    { "EUR/USD", "Euro/US Dollar", "USD" },
    { "GBP/USD", "British Pound/US Dollar", "USD" },
    { "USD/JPY", "US Dollar/Japanese Yen", "JPY" },
    { "USD/CHF", "US Dollar/Swiss Franc", "CHF" },
    { "USD/CAD", "US Dollar/Canadian Dollar", "CAD" },
    { "AUD/USD", "Australian Dollar/US Dollar", "USD" },
    { "NZD/USD", "New Zealand Dollar/US Dollar", "USD" }
  };

  /**
   * Null until getSymbols first runs; after that it holds the built list.
   */
  private List symbols;

  public ConnectionConfig() {
    super(ServiceType.TRADEKING);
  }

  @Override
  public InstrumentType[] getInstrumentTypes() {
    // CASH is the type that getSymbols gives the forex pairs.
    return new InstrumentType[] { InstrumentType.STOCK, InstrumentType.OPTION, InstrumentType.FUTURE, InstrumentType.INDEX, InstrumentType.CASH };
  }

  /** The forex pairs as instruments on the "FX" exchange; yen pairs tick in 0.01, others 0.0001. */
  public List getSymbols() {
    // The list is built on the first call only, and later calls return that same list object, so a
    // change one caller makes to it is seen by all others.
    if (symbols == null) {
      List list = new ArrayList();
      for (String[] p : PAIRS) {
        // The quote currency decides the tick: USD/JPY, quoted in "JPY", gets 0.01, and every
        // other pair gets 0.0001.
        double tick = "JPY".equals(p[2]) ? 0.01 : 0.0001;
        // The second argument is the symbol's first three letters, e.g. "EUR" from "EUR/USD", and
        // the tick is passed twice.
        list.add(buildInstrument(p[0], p[0].substring(0, 3), p[1], p[2], "FX", InstrumentType.CASH, tick, tick));
      }
      symbols = list;
    }
    return symbols;
  }
}
