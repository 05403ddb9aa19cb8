/*
 * Parses each websocket text frame as JSON and, when the service's consumer takes it, defers the
 * work to that consumer's thread; otherwise the work is done on the socket's own thread. handle
 * picks a method by message type. These methods write into the product tickers and depth books
 * held statically by CoinbaseService, or they hand order messages back to the service. A close of
 * a socket that service.isSocket accepts is reported to the service as a lost session.
 */
package coinbase;

import bars.Tick2;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.service.MarketDepth;
import com.melsanex.platform.service.TickType;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFrame;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the feed's websocket messages into updates, by their type: "ticker" into the quote, last
 * trade and session figures of the product's ticker (and a tick for its listeners); "snapshot"
 * and "l2update" (level2 channel) into its depth book; and the user channel's order messages
 * ("received", "open", "change", "activate", "done") into order updates through the service, with
 * "match" fills kept by their time for the order message that follows. The work runs on the
 * service's consumer thread when it is running.
 */
class CoinbaseSocketListener extends WebSocketAdapter
{
  private final CoinbaseService service;

  CoinbaseSocketListener(CoinbaseService service)
  {
    this.service = service;
  }

  @Override
  public void onTextMessage(WebSocket websocket, String text)
  {
    JSONObject msg;
    try
    {
      // A frame that isn't a JSON object is logged and dropped, so it never reaches handle.
      msg = new JSONObject(text);
    }
    catch (Exception e)
    {
      CommonUtil.logger.warning("CBSocketListener::onTextMessage() bad message: " + text);
      return;
    }
    // The lambda captures the parsed message. post returns false while the consumer is stopped,
    // and the message is then handled below, on the socket's thread, instead of being lost.
    if (service.consumer instanceof CoinbaseConsumer && ((CoinbaseConsumer)service.consumer).post(() -> handle(msg)))
      return;
    handle(msg);
  }

