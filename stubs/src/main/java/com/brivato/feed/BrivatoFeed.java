// Stand-in for Brivato's data feed: a feed that runs in this process and makes its events from a
// price function of time, with no network; not the real API.
package com.brivato.feed;

import com.brivato.event.market.Order;
import com.brivato.event.market.PriceType;
import com.brivato.event.market.Quote;
import com.brivato.event.market.Side;
import com.brivato.event.market.Summary;
import com.brivato.event.market.TimeAndSale;
import com.brivato.event.option.Greeks;
import com.brivato.event.option.TheoPrice;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A session with the feed in one environment (PROD or DEV). The feed knows the stocks and ETFs of
 * STOCKS and the options on them, named ".ROOTyyMMddCstrike" (or P for a put), for example
 * ".SPY261218C600". A price is a function of the time alone: a few waves around the stock's base
 * price, rounded to the cent; an option is priced from its stock by Black-Scholes. Every
 * INTERVAL_MS the feed's thread tells the listener of each subscribed symbol its quote, the trades
 * made since (one every TRADE_MS) and, for an option, its greeks and theoretical price; on the
 * subscription and every SUMMARY_MS its day's summary; with depth, its whole book of DEPTH levels a
 * side. A symbol the feed doesn't know gets no events.
 */
public class BrivatoFeed {
  /** Told of the events of the subscribed symbols, on the feed's thread. */
  public interface Listener {
    /** Quote, Summary, TimeAndSale, Greeks and TheoPrice events of the symbol, oldest first. */
    void eventsReceived(String symbol, List<Object> events);

    /** The symbol's book: each side best price first, its orders grouped by price. */
    void bookReceived(String symbol, List<Order> bids, List<Order> asks);
  }

  public static final long INTERVAL_MS = 250;
  public static final long TRADE_MS = 1000;
  public static final long SUMMARY_MS = 10000;
  public static final int DEPTH = 10;
  private static final List<String> ENVIRONMENTS = List.of("PROD", "DEV");
  private static final String[] MARKET_MAKERS = {"ARCA", "NSDQ", "EDGX", "BATS"};
  private static final double VOLATILITY = 0.25;
  /** The symbols the feed knows, with their base prices. */
  private static final Map<String, Double> STOCKS = new ConcurrentHashMap<>();
  private static final Pattern OPTION = Pattern.compile("\\.([A-Z]+)(\\d{6})([CP])(\\d+(?:\\.\\d+)?)");

  static {
    String[] list = ("DIA 440 FAS 160 GLD 240 SLV 28 XLE 90 SPY 600 IBM 230 KO 62 JPM 240 XOM 110 JNJ 155 WMT 90 PG 170 "
        + "DIS 110 BA 170 GE 190 AAPL 230 MSFT 430 AMZN 210 GOOGL 180 META 600 NVDA 140 INTC 20 CSCO 58 NFLX 900 TSLA 350").split(" ");
    for (int i = 0; i + 1 < list.length; i += 2) STOCKS.put(list[i], Double.parseDouble(list[i + 1]));
  }

  private final ScheduledExecutorService executor;
  private final Listener listener;
  private final Map<String, Subscription> subscriptions = new ConcurrentHashMap<>();

  private static final class Subscription {
    volatile boolean depth;
    long lastTrade;
    long lastSummary;
  }

  private BrivatoFeed(Listener listener) {
    this.listener = listener;
    executor = Executors.newSingleThreadScheduledExecutor(r -> {
      Thread t = new Thread(r, "Brivato feed");
      t.setDaemon(true);
      return t;
    });
    executor.scheduleAtFixedRate(this::publish, INTERVAL_MS, INTERVAL_MS, TimeUnit.MILLISECONDS);
  }

  /**
   * Opens a session with the environment; an unknown environment is refused with an
   * IllegalArgumentException.
   */
  public static BrivatoFeed connect(String environment, Listener listener) {
    if (!ENVIRONMENTS.contains(environment)) throw new IllegalArgumentException("unknown environment: " + environment);
    return new BrivatoFeed(listener);
  }

  /** Streams the symbol's events, and its book when depth is set; a second call changes depth. */
  public void subscribe(String symbol, boolean depth) {
    subscriptions.computeIfAbsent(symbol, s -> new Subscription()).depth = depth;
  }

