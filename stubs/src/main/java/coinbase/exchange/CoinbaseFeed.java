// Stand-in for the Coinbase exchange's websocket feed: serves the ticker, level2 and user channels
// of CoinbaseExchange on this machine; not the real exchange.
package coinbase.exchange;

import coinbase.exchange.CoinbaseMarket.Product;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A client sends {"type":"subscribe"|"unsubscribe", "channels":[name or {name, product_ids}],
 * "product_ids":[...]} and is answered with its subscriptions. The ticker channel sends each trade
 * of the market with the best bid and ask and the last 24 hours' figures; level2 sends a snapshot
 * of the book, then its changes as l2update; the user channel, which needs the account's key,
 * passphrase, timestamp and a signature over timestamp + "GET/users/self/verify", sends the
 * account's order messages (received, open, activate, match, done). Anything else is answered
 * with an error message.
 */
class CoinbaseFeed extends WebSocketServer {
  /**
   * Only these three channels are served. The real feed also offers others, such as heartbeat,
   * status, matches and full, which this stub refuses as not a valid channel.
   */
  private static final Set<String> CHANNELS = Set.of("ticker", "level2", "user");

  private final CoinbaseExchange exchange;
  private final CountDownLatch started = new CountDownLatch(1);
  private final AtomicLong sequence = new AtomicLong(1);
  private Exception failure;
  /** Per product: the last book sent (bids, asks) and the last trade slot sent. */
  private final Map<String, TreeMap<Double, Double>[]> books = new HashMap<>();
  private final Map<String, Long> lastTrades = new HashMap<>();

  CoinbaseFeed(CoinbaseExchange exchange, InetSocketAddress address) {
    super(address);
    this.exchange = exchange;
    setReuseAddr(true);
  }

  void awaitStart() throws Exception {
    started.await();
    if (failure != null) throw failure;
  }

  long sequence() {
    return sequence.get();
  }

  @Override
  public void onStart() {
    started.countDown();
  }

  @Override
  public void onOpen(WebSocket conn, ClientHandshake handshake) {
    conn.setAttachment(new HashMap<String, Set<String>>());
  }

  @Override
  public void onClose(WebSocket conn, int code, String reason, boolean remote) {
  }

  @Override
  public void onError(WebSocket conn, Exception e) {
    if (conn != null) return;
    failure = e;
    started.countDown();
  }

  @Override
  public synchronized void onMessage(WebSocket conn, String text) {
    Map<String, Set<String>> subs = conn.getAttachment();
    try {
      JSONObject msg = new JSONObject(text);
      String type = msg.optString("type");
      if (!type.equals("subscribe") && !type.equals("unsubscribe")) throw new IllegalArgumentException("Unknown message type " + type);
      JSONArray channels = msg.getJSONArray("channels");
      for (int i = 0; i < channels.length(); i++) {
        JSONObject c = channels.optJSONObject(i);
        String name = c == null ? channels.getString(i) : c.getString("name");
        JSONArray ids = c != null && c.has("product_ids") ? c.getJSONArray("product_ids") : msg.optJSONArray("product_ids");
        if (!CHANNELS.contains(name)) throw new IllegalArgumentException(name + " is not a valid channel");
        if (type.equals("subscribe") && name.equals("user")) {
          String refused = exchange.authenticate(msg.optString("key"), msg.optString("passphrase"), msg.optString("timestamp"),
              msg.optString("signature"), "GET/users/self/verify");
          if (refused != null) throw new IllegalArgumentException("Authentication Failed: " + refused);
        }
        for (int j = 0; ids != null && j < ids.length(); j++) {
          String id = ids.getString(j);
          if (CoinbaseMarket.find(id) == null) throw new IllegalArgumentException(id + " is not a valid product");
          if (type.equals("unsubscribe")) {
            if (subs.containsKey(name)) subs.get(name).remove(id);
          }
          else if (subs.computeIfAbsent(name, n -> new LinkedHashSet<>()).add(id) && name.equals("level2")) {
            // The book that the level2 clients have been sent last, which the next changes follow.
            TreeMap<Double, Double>[] book = books.computeIfAbsent(id, k -> book(CoinbaseMarket.find(k), System.currentTimeMillis()));
            // The snapshot holds only the DEPTH levels a side that CoinbaseMarket.book builds,
            // while the real level2 snapshot carries the whole aggregated book.
            conn.send(new JSONObject().put("type", "snapshot").put("product_id", id).put("bids", rows(book[0])).put("asks", rows(book[1])).toString());
          }
        }
      }
      JSONArray list = new JSONArray();
      subs.forEach((name, ids) -> { if (!ids.isEmpty()) list.put(new JSONObject().put("name", name).put("product_ids", ids)); });
      conn.send(new JSONObject().put("type", "subscriptions").put("channels", list).toString());
    }
    catch (Exception e) {
      conn.send(new JSONObject().put("type", "error").put("message", "Failed to subscribe").put("reason", e.getMessage()).toString());
    }
  }

