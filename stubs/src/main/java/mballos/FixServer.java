// Stand-in for the MbAllOs FIX 4.4 order session over TLS: logon, accounts, positions, and orders
// that fill against MbMarket's bid and ask; not the broker's server.
package mballos;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One message a line, fields split by SOH. The client logs on with A (49 user, 554 password);
 * a wrong password gets a logout (5) and the socket is closed. Then the account (t: 15, 10002,
 * 10005, 10009, 217), its positions (p: 53 quantity, 6 average price, 10008 realized P/L) and its
 * working orders (8 with 150=I) are streamed, ending with a t for 1=CLIENTLOADED. New (D),
 * replace (G) and cancel (F) requests are answered with execution reports (8); a t request gets
 * the account, positions and orders again, an AF the working orders. Every quarter second the
 * working orders are matched: a buy fills at the ask and a sell at the bid once its price or
 * trigger is reached (market, limit, stop, stop-limit, limit-if-touched and trailing stop orders);
 * a fill is followed by the new position. A heartbeat (0) goes out every 10 s.
 */
class FixServer {
  static final char SOH = '\u0001';
  static final double CASH = 100_000;

  final MbAllOsServers servers;
  final ServerSocket server;
  final String account;
  final List<Order> orders = new ArrayList<>();
  /** Symbol to signed quantity, average price and realized P/L. */
  final Map<String, double[]> positions = new LinkedHashMap<>();
  double cash = CASH;
  int nextId = 1000;
  volatile Session current;
  volatile boolean closed;

  static class Order {
    String id, tag, symbol, side, type, tif;
    int qty, filled;
    double limit, stop, trail, avgPx;
    boolean triggered, done;
  }

