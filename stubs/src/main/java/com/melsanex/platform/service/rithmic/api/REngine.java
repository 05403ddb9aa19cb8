// Stand-in for the Rithmic API's REngine: a session with a simulated broker and market that runs in
// this process, with no network; not the real API.
package com.melsanex.platform.service.rithmic.api;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A session with a simulated broker. Each request is queued to the engine's one thread, which
 * answers through the callbacks given to createInstance, so answers never arrive on the caller's
 * thread. The market is RMarket: its instruments, quotes, books and history. Each login has one
 * account, named after the user, with START_CASH; the orders, fills and positions live as long as
 * the instance. Every TIMER_MS the engine streams quotes and depth of the subscribed instruments
 * (to the ids given to mapSymbol and mapExchange) and fills the working orders that the market
 * reaches: market orders at the bid or ask, limits when the bid or ask reaches them, stops and
 * touched orders when the last trade crosses their trigger. Fills are whole. The values of ROrder's
 * type, action and duration, and of RLineInfo's status, are listed there. Requests other than
 * createInstance, login, logout and destroy need a login.
 */
public class REngine {
  private static final long TIMER_MS = 250;
  private static final double START_CASH = 100000;
  /** The most contracts one order may buy or sell. */
  private static final int ORDER_LIMIT = 50;
  /** Margin held per open contract, as a share of its value. */
  private static final double MARGIN_RATE = 0.05;
  private static final String FCM = "SIM-FCM";
  private static final String IB = "SIM-IB";
  private static final String ROUTE = "SIM";
  private static final List<String> TYPES = List.of("MKT", "LMT", "STP", "STPLMT", "MIT", "LIT");
  private static final List<String> DURATIONS = List.of("DAY", "GTC", "IOC", "FOK");

  private ScheduledExecutorService executor;
  private AdmCallbacks adm;
  private RCallbacks callbacks;
  private PrintWriter log;
  private RMarket market;
  private volatile boolean loggedIn;

  // The state below is touched only on the engine's thread.
  private final Map<String, Integer> symbolIds = new HashMap<>();
  private final Map<String, Integer> exchangeIds = new HashMap<>();
  private final Map<String, Feed> feeds = new LinkedHashMap<>();
  private final Map<String, Account> accounts = new LinkedHashMap<>();
  private final Map<String, Order> orders = new LinkedHashMap<>();
  private final List<ROrderFillReport> fills = new ArrayList<>();
  /** Order, exchange and report ids; from the clock, so a later run's fills don't reuse an earlier run's ids. */
  private long nextId = System.currentTimeMillis();

  /** A subscribed instrument and what was last sent for it. */
  private static final class Feed {
    final RMarket.Contract contract;
    boolean book;
    boolean dbo;
    double bid;
    double ask;
    int bidSize;
    int askSize;
    double high;
    double low;
    long volume;
    long slot;
    long sequence;
    TreeMap<Double, int[]> bids;
    TreeMap<Double, int[]> asks;
    Map<Long, double[]> dboOrders;

    Feed(RMarket.Contract contract) {
      this.contract = contract;
    }
  }

  private static final class Account {
    final String id;
    double cash = START_CASH;
    boolean subscribed;
    /** Per instrument: {signed quantity, average open price, closed P&L}. */
    final Map<RMarket.Contract, double[]> positions = new LinkedHashMap<>();

    Account(String id) {
      this.id = id;
    }
  }

  private static final class Order {
    final ROrder r;
    final RMarket.Contract contract;
    final String orderNum;
    final String exchOrdId;
    final long time;
    long updated;
    String status = "O";
    String reason;
    int filled;
    double avgFill;
    boolean triggered;
    /** The orders that a fill of this one cancels. */
    List<Order> oca;
    RBracketTier[] targets;
    RBracketTier[] stops;
    boolean trailingStop;

    Order(ROrder r, RMarket.Contract contract, String orderNum, String exchOrdId, long time) {
      this.r = r;
      this.contract = contract;
      this.orderNum = orderNum;
      this.exchOrdId = exchOrdId;
      this.time = time;
      this.updated = time;
    }

    boolean working() {
      return "O".equals(status);
    }

    boolean buy() {
      return "BUY".equals(r.action);
    }
  }

  // ----------------------------------------------------------------- session

  /**
   * Starts the engine's thread and its log, logPath with .000 appended. The session's server is
   * this process whatever the environment id. The last flag is taken for its call form only.
   */
  public void createInstance(int envId, String installDir, String logPath, String user, String appName,
      String appVersion, AdmCallbacks adm, RCallbacks callbacks, boolean gateway, boolean reserved) {
    if (executor != null) throw new IllegalStateException("REngine instance already created");
    this.adm = adm;
    this.callbacks = callbacks;
    this.market = new RMarket(RMarket.toDate(now()));
    try {
      log = new PrintWriter(new FileWriter(logPath + ".000", true), true);
    } catch (IOException e) {
      System.err.println("REngine: no log at " + logPath + ": " + e.getMessage());
    }
    executor = Executors.newSingleThreadScheduledExecutor(r -> {
      Thread thread = new Thread(r, "REngine");
      thread.setDaemon(true);
      return thread;
    });
    executor.scheduleAtFixedRate(() -> run("timer", this::onTimer), TIMER_MS, TIMER_MS, TimeUnit.MILLISECONDS);
    log("createInstance env=" + envId + " user=" + user + " app=" + appName + " " + appVersion + " gateway=" + gateway);
  }

  /**
   * Answers with onAlert: type 4 for the market data (1) and trading (2) connections, or type 5 when
   * the user name or password is blank.
   */
  public void login(int envId, boolean gateway, boolean optionsFeed, String user, String password) {
    submit("login env=" + envId + " user=" + user, () -> {
      // Only a blank user name or password fails here, and any other pair logs in, while a real
      // Rithmic login is checked by the server.
      if (isBlank(user) || isBlank(password)) {
        alert(5, 1, "login failed", "user name and password are required");
        return;
      }
      // The one account is made from the user name, so user demo gets DEMO-SIM with START_CASH,
      // whereas a real login brings the accounts the broker has opened.
      String id = user.toUpperCase() + "-SIM";
      accounts.computeIfAbsent(id, Account::new);
      loggedIn = true;
      alert(4, 1, "login complete", "");
      alert(4, 2, "login complete", "");
    });
  }