  /** Sends an order message of the account to the clients on its product's user channel. */
  synchronized void publishUser(JSONObject msg) {
    publish("user", msg.getString("product_id"), msg);
  }

  /** Sends the trades since the last call to the ticker channel and the book's changes to level2. */
  synchronized void tick(long now) {
    for (Product p : CoinbaseMarket.PRODUCTS) {
      long slot = now / CoinbaseMarket.TRADE_MS * CoinbaseMarket.TRADE_MS;
      Long last = lastTrades.put(p.id, slot);
      if (last != null && last != slot) {
        double[] day = CoinbaseMarket.candle(p, slot - 86400000L, slot + 1, 60000);
        TreeMap<Double, Double> bids = CoinbaseMarket.book(p, false, slot), asks = CoinbaseMarket.book(p, true, slot);
        // At most one ticker message goes out per product per call, and only when the trade slot
        // has changed, so trades between two calls are never sent. The real ticker follows every
        // match, and its message also carries volume_30d, which is not set here.
        publish("ticker", p.id, new JSONObject().put("type", "ticker").put("product_id", p.id).put("trade_id", slot / CoinbaseMarket.TRADE_MS)
            .put("price", CoinbaseMarket.text(CoinbaseMarket.tradePrice(p, slot))).put("last_size", CoinbaseMarket.text(CoinbaseMarket.tradeSize(p, slot)))
            .put("side", CoinbaseMarket.buyerTook(p, slot) ? "buy" : "sell").put("time", CoinbaseExchange.time(slot))
            .put("best_bid", CoinbaseMarket.text(bids.firstKey())).put("best_bid_size", CoinbaseMarket.text(bids.firstEntry().getValue()))
            .put("best_ask", CoinbaseMarket.text(asks.firstKey())).put("best_ask_size", CoinbaseMarket.text(asks.firstEntry().getValue()))
            .put("low_24h", CoinbaseMarket.text(day[0])).put("high_24h", CoinbaseMarket.text(day[1]))
            .put("open_24h", CoinbaseMarket.text(day[2])).put("volume_24h", CoinbaseMarket.text(day[4])));
      }
      TreeMap<Double, Double>[] before = books.get(p.id);
      if (before == null) continue;
      TreeMap<Double, Double>[] after = book(p, now);
      JSONArray changes = new JSONArray();
      // The levels that left a side go first, as a price may change sides.
      for (int side = 0; side < 2; side++) {
        for (Map.Entry<Double, Double> e : before[side].entrySet())
          if (!after[side].containsKey(e.getKey())) changes.put(change(side, e.getKey(), 0));
      }
      for (int side = 0; side < 2; side++) {
        for (Map.Entry<Double, Double> e : after[side].entrySet())
          if (!e.getValue().equals(before[side].get(e.getKey()))) changes.put(change(side, e.getKey(), e.getValue()));
      }
      books.put(p.id, after);
      if (!changes.isEmpty())
        publish("level2", p.id, new JSONObject().put("type", "l2update").put("product_id", p.id).put("time", CoinbaseExchange.time(now)).put("changes", changes));
    }
  }

  /** The product's book at time t. */
  private static TreeMap<Double, Double>[] book(Product p, long t) {
    return new TreeMap[] {CoinbaseMarket.book(p, false, t), CoinbaseMarket.book(p, true, t)};
  }

  private static JSONArray change(int side, double price, double size) {
    return new JSONArray().put(side == 0 ? "buy" : "sell").put(CoinbaseMarket.text(price)).put(CoinbaseMarket.text(size));
  }

  private static JSONArray rows(TreeMap<Double, Double> side) {
    JSONArray rows = new JSONArray();
    side.forEach((price, size) -> rows.put(new JSONArray().put(CoinbaseMarket.text(price)).put(CoinbaseMarket.text(size))));
    return rows;
  }

  private void publish(String channel, String product, JSONObject msg) {
    msg.put("sequence", sequence.incrementAndGet());
    String text = msg.toString();
    for (WebSocket conn : getConnections()) {
      Map<String, Set<String>> subs = conn.getAttachment();
      if (subs != null && subs.containsKey(channel) && subs.get(channel).contains(product) && conn.isOpen()) conn.send(text);
    }
  }
}