  FixServer(MbAllOsServers servers, int port, File keyStore) throws Exception {
    this.servers = servers;
    this.account = servers.user.toUpperCase() + "-MARGIN";
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keyStore)) {
      ks.load(in, MbAllOsServers.STORE_PASSWORD.toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, MbAllOsServers.STORE_PASSWORD.toCharArray());
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(kmf.getKeyManagers(), null, null);
    server = ctx.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    start(this::accept, "MbAllOs FIX server");
    start(this::match, "MbAllOs FIX matcher");
  }

  int getPort() { return server.getLocalPort(); }

  void close() {
    closed = true;
    try { server.close(); } catch (IOException e) {}
  }

  static void start(Runnable r, String name) {
    Thread t = new Thread(r, name);
    t.setDaemon(true);
    t.start();
  }

  void accept() {
    while (!closed) {
      try {
        Socket s = server.accept();
        start(() -> new Session(s).run(), "MbAllOs FIX session");
      }
      catch (IOException e) {
        if (!closed) e.printStackTrace();
      }
    }
  }

  static Map<String, String> parse(String line) {
    Map<String, String> map = new LinkedHashMap<>();
    for (String token : line.split(String.valueOf(SOH))) {
      int i = token.indexOf('=');
      if (i > 0) map.put(token.substring(0, i), token.substring(i + 1));
    }
    return map;
  }

  static String time(long t) { return MbMarket.format("yyyyMMdd-HH:mm:ss.SSS", t); }

  /** Matches the working orders against the market, four times a second. */
  void match() {
    while (!closed) {
      try { Thread.sleep(250); } catch (InterruptedException e) { return; }
      synchronized (this) {
        long now = System.currentTimeMillis();
        for (Order o : orders) {
          if (!o.done && fillPrice(o, now) > 0) fill(o, fillPrice(o, now), now);
        }
      }
    }
  }

  /** The price the order fills at now, or 0 while it must wait. */
  static double fillPrice(Order o, long now) {
    boolean buy = o.side.equals("1");
    double px = buy ? MbMarket.ask(o.symbol, now) : MbMarket.bid(o.symbol, now);
    if (o.type.equals("P")) {
      // a trailing stop follows the best price by the trailing amount, and is a stop from there
      o.stop = o.stop == 0 ? px + (buy ? o.trail : -o.trail) : buy ? Math.min(o.stop, px + o.trail) : Math.max(o.stop, px - o.trail);
      return (buy ? px >= o.stop : px <= o.stop) ? px : 0;
    }
    boolean stopType = o.type.equals("3") || o.type.equals("4") || o.type.equals("z");
    if (stopType && !o.triggered) {
      // stops trigger when the market reaches them; limit-if-touched orders when it comes to them
      boolean touched = o.type.equals("z") ? (buy ? px <= o.stop : px >= o.stop) : (buy ? px >= o.stop : px <= o.stop);
      if (!touched) return 0;
      o.triggered = true;
    }
    if (o.type.equals("1") || o.type.equals("3")) return px;
    return (buy ? px <= o.limit : px >= o.limit) ? px : 0;
  }

  /** Fills the rest of the order at the price and moves the position and the cash. */
  void fill(Order o, double px, long now) {
    int q = o.qty - o.filled;
    int signed = o.side.equals("1") ? q : -q;
    double[] pos = positions.computeIfAbsent(o.symbol, k -> new double[3]);
    double pnl = 0;
    boolean opening = pos[0] == 0 || Math.signum(pos[0]) == Math.signum(signed);
    if (opening) {
      pos[1] = (pos[1] * Math.abs(pos[0]) + px * q) / (Math.abs(pos[0]) + q);
    }
    else {
      double closing = Math.min(q, Math.abs(pos[0]));
      pnl = MbMarket.round(closing * (px - pos[1]) * Math.signum(pos[0]));
      pos[2] += pnl;
      if (q > Math.abs(pos[0])) pos[1] = px;
    }
    pos[0] += signed;
    if (pos[0] == 0) pos[1] = 0;
    cash -= signed * px;
    o.avgPx = (o.avgPx * o.filled + px * q) / o.qty;
    o.filled = o.qty;
    o.done = true;
    Session s = current;
    if (s == null) return;
    Map<String, String> f = new LinkedHashMap<>();
    f.put("32", "" + q);
    f.put("31", "" + px);
    f.put("77", opening ? "O" : "C");
    f.put("10004", "" + pnl);
    s.send(report(o, "F", "2", now, f));
    s.send(position(o.symbol));
    s.send(accountMessage(null));
  }

  Map<String, String> report(Order o, String execType, String status, long now, Map<String, String> extra) {
    Map<String, String> m = new LinkedHashMap<>();
    m.put("35", "8");
    m.put("1", account);
    m.put("11", o.tag);
    m.put("37", o.id);
    m.put("10017", o.id);
    m.put("17", "E" + (nextId++));
    m.put("150", execType);
    m.put("39", status);
    m.put("55", o.symbol);
    m.put("54", o.side);
    m.put("38", "" + o.qty);
    m.put("40", o.type);
    if (o.limit != 0) m.put("44", "" + o.limit);
    if (o.stop != 0) m.put(o.type.equals("P") ? "640" : "99", "" + MbMarket.round(o.stop));
    if (o.trail != 0) m.put("211", "" + o.trail);
    if (o.tif != null) m.put("59", o.tif);
    m.put("14", "" + o.filled);
    m.put("151", "" + (o.done ? 0 : o.qty - o.filled));
    m.put("6", "" + o.avgPx);
    m.put("60", time(now));
    m.putAll(extra);
    return m;
  }

  Map<String, String> position(String symbol) {
    double[] pos = positions.get(symbol);
    Map<String, String> m = new LinkedHashMap<>();
    m.put("35", "p");
    m.put("1", account);
    m.put("55", symbol);
    m.put("53", "" + (long)pos[0]);
    m.put("6", "" + MbMarket.round(pos[1]));
    m.put("12", "0");
    m.put("10008", "" + MbMarket.round(pos[2]));
    m.put("75", MbMarket.format("yyyyMMdd", System.currentTimeMillis()));
    return m;
  }

  /** The account's values; the account id is replaced by CLIENTLOADED when given. */
  Map<String, String> accountMessage(String loaded) {
    double value = cash;
    for (Map.Entry<String, double[]> e : positions.entrySet()) value += e.getValue()[0] * MbMarket.price(e.getKey(), System.currentTimeMillis());
    Map<String, String> m = new LinkedHashMap<>();
    m.put("35", "t");
    m.put("1", loaded != null ? loaded : account);
    if (loaded != null) return m;
    m.put("15", "USD");
    m.put("10002", "" + MbMarket.round(2 * value));
    m.put("10005", "2");
    m.put("10006", "" + MbMarket.round(value));
    m.put("10009", "" + MbMarket.round(value));
    m.put("217", "1");
    return m;
  }

  Order find(Map<String, String> m) {
    for (Order o : orders) {
      if (o.id.equals(m.get("37")) || o.id.equals(m.get("10017"))) return o;
    }
    return null;
  }

  /** One client's order session. */
  class Session {
    final Socket socket;
    PrintWriter out;
    String user;
    int seq = 1;

    Session(Socket socket) { this.socket = socket; }

    synchronized void send(Map<String, String> m) {
      if (out == null) return;
      StringBuilder body = new StringBuilder();
      body.append("35=").append(m.get("35")).append(SOH).append("49=ORDS1").append(SOH).append("56=").append(user).append(SOH)
        .append("34=").append(seq++).append(SOH).append("52=").append(time(System.currentTimeMillis())).append(SOH);
      for (Map.Entry<String, String> e : m.entrySet()) {
        if (!e.getKey().equals("35")) body.append(e.getKey()).append('=').append(e.getValue()).append(SOH);
      }
      String msg = "8=FIX.4.4" + SOH + "9=" + body.length() + SOH + body;
      int sum = 0;
      for (char c : msg.toCharArray()) sum += c;
      out.print(msg + "10=" + String.format("%03d", sum % 256) + SOH + "\r\n");
      out.flush();
    }

    void run() {
      try (Socket s = socket) {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        out = new PrintWriter(s.getOutputStream(), false, StandardCharsets.UTF_8);
        Map<String, String> logon = parse(String.valueOf(in.readLine()));
        user = logon.get("49");
        if (!"A".equals(logon.get("35")) || !servers.isValid(user, logon.get("554"))) {
          send(Map.of("35", "5", "58", "Invalid username or password"));
          return;
        }
        send(Map.of("35", "A", "108", "10"));
        synchronized (FixServer.this) {
          current = this;
          sendState(null);
          send(accountMessage("CLIENTLOADED"));
        }
        start(this::heartbeat, "MbAllOs FIX heartbeat");
        String line;
        while ((line = in.readLine()) != null) {
          Map<String, String> m = parse(line);
          if ("5".equals(m.get("35"))) {
            send(Map.of("35", "5"));
            break;
          }
          synchronized (FixServer.this) {
            handle(m);
          }
        }
      }
      catch (IOException e) {
        // the client hung up
      }
      finally {
        out = null;
        if (current == this) current = null;
      }
    }

    void heartbeat() {
      while (out != null && !closed) {
        send(Map.of("35", "0"));
        try { Thread.sleep(10_000); } catch (InterruptedException e) { return; }
      }
    }

    /** The account, its positions and its working orders; only the orders when ordersOnly. */
    void sendState(String ordersOnly) {
      if (ordersOnly == null) {
        send(accountMessage(null));
        for (String symbol : positions.keySet()) send(position(symbol));
      }
      for (Order o : orders) {
        if (!o.done) send(report(o, "I", o.filled > 0 ? "1" : "0", System.currentTimeMillis(), Map.of()));
      }
    }

    void handle(Map<String, String> m) {
      long now = System.currentTimeMillis();
      String type = String.valueOf(m.get("35"));
      Order o = find(m);
      switch (type) {
        case "D":
          o = new Order();
          o.id = "" + (nextId++);
          o.tag = m.get("11");
          o.symbol = m.get("55");
          o.side = "1".equals(m.get("54")) ? "1" : m.get("54");
          o.type = m.getOrDefault("40", "1");
          o.tif = m.get("59");
          update(o, m);
          if (!MbMarket.isKnown(o.symbol) || o.qty <= 0 || !"1234zP".contains(o.type)) {
            o.done = true;
            send(report(o, "8", "8", now, Map.of("58", MbMarket.isKnown(o.symbol) ? "Order not supported" : "Unknown symbol",
                "103", MbMarket.isKnown(o.symbol) ? "0" : "1")));
            return;
          }
          orders.add(o);
          send(report(o, "0", "0", now, Map.of()));
          if (fillPrice(o, now) > 0) fill(o, fillPrice(o, now), now);
          break;
        case "G":
        case "F":
          if (o == null || o.done) {
            send(Map.of("35", "9", "11", String.valueOf(m.get("11")), "37", String.valueOf(m.get("37")), "39", "8",
                "434", type.equals("F") ? "1" : "2", "58", "Unknown or finished order"));
            return;
          }
          if (type.equals("F")) {
            o.done = true;
            send(report(o, "4", "4", now, Map.of()));
            return;
          }
          update(o, m);
          send(report(o, "5", "0", now, Map.of()));
          if (fillPrice(o, now) > 0) fill(o, fillPrice(o, now), now);
          break;
        case "t":
          sendState(null);
          break;
        case "AF":
          sendState("orders");
          break;
        case "1":
          send(Map.of("35", "0", "112", String.valueOf(m.get("112"))));
          break;
      }
    }

    void update(Order o, Map<String, String> m) {
      o.qty = (int)Double.parseDouble(m.getOrDefault("38", "0"));
      if (m.containsKey("40")) o.type = m.get("40");
      if (m.containsKey("59")) o.tif = m.get("59");
      o.limit = Double.parseDouble(m.getOrDefault("44", "0"));
      o.stop = Double.parseDouble(m.getOrDefault("99", "0"));
      o.trail = Double.parseDouble(m.getOrDefault("211", "0"));
      o.triggered = false;
    }
  }
}