  /** Ends the session's subscriptions; orders keep working. */
  public void logout() {
    submit("logout", () -> {
      loggedIn = false;
      feeds.clear();
    });
  }

  public void destroy() {
    if (executor == null) return;
    executor.shutdownNow();
    log("destroy");
    if (log != null) log.close();
  }

  // ----------------------------------------------------------------- accounts and routes

  public void getAccounts() {
    post("getAccounts", () -> {
      List<RAccount> list = new ArrayList<>();
      for (Account a : accounts.values()) {
        RAccount acct = new RAccount();
        acct.id = a.id;
        acct.fcmId = FCM;
        acct.cashOnHand = a.cash;
        // Cash is the only live value here. Every account shows ORDER_LIMIT as both limits and the
        // status active, and the balances and loss limit it leaves unset read as zero. Real
        // account data carries what the broker set.
        acct.buyLimit = ORDER_LIMIT;
        acct.sellLimit = ORDER_LIMIT;
        acct.status = "active";
        list.add(acct);
      }
      adm.onAccountList(list.toArray(new RAccount[0]));
    });
  }

  /** P&L updates of the account follow, starting with its current state. */
  public void subscribeAccount(String accountId) {
    post("subscribeAccount " + accountId, () -> {
      Account a = accounts.get(accountId);
      if (a == null) return;
      a.subscribed = true;
      callbacks.onPnlUpdate(pnl(a, null, now()));
    });
  }

  public void listExchanges() {
    post("listExchanges", () -> callbacks.onExchangeList(market.exchanges().toArray(new String[0])));
  }

  public void listTradeRoutes() {
    post("listTradeRoutes", () -> callbacks.onTradeRouteList(routes().toArray(new RTradeRoute[0])));
  }

  public void subscribeTradeRoute(String fcmId, String ibId) {
    post("subscribeTradeRoute " + fcmId + "/" + ibId, () -> {
      for (RTradeRoute route : routes()) {
        if (route.fcmId.equals(fcmId) && route.ibId.equals(ibId)) callbacks.onTradeRoute(route);
      }
    });
  }

  // ----------------------------------------------------------------- reference data

  /** Instruments of the exchange (any when blank) whose symbol starts with the text or whose product it is. */
  public void searchInstrument(String requestId, String exchange, String symbol) {
    post("searchInstrument " + requestId, () -> {
      List<RRefData> list = new ArrayList<>();
      for (RMarket.Contract c : market.contracts) {
        if (list.size() == 50) break;
        if (onExchange(c, exchange) && (isBlank(symbol) || c.symbol.startsWith(symbol.toUpperCase()) || c.product.equalsIgnoreCase(symbol))) {
          list.add(c.toRefData());
        }
      }
      callbacks.onSearch(requestId, list.toArray(new RRefData[0]));
    });
  }

  public void getRefData(String exchange, String symbol) {
    post("getRefData " + symbol + "." + exchange, () -> {
      RMarket.Contract c = market.find(symbol, exchange);
      RRefData ref = c == null ? new RRefData() : c.toRefData();
      if (c == null) ref.code = 7;
      ref.symbol = symbol;
      ref.exchange = exchange;
      callbacks.onRefData(ref);
    });
  }

  /**
   * The options of a product or a future, of one expiration month (yyyyMM) or all. With no symbol,
   * one answer per future of the exchange carries only that future and its option symbols.
   */
  public void getOptionList(String exchange, String symbol, String expiration, String requestId) {
    post("getOptionList " + symbol + "." + exchange + " " + expiration + " " + requestId, () -> {
      if (isBlank(symbol)) {
        boolean answered = false;
        for (RMarket.Contract f : market.contracts) {
          List<String> options = new ArrayList<>();
          for (RMarket.Contract c : market.contracts) if (c.underlying == f) options.add(c.symbol);
          if (options.isEmpty() || !onExchange(f, exchange)) continue;
          callbacks.onOptionList(requestId, new RRefData[0], new String[] {f.symbol}, new String[0], options.toArray(new String[0]));
          answered = true;
        }
        if (!answered) callbacks.onOptionList(requestId, new RRefData[0], new String[0], new String[0], new String[0]);
        return;
      }
      List<RMarket.Contract> list = new ArrayList<>();
      for (RMarket.Contract c : market.contracts) {
        if (c.underlying != null && onExchange(c, exchange) && inMonth(c, expiration) &&
            (c.product.equalsIgnoreCase(symbol) || c.underlying.symbol.equalsIgnoreCase(symbol))) list.add(c);
      }
      String[][] lists = lookupLists(list);
      callbacks.onOptionList(requestId, refData(list), lists[0], lists[1], lists[2]);
    });
  }

  /** The futures of a product, or the options of a future, of one expiration month (yyyyMM) or all. */
  public void getInstrumentByUnderlying(String symbol, String exchange, String expiration, String requestId) {
    post("getInstrumentByUnderlying " + symbol + "." + exchange + " " + expiration + " " + requestId, () -> {
      List<RMarket.Contract> list = new ArrayList<>();
      for (RMarket.Contract c : market.contracts) {
        String underlying = c.underlying == null ? c.product : c.underlying.symbol;
        if (underlying.equalsIgnoreCase(symbol) && onExchange(c, exchange) && inMonth(c, expiration)) list.add(c);
      }
      String[][] lists = lookupLists(list);
      callbacks.onInstrumentByUnderlying(requestId, refData(list), lists[0], lists[1], lists[2]);
    });
  }

  /** One rule for all prices; none for an unknown instrument. */
  public void getPriceIncrInfo(String exchange, String symbol) {
    post("getPriceIncrInfo " + symbol + "." + exchange, () -> {
      RMarket.Contract c = market.find(symbol, exchange);
      RPriceIncr[] rules = c == null ? new RPriceIncr[0] : new RPriceIncr[] {new RPriceIncr(0, Double.MAX_VALUE, c.tick)};
      callbacks.onPriceIncrUpdate(exchange, symbol, rules);
    });
  }

  // ----------------------------------------------------------------- market data

  public void mapSymbol(String symbol, int id) {
    post("mapSymbol " + symbol + "=" + id, () -> symbolIds.put(symbol.toUpperCase(), id));
  }

