// Stand-in for the Rithmic API: the in-memory market that REngine quotes and trades on; not the
// real API.
package com.melsanex.platform.service.rithmic.api;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * The instruments REngine is configured with and their prices. Each product lists futures for its
 * next two contract months (expiring on the third Friday), and products with a strike step list
 * calls and puts on those futures. A price is a function of the time alone, so live quotes, fills
 * and replayed history agree: a few waves of different lengths around the contract's base price,
 * rounded to the tick. A trade happens every TRADE_MS.
 */
final class RMarket {
  static final long TRADE_MS = 2000;
  static final int DEPTH = 10;
  private static final String MONTH_CODES = "FGHJKMNQUVXZ";
  private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd", Locale.US);

  /**
   * The products: code, exchange, description, tick, point value, price, contract months and the
   * step between option strikes (0 for none).
   */
  private static final Object[][] PRODUCTS = {
    {"ES", "CME", "E-mini S&P 500", 0.25, 50.0, 6000.0, "HMUZ", 25.0},
    {"NQ", "CME", "E-mini Nasdaq-100", 0.25, 20.0, 21000.0, "HMUZ", 0.0},
    {"ZN", "CBOT", "10-Year T-Note", 0.015625, 1000.0, 110.0, "HMUZ", 0.0},
    {"CL", "NYMEX", "Crude Oil", 0.01, 1000.0, 70.0, "FGHJKMNQUVXZ", 1.0},
    {"GC", "COMEX", "Gold", 0.1, 100.0, 2600.0, "GJMQVZ", 0.0},
  };

  /**
   * A future, or an option on a future (underlying set).
   */
  static final class Contract {
    final String symbol;
    final String exchange;
    final String product;
    final String description;
    final double tick;
    final double pointValue;
    final double base;
    final LocalDate expiry;
    final Contract underlying;
    final boolean call;
    final double strike;
    final long seed;

    Contract(String symbol, String exchange, String product, String description, double tick, double pointValue,
        double base, LocalDate expiry, Contract underlying, boolean call, double strike) {
      this.symbol = symbol;
      this.exchange = exchange;
      this.product = product;
      this.description = description;
      this.tick = tick;
      this.pointValue = pointValue;
      this.base = base;
      this.expiry = expiry;
      this.underlying = underlying;
      this.call = call;
      this.strike = strike;
      this.seed = mix(symbol.hashCode());
    }

    String key() {
      return symbol + "." + exchange;
    }

    RRefData toRefData() {
      RRefData ref = new RRefData();
      ref.symbol = symbol;
      ref.exchange = exchange;
      ref.instrumentType = underlying == null ? "Future" : "Future Option";
      ref.currency = "USD";
      ref.underlying = underlying == null ? product : underlying.symbol;
      ref.productCode = product;
      ref.description = description;
      ref.putCallIndicator = underlying == null ? null : (call ? "CALL" : "PUT");
      ref.expiration = expiry.format(DAY);
      ref.singlePointValue = pointValue;
      ref.strikePrice = strike;
      return ref;
    }
  }

  final List<Contract> contracts = new ArrayList<>();

  RMarket(LocalDate today) {
    for (Object[] p : PRODUCTS) {
      String product = (String)p[0];
      String months = (String)p[6];
      double tick = (Double)p[3];
      double strikeStep = (Double)p[7];
      LocalDate month = today.withDayOfMonth(1);
      int listed = 0;
      // Only the next two listed months of each product get a future here, while the exchanges
      // list more months ahead for these products, so the real API's reference data has more
      // contracts than this stub.
      for (int i = 0; listed < 2 && i < 24; i++, month = month.plusMonths(1)) {
        char code = MONTH_CODES.charAt(month.getMonthValue()-1);
        // Every product expires here on the third Friday (the first Friday from the 15th). The
        // exchanges set other last trading days for crude oil, Treasury note and gold futures, so
        // the real API gives those contracts other expirations.
        LocalDate expiry = month.withDayOfMonth(15);
        while (expiry.getDayOfWeek() != DayOfWeek.FRIDAY) expiry = expiry.plusDays(1);
        if (months.indexOf(code) < 0 || expiry.isBefore(today)) continue;
        listed++;
        String symbol = product + code + (month.getYear() % 10);
        // Later months trade a little higher, 0.2% a listed month.
        double base = round((Double)p[5] * (1 + 0.002*listed), tick);
        Contract future = new Contract(symbol, (String)p[1], product, p[2] + " " + month.getMonth().getDisplayName(TextStyle.SHORT, Locale.US) + " " + month.getYear(),
            tick, (Double)p[4], base, expiry, null, false, 0);
        contracts.add(future);
        if (strikeStep == 0) continue;
        double atm = round(base, strikeStep);
        // Only eleven strikes around the at-the-money strike are listed for each side. The
        // exchanges list many more strikes on these products, so an option chain here is much
        // shorter than live reference data.
        for (int s = -5; s <= 5; s++) {
          double strike = atm + s*strikeStep;
          for (boolean call : new boolean[] {true, false}) {
            String name = symbol + " " + (call ? "C" : "P") + (strike == Math.rint(strike) ? "" + (long)strike : "" + strike);
            contracts.add(new Contract(name, future.exchange, product, future.description + " " + (call ? "Call " : "Put ") + strike,
                tick, future.pointValue, 0, expiry, future, call, strike));
          }
        }
      }
    }
  }

  Contract find(String symbol, String exchange) {
    for (Contract c : contracts) {
      if (c.symbol.equalsIgnoreCase(symbol) && c.exchange.equalsIgnoreCase(exchange)) return c;
    }
    return null;
  }

