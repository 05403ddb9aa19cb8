// Stand-in for the MbAllOs quote socket: logins, symbol lookups, and quotes and depth pushed from
// MbMarket to the subscribed clients; not the broker's server.
package mballos;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lines of the form TYPE|field=value;field=value. The client logs in with L (100 user, 133
 * password; refused with a D carrying the reason in 103), sends 9 keep-alives, H lookups (answered
 * with N: 2021 description, 2022 exchange, 2026 currency; an unknown symbol gets no answer), S
 * subscriptions (2000 = 20000 for quotes, 20002 for quotes and depth) and U to stop one. Each
 * second a subscribed symbol gets a 1 quote and, with depth, a 2 for every book level that changed
 * (2016 market maker, 2017 side, 20011 for the ask, 2018 price, 2019 size, 0 when the level left).
 */
class QuoteServer {
  /** The port the connector connects to. */
  static final int PORT = 5020;

  final MbAllOsServers servers;
  final ServerSocket server;
  volatile boolean closed;

  QuoteServer(MbAllOsServers servers, int port) throws IOException {
    this.servers = servers;
    server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    Thread t = new Thread(this::accept, "MbAllOs quote server");
    t.setDaemon(true);
    t.start();
  }

  void close() {
    closed = true;
    try { server.close(); } catch (IOException e) {}
  }

  void accept() {
    while (!closed) {
      try {
        Socket s = server.accept();
        Thread t = new Thread(() -> new Session(s).run(), "MbAllOs quote session");
        t.setDaemon(true);
        t.start();
      }
      catch (IOException e) {
        if (!closed) e.printStackTrace();
      }
    }
  }

  static Map<String, String> fields(String body) {
    Map<String, String> map = new HashMap<>();
    for (String token : body.split(";")) {
      int i = token.indexOf('=');
      if (i > 0) map.put(token.substring(0, i), token.substring(i + 1));
    }
    return map;
  }

  /** One client: reads its lines and pushes its subscriptions once a second. */
  class Session {
    final Socket socket;
    PrintWriter out;
    /** Subscribed symbol to whether it wants depth. */
    final Map<String, Boolean> subscribed = new ConcurrentHashMap<>();
    /** The book last sent for each symbol with depth: price and side to size. */
    final Map<String, Map<String, Integer>> books = new ConcurrentHashMap<>();

    Session(Socket socket) { this.socket = socket; }

    void run() {
      try (Socket s = socket) {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
        String line = in.readLine();
        if (line == null || !line.startsWith("L|")) return;
        Map<String, String> login = fields(line.substring(2));
        if (!servers.isValid(login.get("100"), login.get("133"))) {
          send("D|103=Invalid username or password");
          return;
        }
        send("G|100=" + login.get("100"));
        Thread pusher = new Thread(this::push, "MbAllOs quote push");
        pusher.setDaemon(true);
        pusher.start();
        while ((line = in.readLine()) != null) {
          int bar = line.indexOf('|');
          if (bar <= 0) continue;
          String type = line.substring(0, bar);
          String symbol = fields(line.substring(bar + 1)).get("1003");
          Map<String, String> f = fields(line.substring(bar + 1));
          if (symbol == null) continue;
          if (type.equals("H") && MbMarket.isKnown(symbol)) {
            Object[] info = MbMarket.SYMBOLS.get(symbol);
            send("N|1003=" + symbol + ";2021=" + info[0] + ";2022=" + info[1] + ";2026=" + info[2]);
          }
          else if (type.equals("S") && MbMarket.isKnown(symbol)) {
            subscribed.put(symbol, "20002".equals(f.get("2000")));
          }
          else if (type.equals("U")) {
            subscribed.remove(symbol);
            books.remove(symbol);
          }
        }
      }
      catch (IOException e) {
        // the client hung up
      }
      finally {
        out = null;
      }
    }

    synchronized void send(String line) {
      if (out != null) out.print(line + "\r\n");
      if (out != null) out.flush();
    }

    void push() {
      long last = 0;
      while (out != null && !closed) {
        long now = System.currentTimeMillis() / 1000 * 1000;
        if (now != last) {
          last = now;
          for (Map.Entry<String, Boolean> e : subscribed.entrySet()) {
            quote(e.getKey(), now);
            if (e.getValue()) depth(e.getKey(), now);
          }
        }
        try { Thread.sleep(100); } catch (InterruptedException e) { return; }
      }
    }

    void quote(String sym, long now) {
      long day = MbMarket.dayStart(now);
      double[] d = MbMarket.bar(sym, day, now + 1000, 1000);
      send("1|1003=" + sym + ";2002=" + MbMarket.price(sym, now) + ";2003=" + d[1] + ";2004=" + d[2] + ";2005=" + (long)d[4]
          + ";2006=" + MbMarket.volume(sym, now) + ";2007=" + MbMarket.volume(sym, now) + ";2008=" + MbMarket.bid(sym, now)
          + ";2009=" + MbMarket.ask(sym, now) + ";2014=" + MbMarket.format("HH:mm:ss", now) + ";2015=" + MbMarket.format("MM/dd/yyyy", now)
          + ";2046=" + d[0] + ";2047=" + MbMarket.price(sym, day - 1000));
    }

    void depth(String sym, long now) {
      Map<String, Integer> book = new HashMap<>();
      for (int i = 0; i < MbMarket.DEPTH; i++) {
        book.put(MbMarket.round(MbMarket.bid(sym, now) - i * 0.01) + ";20010", MbMarket.depthSize(sym, now, i, false));
        book.put(MbMarket.round(MbMarket.ask(sym, now) + i * 0.01) + ";20011", MbMarket.depthSize(sym, now, i, true));
      }
      Map<String, Integer> old = books.getOrDefault(sym, new HashMap<>());
      for (String level : old.keySet()) {
        if (!book.containsKey(level)) send(depthLine(sym, level, 0));
      }
      for (Map.Entry<String, Integer> e : book.entrySet()) {
        if (!e.getValue().equals(old.get(e.getKey()))) send(depthLine(sym, e.getKey(), e.getValue()));
      }
      books.put(sym, book);
    }

    String depthLine(String sym, String level, int size) {
      String[] p = level.split(";");
      return "2|1003=" + sym + ";2016=NSDQ;2017=" + p[1] + ";2018=" + p[0] + ";2019=" + size;
    }
  }
}