  public void mapExchange(String exchange, int id) {
    post("mapExchange " + exchange + "=" + id, () -> exchangeIds.put(exchange.toUpperCase(), id));
  }

  /**
   * Sends the instrument's current quote, day values and last trade, then streams it; with book,
   * also its price levels. An unknown instrument throws IllegalArgumentException.
   */
  public void subscribe(String exchange, String symbol, boolean book) {
    RMarket.Contract c = contract(exchange, symbol);
    if (c == null) throw new IllegalArgumentException("unknown instrument " + symbol + "." + exchange);
    post("subscribe " + c.key() + " book=" + book, () -> feed(c, now()).book = book);
  }

  public void unsubscribe(String exchange, String symbol) {
    post("unsubscribe " + symbol + "." + exchange, () -> feeds.remove(symbol.toUpperCase() + "." + exchange.toUpperCase()));
  }

  /** Answers with onLimitOrderBook; later level changes come as quotes. */
  public void rebuildBook(String exchange, String symbol) {
    RMarket.Contract c = contract(exchange, symbol);
    post("rebuildBook " + symbol + "." + exchange, () -> {
      if (c == null) return;
      long t = now();
      TreeMap<Double, int[]> bids = market.book(c, false, t);
      TreeMap<Double, int[]> asks = market.book(c, true, t);
      RLimitOrderBook book = new RLimitOrderBook();
      book.symbol = c.symbol;
      book.exchange = c.exchange;
      book.bidPrices = prices(bids);
      book.bidSizes = column(bids, 0);
      book.bidNumOrders = column(bids, 1);
      book.askPrices = prices(asks);
      book.askSizes = column(asks, 0);
      book.askNumOrders = column(asks, 1);
      Feed feed = feeds.get(c.key());
      if (feed != null) {
        feed.bids = bids;
        feed.asks = asks;
      }
      callbacks.onLimitOrderBook(book);
    });
  }

  /** Order-level depth: the orders of the book stream as onDbo events once a rebuild is done. */
  public void subscribeDbo(String exchange, String symbol, double price) {
    RMarket.Contract c = contract(exchange, symbol);
    post("subscribeDbo " + symbol + "." + exchange, () -> {
      if (c != null) feed(c, now()).dbo = true;
    });
  }

  public void unsubscribeDbo(String exchange, String symbol, double price) {
    post("unsubscribeDbo " + symbol + "." + exchange, () -> {
      Feed feed = feeds.get(symbol.toUpperCase() + "." + exchange.toUpperCase());
      if (feed == null) return;
      feed.dbo = false;
      feed.dboOrders = null;
    });
  }

  /**
   * Sends the orders of the whole book (price 0) or of one price level as rebuild events (update
   * type -1), then onDboRebuildComplete.
   */
  public void rebuildDbo(String exchange, String symbol, double price) {
    RMarket.Contract c = contract(exchange, symbol);
    post("rebuildDbo " + symbol + "." + exchange + " " + price, () -> {
      Integer[] ids = c == null ? null : ids(c);
      if (ids == null) return;
      Map<Long, double[]> book = dboOrders(c, now());
      for (Map.Entry<Long, double[]> e : book.entrySet()) {
        if (price == 0 || Math.abs(e.getValue()[0] - price) < c.tick/2) dbo(-1, ids, e.getValue(), e.getKey());
      }
      Feed feed = feeds.get(c.key());
      if (feed != null && price == 0) feed.dboOrders = book;
      callbacks.onDboRebuildComplete(ids[0], ids[1], price, 0);
    });
  }

  // ----------------------------------------------------------------- history

  /** One-minute bars starting from 'from' up to 'to' (Unix seconds), no later than now. */
  public void replayMinuteBars(String exchange, String symbol, int from, int to, String requestId) {
    RMarket.Contract c = contract(exchange, symbol);
    post("replayMinuteBars " + symbol + "." + exchange + " " + from + "-" + to + " " + requestId, () -> {
      if (c == null) {
        callbacks.onBarEnd(requestId, 7);
        return;
      }
      long end = Math.min(to * 1000L, now());
      for (long m = (from * 1000L + 59999) / 60000 * 60000; m < end; m += 60000) {
        double[] bar = market.bar(c, m, Math.min(m + 60000, end), RMarket.TRADE_MS);
        if (bar != null) bar(requestId, null, m, bar, 0);
      }
      callbacks.onBarEnd(requestId, 0);
    });
  }

  /** Daily bars from the first to the last day (yyyyMMdd, UTC), no later than today. */
  public void replayDailyBars(String exchange, String symbol, String firstDay, String lastDay, String requestId) {
    RMarket.Contract c = contract(exchange, symbol);
    post("replayDailyBars " + symbol + "." + exchange + " " + firstDay + "-" + lastDay + " " + requestId, () -> {
      if (c == null) {
        callbacks.onBarEnd(requestId, 7);
        return;
      }
      long t = now();
      for (long d = RMarket.toMillis(firstDay); d <= RMarket.toMillis(lastDay) && d < t; d += 86400000L) {
        double[] bar = market.bar(c, d, Math.min(d + 86400000L, t), 60000);
        if (bar != null) bar(requestId, RMarket.toDay(d), d, bar, bar[3]);
      }
      callbacks.onBarEnd(requestId, 0);
    });
  }

  /** The trades from 'from' up to 'to' (Unix seconds), at most 10000 a replay. */
  public void replayTicks(String exchange, String symbol, int from, int to, String requestId) {
    RMarket.Contract c = contract(exchange, symbol);
    post("replayTicks " + symbol + "." + exchange + " " + from + "-" + to + " " + requestId, () -> {
      if (c == null) {
        callbacks.onBarEnd(requestId, 7);
        return;
      }
      long end = Math.min(to * 1000L, now());
      int count = 0;
      for (long t = (from * 1000L + RMarket.TRADE_MS - 1) / RMarket.TRADE_MS * RMarket.TRADE_MS; t < end && count < 10000; t += RMarket.TRADE_MS, count++) {
        // Each trade of the replay is computed by RMarket, one per TRADE_MS slot, rather than read
        // from recorded market history as a real replay is.
        double price = market.tradePrice(c, t);
        int size = market.tradeSize(c, t);
        boolean buyer = market.buyerAggressor(c, t);
        callbacks.onBar(requestId, null, (int)(t / 1000), (int)(t % 1000) * 1000, price, price, price, price, size, 1,
            buyer ? size : 0, buyer ? 0 : size, price, 0);
      }
      callbacks.onBarEnd(requestId, 0);
    });
  }