  public void unsubscribe(String symbol) {
    subscriptions.remove(symbol);
  }

  public void close() {
    executor.shutdownNow();
    subscriptions.clear();
  }

  private void publish() {
    long now = System.currentTimeMillis();
    subscriptions.forEach((symbol, sub) -> {
      try {
        publish(symbol, sub, now);
      }
      catch (RuntimeException e) {
        e.printStackTrace();
      }
    });
  }

  private void publish(String symbol, Subscription sub, long now) {
    if (price(symbol, now) == 0) return;
    List<Object> events = new ArrayList<>();
    if (now - sub.lastSummary >= SUMMARY_MS) {
      events.add(summary(symbol, now));
      sub.lastSummary = now;
    }
    if (sub.lastTrade == 0) sub.lastTrade = now / TRADE_MS * TRADE_MS;
    for (long t = sub.lastTrade + TRADE_MS; t <= now; t += TRADE_MS) {
      events.add(trade(symbol, t));
      sub.lastTrade = t;
    }
    double bid = bid(symbol, now), ask = bid + spread(symbol);
    Quote quote = new Quote();
    quote.setBidPrice(bid);
    quote.setAskPrice(round(ask));
    quote.setBidSizeAsDouble(size(symbol, false, 0, now));
    quote.setAskSizeAsDouble(size(symbol, true, 0, now));
    events.add(quote);
    Matcher m = OPTION.matcher(symbol);
    if (m.matches()) addOptionEvents(m, now, events);
    listener.eventsReceived(symbol, events);
    if (sub.depth) listener.bookReceived(symbol, book(symbol, false, bid, now), book(symbol, true, round(ask), now));
  }

  // ------------------------------------------------------------------------- prices

  /** The symbol's price at time t; 0 for a symbol the feed doesn't know. */
  static double price(String symbol, long t) {
    Double base = STOCKS.get(symbol);
    if (base != null) {
      double turns = t / 1000.0, seed = symbol.hashCode() % 100 / 100.0;
      return round(base * (1 + 0.004 * wave(turns / 300 + seed) + 0.002 * wave(turns / 47 + seed) + 0.0008 * wave(turns / 9)));
    }
    Matcher m = OPTION.matcher(symbol);
    return m.matches() && STOCKS.containsKey(m.group(1)) ? Math.max(0.01, round(blackScholes(m, t)[0])) : 0;
  }

  private static double spread(String symbol) {
    return symbol.startsWith(".") ? 0.05 : 0.01;
  }

  private static double bid(String symbol, long t) {
    return round(price(symbol, t) - spread(symbol) / 2);
  }

  /** Sizes change every 5 seconds and grow deeper in the book. */
  private static int size(String symbol, boolean ask, int level, long t) {
    long h = mix(symbol.hashCode() ^ (ask ? 0x5bd1e995L : 0) ^ (level * 131L) ^ (t / 5000));
    return 100 * (1 + (int)((h >>> 1) % (5 + 5 * level)));
  }

  private TimeAndSale trade(String symbol, long t) {
    // Buyers take the ask while the price rises, sellers the bid while it falls.
    boolean buy = price(symbol, t) >= price(symbol, t - TRADE_MS);
    double bid = bid(symbol, t), ask = round(bid + spread(symbol));
    TimeAndSale trade = new TimeAndSale();
    trade.setTime(t);
    trade.setPrice(buy ? ask : bid);
    trade.setSizeAsDouble(size(symbol, buy, 0, t) / 100 * (1 + (t / TRADE_MS) % 3));
    trade.setAggressorSide(buy ? Side.BUY : Side.SELL);
    trade.setBidPrice(bid);
    trade.setBidSize(size(symbol, false, 0, t));
    trade.setAskPrice(ask);
    trade.setAskSize(size(symbol, true, 0, t));
    return trade;
  }

