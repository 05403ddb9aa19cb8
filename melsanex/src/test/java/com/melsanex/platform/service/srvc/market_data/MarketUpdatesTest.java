/*
 * Feeds market updates and sync actions straight into a TradingService through publish and checks
 * where each one lands: on the ticker, on its depth book, in the service's accounts, or in the
 * order directory. The service is taken from ServiceManager without ever connecting. One
 * instrument, registered in the setup, is shared with its ticker by every test, and updates name
 * it only by its symbol. Each assertion follows its publish with no waiting, so these updates are
 * applied before publish returns.
 */
package com.melsanex.platform.service.srvc.market_data;

import static org.junit.jupiter.api.Assertions.*;

import actions.AccountUpdateAction;
import actions.OrderUpdateAction;

import app.trading.AccountInfo;
import app.trading.Order2;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.OrderStatus;
import com.melsanex.platform.common.Enums.OrderType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.service.DepthRow;
import com.melsanex.platform.service.MarketDepth;
import com.melsanex.platform.service.ServiceManager;
import com.melsanex.platform.service.srvc.TradingService;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Market updates and sync actions as a service publishes them. */
class MarketUpdatesTest {
  /**
   * The service is shared by all tests and never connected. Only its publish and account lookups
   * are used.
   */
  static TradingService service;
  static MWInstrument instr;
  static LiveTicker ticker;

  @BeforeAll
  static void setUp() throws Exception {
    System.setProperty("melsanex.home", Files.createTempDirectory("updates-home").toString());
    service = (TradingService)ServiceManager.getConnection(ServiceType.COINBASE);
    // Registering the instrument lets updates that carry just the symbol "ETH/USD" find it and its
    // ticker.
    instr = MWInstrument.createAndRegister(new MWInstrument("ETH/USD", InstrumentType.CRYPTO_CURRENCY, "Coinbase", "USD", ServiceType.COINBASE));
    instr.setMinTick(0.01);
    ticker = LiveTicker.get(instr);
  }

  @Test
  void aQuoteUpdateReachesTheTickerOfItsSymbol() {
    QuoteUpdate q = new QuoteUpdate("ETH/USD");
    q.setBidPrice(3000.5f);
    q.setAskPrice(3000.75f);
    q.setLastPrice(3000.6f);
    q.setLastSize(2);
    // The ticker is checked right after publish, so the update must reach it synchronously.
    service.publish(q);
    assertEquals(3000.5f, ticker.getBidPrice());
    assertEquals(3000.75f, ticker.getAskPrice());
    assertEquals(3000.6f, ticker.getLastPrice());
    assertEquals(2f, ticker.getLastSize());
  }

  @Test
  void levelAndOrderUpdatesLandOnTheirSideOfTheBook() {
    MarketDepth book = ticker.getDepthBook();
    // The true flag puts this level on the bid side. The assertions show it appears as a bid of
    // size 4 at 2999 and not as an ask.
    service.publish(new DepthLevelUpdate("ETH/USD", true, 2999f, 4, 0));
    DepthRow bid = book.getBidAt(2999f);
    assertNotNull(bid);
    assertFalse(bid.isAsk());
    assertEquals(4f, bid.getSize());
    assertNull(book.getAskAt(2999f));

    // Two orders at the ask of 3001, with the last argument 77 and then 78, add up to a level size
    // of 3 + 2 = 5.
    service.publish(new DepthOrderUpdate("ETH/USD", false, 3001f, 3, 1, 77));
    service.publish(new DepthOrderUpdate("ETH/USD", false, 3001f, 2, 2, 78));
    DepthRow ask = book.getAskAt(3001f);
    assertTrue(ask.isAsk());
    assertEquals(5f, ask.getSize());
    // The order moves to another price: it leaves its old level.
    service.publish(new DepthOrderUpdate("ETH/USD", false, 3002f, 3, 3, 77));
    assertEquals(2f, book.getAskAt(3001f).getSize());
    assertEquals(3f, book.getAskAt(3002f).getSize());

    // A toggle update for the bid at 2999 removes that level entirely.
    service.publish(new DepthToggleUpdate("ETH/USD", true, 2999f));
    assertNull(book.getBidAt(2999f));
  }

  @Test
  void accountAndOrderSnapshotsReachTheServiceAndTheOrderDirectory() {
    AccountInfo info = new AccountInfo("acct-sync");
    // The account snapshot must register acct-sync with the service itself.
    service.publish(new AccountUpdateAction(List.of(info), true));
    assertNotNull(service.getAccount("acct-sync"));

    // The order names its instrument by key. The directory then finds the resulting MWOrder by
    // account and order id, carrying the action and limit price from the update.
    Order2 o = new Order2("acct-sync", "ord-sync", instr.getKey(), OrderType.LMT, OrderAction.SELL, 3);
    o.setLimitPrice(3010f);
    o.setStatus(OrderStatus.SUBMITTED);
    service.publish(new OrderUpdateAction(o));
    MWOrder order = OrderDirectory.findOrder("acct-sync", "ord-sync");
    assertNotNull(order);
    assertEquals(OrderAction.SELL, order.getAction());
    assertEquals(3010f, order.getLimitPrice());
  }
}
