// Stand-in for the Coinbase exchange: the market that CoinbaseExchange quotes and fills on; not the
// real exchange.
package coinbase.exchange;

import java.math.BigDecimal;
import java.util.TreeMap;

/**
 * The products the stand-in lists and their prices. A price is a function of the time alone, so
 * the ticker, the book, the candles and the fills agree: a few waves of different lengths around
 * the product's base price, rounded to its quote increment. A trade happens every TRADE_MS.
 */
final class CoinbaseMarket {
  static final long TRADE_MS = 1000;
  static final int DEPTH = 20;

  /** A product: its id (BASE-QUOTE), base price and increments. */
  static final class Product {
    final String id;
    final String base;
    final String quote;
    final double price;
    final double quoteIncrement;
    final double baseMinSize;
    final double baseIncrement;
    final long seed;

    Product(String base, String quote, double price, double quoteIncrement, double baseMinSize, double baseIncrement) {
      this.id = base + "-" + quote;
      this.base = base;
      this.quote = quote;
      this.price = price;
      this.quoteIncrement = quoteIncrement;
      this.baseMinSize = baseMinSize;
      this.baseIncrement = baseIncrement;
      this.seed = mix(id.hashCode());
    }
  }

  static final Product[] PRODUCTS = {
    new Product("BTC", "USD", 50000, 0.1, 0.0001, 0.00000001),
    new Product("BTC", "EUR", 46000, 0.1, 0.0001, 0.00000001),
  };

  static Product find(String id) {
    for (Product p : PRODUCTS) if (p.id.equals(id)) return p;
    return null;
  }

  static double fair(Product p, long t) {
    double x = t / 1000.0;
    double ph = (p.seed & 0xffff) / 65536.0;
    double noise = (mix(p.seed ^ (t/1000)) & 0xffff) / 32768.0 - 1;
    double wave = 0.02*wave(x/86400 + ph) + 0.006*wave(x/3000 + 3*ph) + 0.002*wave(x/300 + 7*ph) +
        0.0001*wave(x/29 + 11*ph) + 0.00002*noise;
    return p.price * (1 + wave);
  }

  /** The best bid at time t, the value rounded down to the increment; the best ask is one increment higher. */
  static double bid(Product p, long t) {
    return round(Math.floor(fair(p, t)/p.quoteIncrement + 1e-9) * p.quoteIncrement, p.quoteIncrement);
  }

  static double ask(Product p, long t) {
    return round(bid(p, t) + p.quoteIncrement, p.quoteIncrement);
  }

  /** The taker of time t's trade bought (at the ask) when the value is in the upper half of the spread. */
  static boolean buyerTook(Product p, long t) {
    long slot = t / TRADE_MS * TRADE_MS;
    return fair(p, slot) - bid(p, slot) >= p.quoteIncrement/2;
  }

  static double tradePrice(Product p, long t) {
    long slot = t / TRADE_MS * TRADE_MS;
    return buyerTook(p, slot) ? ask(p, slot) : bid(p, slot);
  }

  static double tradeSize(Product p, long t) {
    long lots = 1 + (mix(p.seed ^ (t / TRADE_MS)) >>> 1) % 200;
    return round(lots * p.baseMinSize, p.baseIncrement);
  }

  /** The book at time t: price to size, best first. Sizes change every 5 seconds and grow deeper in the book. */
  static TreeMap<Double, Double> book(Product p, boolean ask, long t) {
    TreeMap<Double, Double> book = ask ? new TreeMap<>() : new TreeMap<>((a, b) -> Double.compare(b, a));
    double best = ask ? ask(p, t) : bid(p, t);
    for (int i = 0; i < DEPTH; i++) {
      long h = mix(p.seed ^ (ask ? 0x5bd1e995L : 0) ^ (i * 131L) ^ (t / 5000));
      double size = round((1 + (h >>> 1) % (50 + 50L*i)) * p.baseMinSize * 10, p.baseIncrement);
      book.put(round(best + (ask ? i : -i) * p.quoteIncrement, p.quoteIncrement), size);
    }
    return book;
  }

  /**
   * Low, high, open, close and volume of the trades from 'from' (inclusive) to 'to' (exclusive), or
   * null when there were none. Long ranges are sampled every 'step' ms, each sample standing for
   * the trades of its step.
   */
  static double[] candle(Product p, long from, long to, long step) {
    double[] c = null;
    for (long t = (from + TRADE_MS - 1) / TRADE_MS * TRADE_MS; t < to; t += step) {
      double price = tradePrice(p, t);
      if (c == null) c = new double[] {price, price, price, price, 0};
      c[0] = Math.min(c[0], price);
      c[1] = Math.max(c[1], price);
      c[3] = price;
      c[4] += tradeSize(p, t) * (step / TRADE_MS);
    }
    if (c != null) c[4] = round(c[4], p.baseIncrement);
    return c;
  }

  /** The nearest multiple of the increment, cleared of binary fractions. */
  static double round(double value, double increment) {
    return BigDecimal.valueOf(Math.round(value / increment)).multiply(BigDecimal.valueOf(increment)).doubleValue();
  }

  /** A number as the exchange writes it: plain, without exponent or trailing zeros. */
  static String text(double value) {
    return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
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