  @Override
  public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer)
  {
    // A close that the client began isn't logged.
    if (closedByServer)
      CommonUtil.logger.warning("CBSocketListener::onDisconnected() closed by the server: " + serverCloseFrame);
    // A close the service did not ask for leaves the session to the keep-alive's reconnect.
    if (service.isSocket(websocket)) service.sessionLost();
  }

  /**
   * Applies one message of the feed.
   */
  void handle(JSONObject msg)
  {
    // optString gives an empty text when there is no type, which falls to the default branch and
    // is ignored.
    String type = msg.optString("type");
    switch (type)
    {
      case "ticker": ticker(msg); break;
      case "snapshot": snapshot(msg); break;
      case "l2update": l2update(msg); break;
      case "match":
        // The fill's size and price, for the order message of the same time.
        if (msg.has("time")) CoinbaseService.fillsByTime.put(msg.optString("time"), msg);
        break;
      case "received":
      case "open":
      case "change":
      case "activate":
      case "done":
        service.toOrder2(msg, true);
        break;
      case "error":
        CommonUtil.logger.warning("CBSocketListener::handle() error: " + msg.optString("message") + " " + msg.optString("reason"));
        break;
      default: // subscriptions, heartbeat
    }
  }

  private void ticker(JSONObject msg)
  {
    LiveTicker ticker = CoinbaseService.tickers.get(msg.optString("product_id"));
    // Messages for a product with no ticker in the map are ignored.
    if (ticker == null) return;
    float price = num(msg, "price");
    float size = num(msg, "last_size");
    float bid = num(msg, "best_bid");
    float ask = num(msg, "best_ask");
    // The message's own time is used when it has one; otherwise the local clock stamps the update.
    long time = msg.has("time") ? service.parseTime(msg.optString("time")) : System.currentTimeMillis();

    // num reads a missing quote as 0, so a zero bid or ask counts as absent and the old value
    // stays.
    if (bid != 0) ticker.update(TickType.BID_PRICE, bid);
    if (ask != 0) ticker.update(TickType.ASK_PRICE, ask);
    // Sizes and 24-hour figures are written only when present, so a size of 0 that was really sent
    // still gets through.
    if (msg.has("best_bid_size")) ticker.update(TickType.BID_SIZE, num(msg, "best_bid_size"));
    if (msg.has("best_ask_size")) ticker.update(TickType.ASK_SIZE, num(msg, "best_ask_size"));
    if (msg.has("open_24h")) ticker.update(TickType.OPEN, num(msg, "open_24h"));
    if (msg.has("high_24h")) ticker.update(TickType.HIGH, num(msg, "high_24h"));
    if (msg.has("low_24h")) ticker.update(TickType.LOW, num(msg, "low_24h"));
    if (msg.has("volume_24h")) ticker.update(TickType.VOLUME, num(msg, "volume_24h"));
    // No trade price means a quote-only message: the top of book and session figures are kept, but
    // no last trade, change or tick is recorded.
    if (price == 0) return;
    ticker.update(TickType.LAST_PRICE, price);
    ticker.update(TickType.LAST_SIZE, size);
    ticker.update(TickType.LAST_TIMESTAMP, time);
    ticker.updateChange();

    // The side is the taker's: "buy" lifted the ask.
    Tick2 tick = new Tick2(time, price, size, bid, 0, ask, 0);
    // Without a side, the tick keeps the side Tick2 gives it.
    if (msg.has("side")) tick.setBuy("buy".equals(msg.optString("side")));
    ticker.recordTick(tick);
  }

  /**
   * A full level-2 book: [price, size] pairs per side replace the book.
   */
  private void snapshot(JSONObject msg)
  {
    LiveTicker ticker = CoinbaseService.tickers.get(msg.optString("product_id"));
    if (ticker == null) return;
    MarketDepth depth = ticker.getDepthBook();
    // Both sides are cleared first, so levels left out of the snapshot don't survive from the
    // earlier book.
    depth.clearBids();
    depth.clearAsks();
    JSONArray bids = msg.optJSONArray("bids");
    // Each entry is [price, size] as strings; a null array leaves that side empty.
    for (int i = 0; bids != null && i < bids.length(); i++)
      depth.setBidSize(num(bids.getJSONArray(i), 0), num(bids.getJSONArray(i), 1));
    JSONArray asks = msg.optJSONArray("asks");
    for (int i = 0; asks != null && i < asks.length(); i++)
      depth.setAskSize(num(asks.getJSONArray(i), 0), num(asks.getJSONArray(i), 1));
    // Listeners are told once, after the whole book is rebuilt.
    ticker.notifyBookUpdate(depth);
  }

  /**
   * Changes to the level-2 book: [side, price, size] with side "buy" for bids and "sell" for
   * asks; a size of 0 takes the level out.
   */
  private void l2update(JSONObject msg)
  {
    LiveTicker ticker = CoinbaseService.tickers.get(msg.optString("product_id"));
    JSONArray changes = msg.optJSONArray("changes");
    // A missing ticker or a missing changes array ends the update without any notice.
    if (ticker == null || changes == null) return;
    MarketDepth depth = ticker.getDepthBook();
    for (int i = 0; i < changes.length(); i++)
    {
      JSONArray change = changes.getJSONArray(i);
      float price = num(change, 1);
      float size = num(change, 2);
      // Any side other than "buy" goes to the asks; for example ["sell", "101.5", "0"] sets the
      // ask size at 101.5 to 0.
      if ("buy".equals(change.optString(0))) depth.setBidSize(price, size);
      else depth.setAskSize(price, size);
    }
    // One notice per message, however many levels changed.
    ticker.notifyBookUpdate(depth);
  }

  /**
   * The feed sends numbers as strings; a missing or bad value reads 0.
   */
  private static float num(JSONObject obj, String key)
  {
    // For example "0.015" reads 0.015, while a missing key or "abc" reads 0.
    return (float)CommonUtil.parseDouble(obj.optString(key, "0"));
  }

  private static float num(JSONArray arr, int index)
  {
    // An index past the array's end reads "0", and so 0.
    return (float)CommonUtil.parseDouble(arr.optString(index, "0"));
  }
}