  List<String> exchanges() {
    List<String> list = new ArrayList<>();
    for (Contract c : contracts) if (!list.contains(c.exchange)) list.add(c.exchange);
    return list;
  }

  /**
   * The unrounded value at time t. For an option it is the intrinsic value plus a time value that
   * falls off away from the money (volatility 20%).
   */
  double fair(Contract c, long t) {
    if (c.underlying != null) {
      double s = fair(c.underlying, t);
      double years = Math.max(1, c.expiry.toEpochDay() - t/86400000L) / 365.0;
      double sd = 0.2 * s * Math.sqrt(years);
      double moneyness = (s - c.strike) / sd;
      return Math.max(0, c.call ? s - c.strike : c.strike - s) + 0.4 * sd * Math.exp(-0.5 * moneyness * moneyness);
    }
    double x = t / 1000.0;
    double ph = (c.seed & 0xffff) / 65536.0;
    double noise = (mix(c.seed ^ (t/1000)) & 0xffff) / 32768.0 - 1;
    double wave = 0.010*wave(x/86400 + ph) + 0.004*wave(x/2820 + 3*ph) + 0.0015*wave(x/420 + 7*ph) +
        0.0004*wave(x/37 + 11*ph) + 0.0002*noise;
    return c.base * (1 + wave);
  }

  /**
   * The best bid at time t: the value rounded down to the tick, never below one tick. The best ask
   * is one tick higher.
   */
  double bid(Contract c, long t) {
    return Math.max(c.tick, round(Math.floor(fair(c, t)/c.tick + 1e-9) * c.tick, c.tick));
  }

  double ask(Contract c, long t) {
    return round(bid(c, t) + c.tick, c.tick);
  }

  /**
   * The price of the trade of time t's trade slot: at the ask when the value is in the upper half
   * of the spread (the buyer was the aggressor), else at the bid.
   */
  double tradePrice(Contract c, long t) {
    long slot = t / TRADE_MS * TRADE_MS;
    return buyerAggressor(c, slot) ? ask(c, slot) : bid(c, slot);
  }

  boolean buyerAggressor(Contract c, long t) {
    long slot = t / TRADE_MS * TRADE_MS;
    return fair(c, slot) - bid(c, slot) >= c.tick/2;
  }

  int tradeSize(Contract c, long t) {
    return 1 + (int)((mix(c.seed ^ (t / TRADE_MS)) >>> 1) % 10);
  }

  /**
   * The size and order count of the price level 'level' ticks off the best price on one side. Sizes
   * change every 5 seconds and grow deeper in the book.
   */
  int[] level(Contract c, boolean ask, int level, long t) {
    long h = mix(c.seed ^ (ask ? 0x5bd1e995L : 0) ^ (level * 131L) ^ (t / 5000));
    int size = 1 + (int)((h >>> 1) % (10 + 10*level));
    return new int[] {size, 1 + size/8};
  }

  /**
   * The book at time t: price to {size, orders}, best first (bids from the highest).
   */
  TreeMap<Double, int[]> book(Contract c, boolean ask, long t) {
    TreeMap<Double, int[]> book = ask ? new TreeMap<>() : new TreeMap<>((a, b) -> Double.compare(b, a));
    double best = ask ? ask(c, t) : bid(c, t);
    for (int i = 0; i < DEPTH; i++) {
      double price = round(best + (ask ? i : -i) * c.tick, c.tick);
      if (price > 0) book.put(price, level(c, ask, i, t));
    }
    return book;
  }

  /**
   * Open, high, low, close, volume and trade count of the trades from 'from' (inclusive) to 'to'
   * (exclusive), or null when there were none. Long ranges are sampled every 'step' ms, with each
   * sample standing for the trades of its step.
   */
  double[] bar(Contract c, long from, long to, long step) {
    double[] bar = null;
    long first = (from + TRADE_MS - 1) / TRADE_MS * TRADE_MS;
    for (long t = first; t < to; t += step) {
      double price = tradePrice(c, t);
      int size = tradeSize(c, t) * (int)(step / TRADE_MS);
      if (bar == null) bar = new double[] {price, price, price, price, 0, 0, 0};
      bar[1] = Math.max(bar[1], price);
      bar[2] = Math.min(bar[2], price);
      bar[3] = price;
      bar[4] += size;
      bar[5] += step / TRADE_MS;
      bar[6] += price * size;
    }
    if (bar != null) bar[6] = round(bar[6] / bar[4], c.tick);
    return bar;
  }

  static long startOfDay(long t) {
    return t / 86400000L * 86400000L;
  }

  static LocalDate toDate(long t) {
    return LocalDate.ofEpochDay(Math.floorDiv(t, 86400000L));
  }

  static long toMillis(String yyyyMMdd) {
    return LocalDate.parse(yyyyMMdd, DAY).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
  }

  static String toDay(long t) {
    return toDate(t).format(DAY);
  }

  /**
   * The nearest multiple of the tick, cleared of binary fractions (70.13, not 70.13000000000001).
   */
  static double round(double price, double tick) {
    return Math.round(Math.round(price / tick) * tick * 1e8) / 1e8;
  }

  private static double wave(double turns) {
    return Math.sin(2 * Math.PI * turns);
  }

  private static long mix(long z) {
    z = (z ^ (z >>> 33)) * 0xff51afd7ed558ccdL;
    z = (z ^ (z >>> 33)) * 0xc4ceb53fe1a87ec5L;
    return z ^ (z >>> 33);
  }
}