  // ----------------------------------------------------------------- orders

  public void sendOrders(ROrder[] list) {
    post("sendOrders " + list.length, () -> {
      for (ROrder r : list) start(accept(r));
    });
  }

  /** The orders form one group: a fill of one cancels the others. */
  public void sendOCA(ROrder[] list) {
    post("sendOCA " + list.length, () -> {
      List<Order> group = new ArrayList<>();
      for (ROrder r : list) {
        Order o = accept(r);
        if (o == null) continue;
        o.oca = group;
        group.add(o);
      }
      for (Order o : new ArrayList<>(group)) start(o);
    });
  }

  /**
   * An entry with targets and stops at tick distances from its fill price. When the entry fills,
   * they are released as a group of orders (a fill of one cancels the others), the stops trailing
   * the last trade when trail is set.
   */
  public void sendBracket(ROrder entry, boolean trail, int trailPriceId, RTargetStop[] targets, RTargetStop[] stops) {
    post("sendBracket " + entry.tag, () -> {
      Order o = accept(entry);
      if (o == null) return;
      o.targets = tiers(targets);
      o.stops = tiers(stops);
      o.trailingStop = trail;
      callbacks.onBracketUpdate(bracketInfo(o));
      start(o);
    });
  }

  /** Moves the target (or stop) at oldTicks, or the first one, of a working entry. */
  public void modifyBracket(String accountId, String orderNum, boolean target, int oldTicks, int newTicks) {
    post("modifyBracket " + orderNum + " " + oldTicks + "->" + newTicks, () -> {
      Order o = orders.get(orderNum);
      RBracketTier[] tiers = o == null ? null : target ? o.targets : o.stops;
      if (tiers == null || tiers.length == 0 || !o.working() || !o.r.accountId.equals(accountId)) {
        notModified(o, orderNum, "no working bracket");
        return;
      }
      RBracketTier tier = tiers[0];
      for (RBracketTier t : tiers) if (t.ticks == oldTicks) tier = t;
      tier.ticks = newTicks;
      RBracketTierModify modify = new RBracketTierModify();
      modify.orderNum = orderNum;
      modify.target = target;
      modify.ticks = newTicks;
      callbacks.onBracketTierModify(modify);
    });
  }

  /** Changes quantity, prices, duration and tag of working orders. */
  public void modifyOrders(ROrder[] list) {
    post("modifyOrders " + list.length, () -> {
      for (ROrder r : list) {
        Order o = orders.get(r.orderNum);
        String error = o == null ? "order not found" : !o.working() ? "order is not working" :
            !o.r.type.equals(r.type) || !o.r.action.equals(r.action) ? "order type and side cannot change" :
            validate(r, o.contract, accounts.get(r.accountId));
        if (error != null) {
          notModified(o, r.orderNum, error);
          continue;
        }
        o.r.qty = r.qty;
        o.r.limit = r.limit;
        o.r.trigger = r.trigger;
        o.r.duration = r.duration;
        o.r.maxShowQty = r.maxShowQty;
        o.r.trailTicks = r.trailTicks;
        if (!isBlank(r.tag)) o.r.tag = r.tag;
        o.updated = now();
        callbacks.onModifyReport(report(new ROrderModifyReport(), o));
        callbacks.onLineUpdate(line(o));
        work(o, now());
      }
    });
  }

  public void cancelOrder(String accountId, String orderNum) {
    post("cancelOrder " + orderNum, () -> cancelRequest(accountId, orderNum));
  }

  public void cancelOrders(String[] accountIds, String[] orderNums) {
    post("cancelOrders " + Arrays.toString(orderNums), () -> {
      for (int i = 0; i < orderNums.length; i++) cancelRequest(accountIds[i], orderNums[i]);
    });
  }

  public void replayOpenOrders(String accountId) {
    post("replayOpenOrders " + accountId, () -> {
      List<RLineInfo> lines = new ArrayList<>();
      List<RBracketInfo> brackets = new ArrayList<>();
      for (Order o : orders.values()) {
        if (!o.working() || !o.r.accountId.equals(accountId)) continue;
        lines.add(line(o));
        if (o.targets != null) brackets.add(bracketInfo(o));
      }
      callbacks.onOpenOrderReplay(lines.toArray(new RLineInfo[0]));
      if (!brackets.isEmpty()) callbacks.onBracketReplay(brackets.toArray(new RBracketInfo[0]));
    });
  }

  /** The orders of the account submitted from 'from' to 'to' (Unix seconds). */
  public void replayAllOrders(String accountId, int from, int to) {
    post("replayAllOrders " + accountId, () -> {
      List<RLineInfo> lines = new ArrayList<>();
      for (Order o : orders.values()) {
        if (o.r.accountId.equals(accountId) && o.time / 1000 >= from && o.time / 1000 <= to) lines.add(line(o));
      }
      callbacks.onOrderReplay(lines.toArray(new RLineInfo[0]));
    });
  }

  /** The fills of the account from 'from' to 'to' (Unix seconds). */
  public void replayExecutions(String accountId, int from, int to) {
    post("replayExecutions " + accountId, () -> {
      List<ROrderFillReport> list = new ArrayList<>();
      for (ROrderFillReport f : fills) {
        if (f.acctId.equals(accountId) && f.seconds >= from && f.seconds <= to) list.add(f);
      }
      callbacks.onExecutionReplay(list.toArray(new ROrderFillReport[0]));
    });
  }

  /** The account's P&L, then one entry per instrument it has traded. */
  public void replayPnl(String accountId) {
    post("replayPnl " + accountId, () -> {
      Account a = accounts.get(accountId);
      List<RPnlInfo> list = new ArrayList<>();
      long t = now();
      if (a != null) {
        list.add(pnl(a, null, t));
        for (RMarket.Contract c : a.positions.keySet()) list.add(pnl(a, c, t));
      }
      callbacks.onPnlReplay(list.toArray(new RPnlInfo[0]));
    });
  }