  /** The day (UTC) so far, sampled every minute; the previous day's close is its settlement. */
  private Summary summary(String symbol, long now) {
    long day = now / 86400000L * 86400000L;
    Summary summary = new Summary();
    summary.setDayOpenPrice(price(symbol, day));
    double high = price(symbol, now), low = high;
    for (long t = day; t < now; t += 60000) {
      high = Math.max(high, price(symbol, t));
      low = Math.min(low, price(symbol, t));
    }
    summary.setDayHighPrice(high);
    summary.setDayLowPrice(low);
    summary.setPrevDayClosePrice(price(symbol, day - 1));
    summary.setPrevDayClosePriceType(PriceType.FINAL);
    summary.setPrevDayVolume(1000000 + (mix(symbol.hashCode() ^ day) >>> 1) % 9000000);
    if (symbol.startsWith(".")) summary.setOpenInterest(1000 + (mix(symbol.hashCode()) >>> 1) % 50000);
    return summary;
  }

  /** The book of one side: per level one to three orders, each shown by a market maker. */
  private List<Order> book(String symbol, boolean ask, double best, long t) {
    List<Order> orders = new ArrayList<>();
    for (int level = 0; level < DEPTH; level++) {
      double price = round(best + (ask ? level : -level) * 0.01);
      if (price <= 0) break;
      int size = size(symbol, ask, level, t), count = 1 + size / 100 % 3;
      for (int i = 0; i < count; i++) {
        Order order = new Order();
        order.setOrderId((ask ? 1000 : 2000) + level * 10L + i + 1);
        order.setPrice(price);
        order.setSize(size / count + (i == 0 ? size % count : 0));
        order.setMarketMaker(MARKET_MAKERS[(int)((mix(symbol.hashCode() ^ level ^ i) >>> 1) % MARKET_MAKERS.length)]);
        orders.add(order);
      }
    }
    return orders;
  }

  // ------------------------------------------------------------------------- options

  /** Greeks and theoretical price of the option at now: the market's price is the mid quote. */
  private static void addOptionEvents(Matcher m, long now, List<Object> events) {
    double[] bs = blackScholes(m, now);
    Greeks greeks = new Greeks();
    greeks.setPrice(price(m.group(), now));
    greeks.setVolatility(VOLATILITY);
    greeks.setDelta(bs[1]);
    greeks.setGamma(bs[2]);
    greeks.setTheta(bs[3]);
    greeks.setVega(bs[4]);
    greeks.setRho(bs[5]);
    events.add(greeks);
    TheoPrice theo = new TheoPrice();
    theo.setPrice(bs[0]);
    theo.setDelta(bs[1]);
    theo.setGamma(bs[2]);
    events.add(theo);
  }

  /**
   * Price, delta, gamma, theta (a day), vega and rho (a point) of the option at time t, with no
   * interest or dividend. An expired option is priced as if a day were left.
   */
  private static double[] blackScholes(Matcher m, long t) {
    double s = price(m.group(1), t), k = Double.parseDouble(m.group(4));
    long expiry = LocalDate.parse(m.group(2), DateTimeFormatter.ofPattern("yyMMdd")).toEpochDay() * 86400000L + 72000000L;
    double years = Math.max(1, (expiry - t) / 86400000.0) / 365, root = Math.sqrt(years);
    double d1 = (Math.log(s / k) + VOLATILITY * VOLATILITY * years / 2) / (VOLATILITY * root), d2 = d1 - VOLATILITY * root;
    double pdf = Math.exp(-d1 * d1 / 2) / Math.sqrt(2 * Math.PI);
    boolean call = m.group(3).equals("C");
    double price = call ? s * cdf(d1) - k * cdf(d2) : k * cdf(-d2) - s * cdf(-d1);
    double delta = call ? cdf(d1) : cdf(d1) - 1;
    double theta = -s * pdf * VOLATILITY / (2 * root) / 365;
    double rho = (call ? k * years * cdf(d2) : -k * years * cdf(-d2)) / 100;
    return new double[] {price, delta, pdf / (s * VOLATILITY * root), theta, s * pdf * root / 100, rho};
  }

  /** The standard normal distribution (Abramowitz and Stegun 26.2.17). */
  private static double cdf(double x) {
    double k = 1 / (1 + 0.2316419 * Math.abs(x));
    double tail = Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI)
        * k * (0.319381530 + k * (-0.356563782 + k * (1.781477937 + k * (-1.821255978 + k * 1.330274429))));
    return x >= 0 ? 1 - tail : tail;
  }

  /** The nearest cent, cleared of binary fractions. */
  private static double round(double price) {
    return Math.round(price * 100) / 100.0;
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
