/*
 * Feeds JSON messages straight to a CoinbaseSocketListener, as the websocket would deliver them,
 * and checks their effect on one registered ticker, its depth book and the order directory. All
 * tests share one service, listener and ticker set up once. Ticker messages update quotes and
 * trades; snapshot and l2update messages build and change the book; user-channel messages create
 * an order and fill it.
 */
package coinbase;

import static org.junit.jupiter.api.Assertions.*;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.OrderStatus;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.service.DepthRow;
import com.melsanex.platform.service.MarketDepth;
import com.melsanex.platform.service.ServiceManager;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Coinbase feed's messages, as the websocket hands them to the service's listener. */
class CoinbaseSocketListenerTest {
  /**
   * Shared by every test; set up once in setUp.
   */
  static CoinbaseService service;
  static CoinbaseSocketListener listener;
  static LiveTicker ticker;

  @BeforeAll
  static void setUp() throws Exception {
    System.setProperty("melsanex.home", Files.createTempDirectory("coinbase-home").toString());
    service = (CoinbaseService)ServiceManager.getConnection(ServiceType.COINBASE);
    listener = new CoinbaseSocketListener(service);
    MWInstrument instr = new MWInstrument("BTC/USD", InstrumentType.CRYPTO_CURRENCY, "Coinbase", "USD", ServiceType.COINBASE);
    instr.setMinTick(0.01);
    // Registers the instrument so later lookups by symbol find it.
    MWInstrument.createAndRegister(instr);
    ticker = LiveTicker.get(instr);
    // Messages name products with a dash, so the listener finds this ticker by "BTC-USD" even
    // though the instrument's symbol uses a slash.
    CoinbaseService.tickers.put("BTC-USD", ticker);
  }

  static void send(String json) {
    // Single quotes keep the JSON readable inside Java strings; they are swapped for double quotes
    // before sending. The websocket argument is null because the listener only parses the text.
    listener.onTextMessage(null, json.replace('\'', '"'));
  }

  @Test
  void tickerSnapshotAndLevel2UpdatesReachTheTickerAndItsBook() {
    send("{'type':'ticker','product_id':'BTC-USD','price':'50010.5','last_size':'0.2','best_bid':'50010','best_ask':'50011'," +
        "'high_24h':'51000','side':'buy','time':'2026-12-14T10:00:00.123456Z'}");
    assertEquals(50010f, ticker.getBidPrice());
    assertEquals(50011f, ticker.getAskPrice());
    assertEquals(50010.5f, ticker.getLastPrice());
    assertEquals(51000f, ticker.getHigh());
    // A trade with side buy is recorded as an ask tick at the end of the tick history.
    assertTrue(ticker.getTickHistory().get(ticker.getTickHistory().size() - 1).isAskTick());

    // The snapshot builds the book from scratch: two bid levels and one ask level.
    send("{'type':'snapshot','product_id':'BTC-USD','bids':[['50010','1.5'],['50009','2']],'asks':[['50011','0.5']]}");
    MarketDepth book = ticker.getDepthBook();
    assertEquals(2, book.getBidRows().size());
    assertEquals(50010f, book.getBestBidPrice());
    assertEquals(1.5f, book.getBestBidSize());
    assertEquals(50011f, book.getBestAskPrice());

    // Each change is side, price and size. A new buy level at 50009.5 is added, the 50011 ask is
    // removed by size 0, and a 50012 ask is added and becomes the best ask.
    send("{'type':'l2update','product_id':'BTC-USD','changes':[['buy','50009.5','3'],['sell','50011','0'],['sell','50012','4']]}");
    DepthRow bid = book.getBidAt(50009.5f);
    assertNotNull(bid);
    assertFalse(bid.isAsk());
    assertEquals(3f, bid.getSize());
    // 50009.5 exists only on the bid side.
    assertNull(book.getAskAt(50009.5f));
    assertEquals(50012f, book.getBestAskPrice());
  }

  @Test
  void userChannelOrderMessagesCreateAndFillTheOrder() {
    // The received message creates an order that can be found by its client_oid, with side, size
    // and limit price copied from the message.
    send("{'type':'received','product_id':'BTC-USD','order_id':'cb-1','side':'buy','price':'50000','size':'0.5'," +
        "'client_oid':'tag-1','time':'2026-12-14T10:00:01.000Z'}");
    MWOrder order = OrderDirectory.findByClientId("tag-1");
    assertNotNull(order);
    assertEquals(OrderAction.BUY, order.getAction());
    assertEquals(0.5f, order.getQuantity());
    assertEquals(50000f, order.getLimitPrice());

    // The fill price comes from the match (49999.5) rather than the order's limit price. The done
    // message with reason filled sets the final status.
    send("{'type':'match','product_id':'BTC-USD','maker_order_id':'cb-1','size':'0.5','price':'49999.5','side':'buy','time':'2026-12-14T10:00:02.000Z'}");
    send("{'type':'done','product_id':'BTC-USD','order_id':'cb-1','reason':'filled','side':'buy','remaining_size':'0','price':'50000'," +
        "'time':'2026-12-14T10:00:02.000Z'}");
    assertEquals(OrderStatus.FILLED, order.getStatus());
    assertEquals(0.5f, order.getFilled());
    assertEquals(49999.5f, order.getAvgFillPrice());
  }
}