  // ----------------------------------------------------------------- order handling

  /** Records the order and answers with its line and a status report, or rejects it. */
  private Order accept(ROrder r) {
    RMarket.Contract c = market.find(r.symbol, r.exchange);
    String error = validate(r, c, accounts.get(r.accountId));
    String orderNum = isBlank(r.orderNum) || orders.containsKey(r.orderNum) ? "SIM" + nextId++ : r.orderNum;
    Order o = new Order(r, c, orderNum, "" + (100000 + nextId++), now());
    orders.put(orderNum, o);
    if (error != null) {
      o.status = "R";
      ROrderRejectReport report = report(new ROrderRejectReport(), o);
      report.text = error;
      callbacks.onLineUpdate(line(o));
      callbacks.onRejectReport(report);
      return null;
    }
    callbacks.onLineUpdate(line(o));
    // The acknowledgement, and for a market order the fill that start makes at once, come with no
    // exchange round trip, so nothing here waits on a venue as a real order does.
    callbacks.onStatusReport(report(new ROrderStatusReport(), o));
    return o;
  }

  /** Works a new order at once; IOC and FOK orders that did not fill are cancelled. */
  private void start(Order o) {
    if (o == null || !o.working()) return;
    work(o, now());
    if (o.working() && (o.r.duration.equals("IOC") || o.r.duration.equals("FOK"))) cancel(o, "not filled at once");
  }

  private String validate(ROrder r, RMarket.Contract c, Account a) {
    if (a == null) return "account " + r.accountId + " not found";
    if (c == null) return "instrument " + r.symbol + "." + r.exchange + " not found";
    if (!TYPES.contains(r.type)) return "order type " + r.type + " not supported";
    if (!"BUY".equals(r.action) && !"SELL".equals(r.action)) return "side " + r.action + " not supported";
    if (!DURATIONS.contains(r.duration)) return "duration " + r.duration + " not supported";
    if (r.qty <= 0) return "quantity must be positive";
    if (r.qty > ORDER_LIMIT) return "quantity exceeds the account's limit of " + ORDER_LIMIT;
    if (!ROUTE.equals(r.tradeRoute)) return "trade route " + r.tradeRoute + " not found for " + r.exchange;
    if (r.type.endsWith("LMT") || r.type.equals("LIT")) {
      if (r.limit <= 0 || !onTick(r.limit, c.tick)) return "limit price " + r.limit + " is not a price of the instrument";
    }
    if (r.trail && r.trailTicks <= 0) return "trailing stop needs a distance";
    if (!r.type.equals("MKT") && !r.type.equals("LMT") && !r.trail) {
      if (r.trigger <= 0 || !onTick(r.trigger, c.tick)) return "trigger price " + r.trigger + " is not a price of the instrument";
    }
    return null;
  }

  /** Moves a trailing stop, triggers, and fills the order when the market reaches it. */
  private void work(Order o, long t) {
    ROrder r = o.r;
    RMarket.Contract c = o.contract;
    double bid = market.bid(c, t);
    double ask = market.ask(c, t);
    double last = market.tradePrice(c, t);
    boolean buy = o.buy();
    if (r.trail) {
      double stop = RMarket.round(buy ? last + r.trailTicks * c.tick : last - r.trailTicks * c.tick, c.tick);
      if (r.trigger <= 0 || (buy ? stop < r.trigger : stop > r.trigger)) {
        r.trigger = stop;
        callbacks.onLineUpdate(line(o));
      }
    }
    if (!o.triggered) {
      o.triggered = switch (r.type) {
        case "STP", "STPLMT" -> buy ? last >= r.trigger : last <= r.trigger;
        case "MIT", "LIT" -> buy ? last <= r.trigger : last >= r.trigger;
        default -> true;
      };
      if (!o.triggered) return;
      if (r.type.equals("STPLMT") || r.type.equals("LIT")) {
        o.updated = t;
        callbacks.onTriggerReport(report(new ROrderTriggerReport(), o));
        callbacks.onLineUpdate(line(o));
      }
    }
    boolean limit = r.type.equals("LMT") || r.type.equals("STPLMT") || r.type.equals("LIT");
    if (limit && (buy ? ask > r.limit + c.tick/2 : bid < r.limit - c.tick/2)) return;
    // Nothing checks the size shown at the bid or ask, so even ORDER_LIMIT contracts fill at one
    // price, while a real market may fill an order in parts across several levels.
    fill(o, buy ? ask : bid, t);
  }

  private void fill(Order o, double price, long t) {
    ROrder r = o.r;
    o.filled = r.qty;
    o.avgFill = price;
    o.status = "C";
    o.reason = "F";
    o.updated = t;
    ROrderFillReport report = report(new ROrderFillReport(), o);
    report.fillSize = r.qty;
    report.fillPrice = price;
    report.reportType = "fill";
    report.reportId = "" + nextId++;
    report.acctId = r.accountId;
    report.buySellType = r.action;
    fills.add(report);
    callbacks.onFillReport(report);
    callbacks.onLineUpdate(line(o));

    Account a = accounts.get(r.accountId);
    addToPosition(a, o.contract, o.buy() ? r.qty : -r.qty, price);
    if (a.subscribed) {
      callbacks.onPnlUpdate(pnl(a, o.contract, t));
      callbacks.onPnlUpdate(pnl(a, null, t));
    }
    if (o.oca != null) {
      for (Order other : new ArrayList<>(o.oca)) if (other != o && other.working()) cancel(other, "cancelled by a fill of its group");
    }
    if (o.targets != null) releaseBracket(o, price);
  }

  /** Turns the entry's targets and stops into working orders, priced from the fill. */
  private void releaseBracket(Order entry, double price) {
    List<Order> group = new ArrayList<>();
    String key = entry.r.tag == null ? entry.orderNum : entry.r.tag.split("\\|")[0];
    double side = entry.buy() ? 1 : -1;
    double tick = entry.contract.tick;
    int n = 0;
    for (RBracketTier tier : entry.targets) {
      ROrder r = bracketOrder(entry, tier, "LMT", key + "-T" + ++n);
      r.limit = RMarket.round(price + side * tier.ticks * tick, tick);
      group.add(accept(r));
    }
    for (RBracketTier tier : entry.stops) {
      ROrder r = bracketOrder(entry, tier, "STP", key + "-S" + ++n);
      r.trigger = RMarket.round(price - side * tier.ticks * tick, tick);
      r.trail = entry.trailingStop;
      r.trailTicks = entry.trailingStop ? tier.ticks : 0;
      group.add(accept(r));
    }
    group.removeIf(o -> o == null);
    for (Order o : group) o.oca = group;
    callbacks.onBracketUpdate(bracketInfo(entry));
  }

