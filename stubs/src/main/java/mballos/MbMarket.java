// Stand-in for the MbAllOs market: the prices that the stand-in servers quote, chart and fill at;
// not the broker's data.
package mballos;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The symbols the stand-ins know and their prices. A price is a function of the time alone, so
 * history, quotes, depth and fills agree: a few waves of different lengths around the symbol's
 * base price, rounded to the cent. A trade happens every second; the bid is a cent under the last
 * trade and the ask a cent over it.
 */
final class MbMarket {
  static final int DEPTH = 10;

  /** Symbol, description, exchange, currency and base price. */
  static final Map<String, Object[]> SYMBOLS = new LinkedHashMap<>();
  static {
    SYMBOLS.put("MSFT", new Object[] {"Microsoft Corp", "NASDAQ", "USD", 410.0});
    SYMBOLS.put("AAPL", new Object[] {"Apple Inc", "NASDAQ", "USD", 230.0});
    SYMBOLS.put("IBM", new Object[] {"International Business Machines", "NYSE", "USD", 220.0});
  }

  static boolean isKnown(String symbol) { return SYMBOLS.containsKey(symbol); }

  /** The last trade price at the second holding the time. */
  static double price(String symbol, long time) {
    double base = (Double)SYMBOLS.get(symbol)[3];
    double sec = Math.floorDiv(time, 1000L);
    double phase = symbol.hashCode() % 100;
    double move = 0.05 * Math.sin(2 * Math.PI * sec / (86400 * 7.3) + phase) + 0.02 * Math.sin(2 * Math.PI * sec / (86400 * 1.7))
        + 0.01 * Math.sin(2 * Math.PI * sec / 3600 + phase) + 0.003 * Math.sin(2 * Math.PI * sec / 300 + phase)
        + 0.001 * Math.sin(2 * Math.PI * sec / 20);
    return round(base * (1 + move));
  }

  static double bid(String symbol, long time) { return round(price(symbol, time) - 0.01); }
  static double ask(String symbol, long time) { return round(price(symbol, time) + 0.01); }

  /** The size of the trade at the second holding the time. */
  static int volume(String symbol, long time) {
    return 100 * (1 + (int)Math.floorMod(Long.hashCode(Math.floorDiv(time, 1000L) * 0x9E3779B97F4A7C15L) + symbol.hashCode(), 5));
  }

  /** The size at the level (0 = best) of a side of the book at the second holding the time. */
  static int depthSize(String symbol, long time, int level, boolean ask) {
    return 100 * (1 + (int)Math.floorMod(Long.hashCode((Math.floorDiv(time, 1000L) * 31 + level * 17 + (ask ? 7 : 0)) * 0x9E3779B97F4A7C15L) + symbol.hashCode(), 9));
  }

  static double round(double price) { return Math.round(price * 100) / 100.0; }

  /** Open, high, low, close and volume of the seconds from start (inclusive) to end (exclusive). */
  static double[] bar(String symbol, long start, long end, long step) {
    double open = price(symbol, start), high = open, low = open, close = open, volume = 0;
    for (long t = start; t < end; t += step) {
      close = price(symbol, t);
      high = Math.max(high, close);
      low = Math.min(low, close);
      volume += volume(symbol, t) * (step / 1000);
    }
    return new double[] {open, high, low, close, volume};
  }

  /** The local midnight that starts the day holding the time. */
  static long dayStart(long time) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(time);
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c.getTimeInMillis();
  }

  static String format(String pattern, long time) {
    return new SimpleDateFormat(pattern).format(new Date(time));
  }
}
