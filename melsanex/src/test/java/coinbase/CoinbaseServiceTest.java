/*
 * Starts the Coinbase exchange server on ports the system picks, and points the connector at it
 * through system properties before ServiceManager creates the service. The tests then log in, load
 * candles and quotes, place a market order that fills, and modify an order that the exchange
 * rejects. Methods run in name order, so the login test runs first. The modify test still connects
 * for itself when run alone.
 */
package coinbase;

import static org.junit.jupiter.api.Assertions.*;

import coinbase.exchange.CoinbaseExchange;

import com.melsanex.common.MWException;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.OrderStatus;
import com.melsanex.platform.common.Enums.OrderType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.common.Enums.TIF;
import com.melsanex.platform.common.ErrorCode;
import com.melsanex.platform.databean.BalanceDirectory;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.databean.TradeHistoryDirectory;
import com.melsanex.platform.sdk.common.Bar;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.DataRequest;
import com.melsanex.platform.service.Request;
import com.melsanex.platform.service.ServiceManager;

import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The Coinbase connector as the program creates it, against the exchange stand-in on ephemeral ports. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class CoinbaseServiceTest {
  /**
   * The exchange and every correct login share this Base64 secret. Any other value is refused.
   */
  static final String SECRET = Base64.getEncoder().encodeToString("test-secret".getBytes());
  static CoinbaseExchange exchange;

  @BeforeAll
  static void start() throws Exception {
    System.setProperty("melsanex.home", Files.createTempDirectory("coinbase-home").toString());
    // Port 0 lets the operating system choose free ports. apiUrl and feedUrl then report the
    // chosen addresses.
    exchange = new CoinbaseExchange(0, 0, "test-key", SECRET, "test-pass");
    // Must be set before any test asks ServiceManager for the Coinbase connection.
    System.setProperty("melsanex.coinbase.api", exchange.apiUrl());
    System.setProperty("melsanex.coinbase.feed", exchange.feedUrl());
  }

  @AfterAll
  static void stop() throws Exception {
    exchange.stop();
  }

  static Request login(String secret) {
    Request req = new Request();
    req.setApiKey("test-key");
    req.setApiSecret(secret);
    req.setPassword("test-pass");
    req.setSystem("PRODUCTION");
    return req;
  }

  /**
   * Polls up to 100 times, 100 ms apart, then asserts the condition so a timeout fails the test.
   */
  static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(100);
    assertTrue(done.getAsBoolean());
  }

  @Test
  void loginCandlesTickerAndAMarketOrderThatFills() throws Exception {
    CoinbaseService service = (CoinbaseService)ServiceManager.getConnection(ServiceType.COINBASE);
    String wrong = Base64.getEncoder().encodeToString("wrong-secret".getBytes());
    // A wrong secret raises an MWException with a connection-failed code. The same service
    // instance can still connect afterwards.
    MWException refused = assertThrows(MWException.class, () -> service.connect(login(wrong), false));
    assertTrue(refused.isError(ErrorCode.E_CONNECTION_FAILED));
    assertTrue(service.connect(login(SECRET), false));
    assertEquals(2f, BalanceDirectory.get("test-key", "BTC").getAvailable());

    List<MWInstrument> found = service.searchInstruments("BTC", null, null, null, null, false);
    assertEquals(2, found.size());
    MWInstrument instr = found.stream().filter(i -> i.getSymbol().equals("BTC/USD")).findFirst().get();
    // Eight hours of one-minute candles take two pages of 300; a range ending tomorrow ends now.
    long now = System.currentTimeMillis();
    // Eight hours of one-minute candles is 480 bars, more than one 300-candle page. The assertion
    // allows the newest bar to start up to two minutes before now.
    List<Bar> bars = service.getHistoricalData(new DataRequest(instr, 1, false), now - 8 * 3600000L, now + 86400000L);
    assertTrue(bars.get(0).getStartTime() <= now - 8 * 3600000L && bars.get(bars.size() - 1).getStartTime() >= now - 120000);
    LiveTicker ticker = LiveTicker.get(instr);
    service.subscribe(ticker, false);
    await(() -> ticker.getLastPrice() > 0 && ticker.getAskPrice() > ticker.getBidPrice());

    MWOrder order = OrderDirectory.createMarketOrder(AppServices.getAccount("test-key"), ticker, OrderAction.BUY, TIF.GTC, 0.5f);
    AppServices.sendOrder(order, null);
    await(() -> order.getStatus() == OrderStatus.FILLED);
    assertTrue(order.getAvgFillPrice() > 0);
    // The platform loads the balances and trades again after the fill.
    await(() -> BalanceDirectory.get("test-key", "BTC").getAvailable() == 2.5f);
    await(() -> TradeHistoryDirectory.getByInstrument(instr).size() == 1);
  }

  @Test
  void modifyThatTheExchangeRefusesLeavesTheOrderUnsubmitted() throws Exception {
    CoinbaseService service = (CoinbaseService)ServiceManager.getConnection(ServiceType.COINBASE);
    // Lets this test run alone or after the login test without connecting twice.
    if (!service.isConnected()) assertTrue(service.connect(login(SECRET), false));
    List<MWInstrument> found = service.searchInstruments("BTC", null, null, null, null, false);
    MWInstrument instr = found.stream().filter(i -> i.getSymbol().equals("BTC/USD")).findFirst().get();
    // A new GTC sell limit of 0.5 at 1,000,000, which the test expects to stay open at SUBMITTED.
    MWOrder order = new MWOrder("test-key", LiveTicker.get(instr), OrderAction.SELL, OrderType.LMT, 0.5f, TIF.GTC, 1000000f, OrderStatus.NEW);
    AppServices.sendOrder(order, null);
    await(() -> order.getStatus() == OrderStatus.SUBMITTED);
    String id = order.getOrderId();
    // The account holds far less than 100 BTC, so the exchange refuses the replacement.
    order.setAdjustedQuantity(100f);
    service.modifyOrder(order);
    // After the refused replacement the order keeps its original id, and its status is no longer
    // SUBMITTED.
    assertEquals(id, order.getOrderId());
    assertNotEquals(OrderStatus.SUBMITTED, order.getStatus());
  }
}