  /** A target or stop closing the entry; its tag names the entry's order number as its group. */
  private ROrder bracketOrder(Order entry, RBracketTier tier, String type, String key) {
    ROrder r = new ROrder();
    r.accountId = entry.r.accountId;
    r.exchange = entry.r.exchange;
    r.symbol = entry.r.symbol;
    r.tradeRoute = entry.r.tradeRoute;
    r.type = type;
    r.action = entry.buy() ? "SELL" : "BUY";
    r.duration = entry.r.duration.equals("GTC") ? "GTC" : "DAY";
    r.tag = key + "|" + entry.orderNum;
    r.qty = tier.qty;
    tier.qtyReleased = tier.qty;
    return r;
  }

  private void cancelRequest(String accountId, String orderNum) {
    Order o = orders.get(orderNum);
    if (o == null || !o.working() || !o.r.accountId.equals(accountId)) {
      ROrderNotCancelledReport report = o == null ? new ROrderNotCancelledReport() : report(new ROrderNotCancelledReport(), o);
      report.orderNum = orderNum;
      report.text = o == null ? "order not found" : "order is not working";
      callbacks.onOrderNotCancelled(report);
      return;
    }
    // A working order always cancels here, since fills happen only on this same engine thread; on
    // a real exchange a cancel can arrive after the order has filled.
    cancel(o, "cancelled");
  }

  private void cancel(Order o, String text) {
    o.status = "C";
    o.reason = "C";
    o.updated = now();
    ROrderCancelReport report = report(new ROrderCancelReport(), o);
    report.text = text;
    callbacks.onCancelReport(report);
    callbacks.onLineUpdate(line(o));
  }

  private void notModified(Order o, String orderNum, String text) {
    ROrderNotModifiedReport report = o == null ? new ROrderNotModifiedReport() : report(new ROrderNotModifiedReport(), o);
    report.orderNum = orderNum;
    report.text = text;
    callbacks.onNotModifiedReport(report);
  }

  /** Books a fill: adds to the position or closes it, moving the closed P&L into cash. */
  private static void addToPosition(Account a, RMarket.Contract c, int qty, double price) {
    double[] p = a.positions.computeIfAbsent(c, k -> new double[3]);
    if (p[0] == 0 || Math.signum(p[0]) == Math.signum(qty)) {
      p[1] = (p[1] * Math.abs(p[0]) + price * Math.abs(qty)) / (Math.abs(p[0]) + Math.abs(qty));
    } else {
      double closed = Math.min(Math.abs(qty), Math.abs(p[0]));
      double pnl = (price - p[1]) * closed * Math.signum(p[0]) * c.pointValue;
      p[2] += pnl;
      a.cash += pnl;
      if (Math.abs(qty) > Math.abs(p[0])) p[1] = price;
      else if (Math.abs(qty) == Math.abs(p[0])) p[1] = 0;
    }
    p[0] += qty;
  }

  /** The P&L of one position, or of the whole account when c is null. */
  private RPnlInfo pnl(Account a, RMarket.Contract c, long t) {
    RPnlInfo info = new RPnlInfo();
    info.accountId = a.id;
    if (c != null) {
      double[] p = a.positions.get(c);
      info.symbol = c.symbol;
      info.exchange = c.exchange;
      info.position = (long)p[0];
      info.avgOpenFillPrice = p[1];
      info.openPnl = (market.tradePrice(c, t) - p[1]) * p[0] * c.pointValue;
      info.closedPnl = p[2];
      info.usePosition = info.useAvgOpenFillPrice = info.useOpenPnl = info.useClosedPnl = 2;
      return info;
    }
    double margin = 0;
    for (Map.Entry<RMarket.Contract, double[]> e : a.positions.entrySet()) {
      RMarket.Contract pc = e.getKey();
      double[] p = e.getValue();
      info.openPnl += (market.tradePrice(pc, t) - p[1]) * p[0] * pc.pointValue;
      info.closedPnl += p[2];
      // Margin is a fixed MARGIN_RATE of each position's value at the bid, while a real FCM sets
      // margin per product.
      margin += Math.abs(p[0]) * market.bid(pc, t) * pc.pointValue * MARGIN_RATE;
    }
    info.cashOnHand = a.cash;
    info.accountBalance = a.cash + info.openPnl;
    info.marginBalance = margin;
    info.usedBuyingPower = margin;
    info.availableBuyingPower = info.accountBalance - margin;
    info.useOpenPnl = info.useClosedPnl = info.useCashOnHand = info.useAccountBalance = info.useMarginBalance = 2;
    info.useUsedBuyingPower = info.useAvailableBuyingPower = info.useReservedBuyingPower = 2;
    return info;
  }

  private <T extends ROrderReport> T report(T report, Order o) {
    report.orderNum = o.orderNum;
    report.tag = o.r.tag;
    report.exchOrdId = o.exchOrdId;
    report.symbol = o.r.symbol;
    report.exchange = o.r.exchange;
    report.avgFillPrice = o.avgFill;
    report.totalFilled = o.filled;
    report.totalUnfilled = o.working() ? o.r.qty - o.filled : 0;
    report.seconds = (int)(o.updated / 1000);
    report.usecs = (int)(o.updated % 1000) * 1000;
    report.priceToFill = o.r.limit;
    report.triggerPrice = o.r.trigger;
    report.newSize = o.r.qty;
    report.orderDuration = o.r.duration;
    return report;
  }

  private static RLineInfo line(Order o) {
    ROrder r = o.r;
    RLineInfo line = new RLineInfo();
    line.accountId = r.accountId;
    line.orderNum = o.orderNum;
    line.tag = r.tag;
    line.exchOrdId = o.exchOrdId;
    line.symbol = r.symbol;
    line.exchange = r.exchange;
    line.status = o.status;
    line.completionReason = o.reason;
    line.quantityToFill = r.qty;
    line.filled = o.filled;
    line.unfilled = o.working() ? r.qty - o.filled : 0;
    line.maxShowQty = r.maxShowQty;
    line.trailByTicks = r.trail ? r.trailTicks : 0;
    line.orderType = r.type;
    line.buySellType = r.action;
    line.orderDuration = r.duration;
    line.tradeRoute = r.tradeRoute;
    line.priceToFill = r.limit;
    line.triggerPrice = r.trigger;
    line.avgFillPrice = o.avgFill;
    line.seconds = (int)(o.updated / 1000);
    line.usecs = (int)(o.updated % 1000) * 1000;
    return line;
  }

  private RBracketInfo bracketInfo(Order o) {
    RBracketInfo info = new RBracketInfo();
    info.orderNum = o.orderNum;
    info.targets = o.targets;
    info.stops = o.stops;
    info.trailingStop = o.trailingStop;
    info.ts = now();
    return info;
  }

  private static RBracketTier[] tiers(RTargetStop[] list) {
    RBracketTier[] tiers = new RBracketTier[list == null ? 0 : list.length];
    for (int i = 0; i < tiers.length; i++) {
      tiers[i] = new RBracketTier();
      tiers[i].qty = list[i].qty;
      tiers[i].ticks = list[i].ticks;
    }
    return tiers;
  }

  // ----------------------------------------------------------------- streaming

  private void onTimer() {
    // While logged out no order is worked, so a resting order that the market reaches fills only
    // after the next login, whereas a real exchange fills it meanwhile.
    if (!loggedIn) return;
    long t = now();
    for (Feed feed : feeds.values()) stream(feed, t);
    for (Order o : new ArrayList<>(orders.values())) if (o.working()) work(o, t);
  }

  /** The first subscription of an instrument sends its quote, day values, last trade and settlement. */
  private Feed feed(RMarket.Contract c, long t) {
    Feed feed = feeds.get(c.key());
    if (feed != null) return feed;
    feed = new Feed(c);
    feeds.put(c.key(), feed);
    long day = RMarket.startOfDay(t);
    double close = market.tradePrice(c, day - RMarket.TRADE_MS);
    double[] bar = market.bar(c, day, t, 60000);
    double open = bar == null ? close : bar[0];
    feed.high = bar == null ? close : bar[1];
    feed.low = bar == null ? close : bar[2];
    feed.volume = bar == null ? 0 : (long)bar[4];
    feed.slot = t / RMarket.TRADE_MS;
    stream(feed, t);
    quote(feed, 4, 0, open, 0, 0, 0, t);
    quote(feed, 5, 0, feed.high, 0, 0, 0, t);
    quote(feed, 6, 0, feed.low, 0, 0, 0, t);
    quote(feed, 7, 0, close, 0, 0, 0, t);
    quote(feed, 9, 0, 0, (int)feed.volume, 0, 0, t);
    quote(feed, 11, 1, market.tradePrice(c, t), market.tradeSize(c, t), 0, market.buyerAggressor(c, t) ? 1 : 2, t);
    if (c.underlying == null) {
      RSettlementPrice settlement = new RSettlementPrice();
      settlement.symbol = c.symbol;
      settlement.exchange = c.exchange;
      // The settlement sent is close, the last trade before the day began, while a real exchange
      // publishes its own settlement price.
      settlement.price = close;
      callbacks.onSettlementPrice(settlement);
    }
    return feed;
  }

  /** Sends what changed since the last call: a new trade, the best bid and ask, levels and orders. */
  private void stream(Feed feed, long t) {
    RMarket.Contract c = feed.contract;
    if (t / RMarket.TRADE_MS != feed.slot) {
      feed.slot = t / RMarket.TRADE_MS;
      double price = market.tradePrice(c, t);
      int size = market.tradeSize(c, t);
      feed.volume += size;
      quote(feed, 11, 2, price, size, 0, market.buyerAggressor(c, t) ? 1 : 2, t);
      if (price > feed.high) quote(feed, 5, 0, feed.high = price, 0, 0, 0, t);
      if (price < feed.low) quote(feed, 6, 0, feed.low = price, 0, 0, 0, t);
      quote(feed, 9, 0, 0, (int)feed.volume, 0, 0, t);
    }
    double bid = market.bid(c, t);
    double ask = market.ask(c, t);
    int[] bidLevel = market.level(c, false, 0, t);
    int[] askLevel = market.level(c, true, 0, t);
    if (bid != feed.bid || bidLevel[0] != feed.bidSize) quote(feed, 1, 0, feed.bid = bid, feed.bidSize = bidLevel[0], bidLevel[1], 0, t);
    if (ask != feed.ask || askLevel[0] != feed.askSize) quote(feed, 3, 0, feed.ask = ask, feed.askSize = askLevel[0], askLevel[1], 0, t);
    if (feed.book) {
      feed.bids = streamLevels(feed, feed.bids, market.book(c, false, t), 0, t);
      feed.asks = streamLevels(feed, feed.asks, market.book(c, true, t), 2, t);
    }
    if (feed.dbo && feed.dboOrders != null) {
      Integer[] ids = ids(c);
      Map<Long, double[]> book = dboOrders(c, t);
      for (Map.Entry<Long, double[]> e : feed.dboOrders.entrySet()) {
        if (ids != null && !book.containsKey(e.getKey())) dbo(2, ids, e.getValue(), e.getKey());
      }
      for (Map.Entry<Long, double[]> e : book.entrySet()) {
        double[] old = feed.dboOrders.get(e.getKey());
        if (ids != null && (old == null || old[1] != e.getValue()[1])) dbo(old == null ? 0 : 1, ids, e.getValue(), e.getKey());
      }
      feed.dboOrders = book;
    }
  }

  /** Level quotes for the levels that changed: a quantity of 0 for a level that is gone. */
  private TreeMap<Double, int[]> streamLevels(Feed feed, TreeMap<Double, int[]> old, TreeMap<Double, int[]> book, int type, long t) {
    if (old != null) {
      for (Double price : old.keySet()) if (!book.containsKey(price)) quote(feed, type, 0, price, 0, 0, 0, t);
    }
    for (Map.Entry<Double, int[]> e : book.entrySet()) {
      if (old == null || !Arrays.equals(old.get(e.getKey()), e.getValue())) quote(feed, type, 0, e.getKey(), e.getValue()[0], e.getValue()[1], 0, t);
    }
    return book;
  }

  /**
   * The orders of the book by key: {price, quantity, side (1 ask, 2 bid), place in the level}. Each
   * level's size is split among its orders.
   */
  private Map<Long, double[]> dboOrders(RMarket.Contract c, long t) {
    Map<Long, double[]> map = new LinkedHashMap<>();
    for (int side = 1; side <= 2; side++) {
      for (Map.Entry<Double, int[]> e : market.book(c, side == 1, t).entrySet()) {
        int size = e.getValue()[0];
        int count = e.getValue()[1];
        long intPrice = Math.round(e.getKey() / c.tick);
        for (int k = 0; k < count; k++) {
          // The orders and their keys are made up from each price level, and the key is built from
          // side, price and place in the level, while a real order-level feed reports the
          // exchange's actual orders.
          map.put(((long)side << 40) | (intPrice << 8) | k, new double[] {e.getKey(), size / count + (k < size % count ? 1 : 0), side, k});
        }
      }
    }
    return map;
  }

  private void dbo(int updateType, Integer[] ids, double[] order, long key) {
    callbacks.onDbo(updateType, ids[0], ids[1], order[0], 0, (int)order[1], (int)order[2], 0, 0, 1, (int)order[3], key, (long)order[3]);
  }

  private void quote(Feed feed, int type, int updateType, double price, int qty, int numOrders, int aggressor, long t) {
    Integer[] ids = ids(feed.contract);
    if (ids == null) return;
    callbacks.onQuote(type, updateType, 0, ids[0], ids[1], price, qty, 0, numOrders, aggressor, (int)(t / 1000),
        (int)(t % 1000) * 1000, feed.volume, ++feed.sequence);
  }

  /** The ids mapped for the instrument's symbol and exchange, or null when either is not mapped. */
  private Integer[] ids(RMarket.Contract c) {
    Integer symbolId = symbolIds.get(c.symbol);
    Integer exchangeId = exchangeIds.get(c.exchange);
    return symbolId == null || exchangeId == null ? null : new Integer[] {symbolId, exchangeId};
  }

  private void bar(String requestId, String endDate, long start, double[] bar, double settlement) {
    callbacks.onBar(requestId, endDate, (int)(start / 1000), 0, bar[0], bar[1], bar[2], bar[3], (int)bar[4], (int)bar[5],
        0, 0, bar[6], settlement);
  }

  // ----------------------------------------------------------------- helpers

  private void alert(int type, int connectionId, String message, String code) {
    RAlertInfo info = new RAlertInfo();
    info.type = type;
    info.connectionId = connectionId;
    info.message = message;
    info.codeStr = code;
    adm.onAlert(info);
  }

  private List<RTradeRoute> routes() {
    List<RTradeRoute> list = new ArrayList<>();
    for (String exchange : market.exchanges()) {
      RTradeRoute route = new RTradeRoute();
      route.tradeRoute = ROUTE;
      route.exchange = exchange;
      route.fcmId = FCM;
      route.ibId = IB;
      route.type = 1;
      // Every route is reported UP, so a route that is down never shows here as it can on a real
      // connection.
      route.status = "UP";
      list.add(route);
    }
    return list;
  }

  /** underlyings, expirations (yyyyMM) and symbols of the instruments, without repeats. */
  private static String[][] lookupLists(List<RMarket.Contract> list) {
    List<String> underlyings = new ArrayList<>();
    List<String> expirations = new ArrayList<>();
    List<String> symbols = new ArrayList<>();
    for (RMarket.Contract c : list) {
      String underlying = c.underlying == null ? c.product : c.underlying.symbol;
      String month = c.expiry.toString().substring(0, 7).replace("-", "");
      if (!underlyings.contains(underlying)) underlyings.add(underlying);
      if (!expirations.contains(month)) expirations.add(month);
      symbols.add(c.symbol);
    }
    return new String[][] {underlyings.toArray(new String[0]), expirations.toArray(new String[0]), symbols.toArray(new String[0])};
  }

  private static RRefData[] refData(List<RMarket.Contract> list) {
    RRefData[] array = new RRefData[list.size()];
    for (int i = 0; i < array.length; i++) array[i] = list.get(i).toRefData();
    return array;
  }

  private static double[] prices(TreeMap<Double, int[]> book) {
    return book.keySet().stream().mapToDouble(Double::doubleValue).toArray();
  }

  private static int[] column(TreeMap<Double, int[]> book, int index) {
    return book.values().stream().mapToInt(v -> v[index]).toArray();
  }

  private static boolean inMonth(RMarket.Contract c, String yyyyMM) {
    return isBlank(yyyyMM) || c.expiry.toString().substring(0, 7).replace("-", "").equals(yyyyMM);
  }

  private static boolean onExchange(RMarket.Contract c, String exchange) {
    return isBlank(exchange) || c.exchange.equalsIgnoreCase(exchange);
  }

  private static boolean onTick(double price, double tick) {
    return Math.abs(price / tick - Math.rint(price / tick)) < 1e-6;
  }

  private RMarket.Contract contract(String exchange, String symbol) {
    return market.find(symbol, exchange);
  }

  private static boolean isBlank(String s) {
    return s == null || s.trim().isEmpty();
  }

  private static long now() {
    return System.currentTimeMillis();
  }

  /** Queues a request of the session; without a login it throws IllegalStateException. */
  private void post(String request, Runnable task) {
    if (!loggedIn) throw new IllegalStateException("REngine: not logged in");
    submit(request, task);
  }

  private void submit(String request, Runnable task) {
    if (executor == null) throw new IllegalStateException("REngine: createInstance was not called");
    executor.execute(() -> run(request, task));
  }

  /** Runs a task on the engine's thread; a failure is logged and the engine carries on. */
  private void run(String request, Runnable task) {
    if (!request.equals("timer")) log(request);
    try {
      task.run();
    } catch (RuntimeException e) {
      log(request + " failed: " + e);
      e.printStackTrace();
    }
  }

  private void log(String text) {
    if (log != null) log.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + text);
  }
}
