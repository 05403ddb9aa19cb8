/*
 * Starts local login, quote and order servers once for the class and points the connector at them
 * through system properties. The one test then drives a single connection from end to end: a
 * refused login and an accepted one, instrument lookup, live quotes and depth, a market order that
 * fills into a position and a trade, historical bars and ticks, and a disconnect. The static
 * servers field is shared by start, the test and stop. Every property is set in start, before the
 * test asks ServiceManager for a connection.
 */
package app.connect;

import static org.junit.jupiter.api.Assertions.*;

import com.melsanex.common.MWException;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.OrderStatus;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.common.Enums.TIF;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.databean.PositionDirectory;
import com.melsanex.platform.databean.TradeHistoryDirectory;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.DataRequest;
import com.melsanex.platform.service.Request;
import com.melsanex.platform.service.ServiceManager;
import com.melsanex.platform.service.srvc.ServiceConnection;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import bars.Tick2;

import javafx.application.Platform;

import mballos.MbAllOsServers;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The TradeKing connector as the program creates it, against the MbAllOs stand-in servers. */
class MbAllOsServersTest {
  /**
   * Built with the credentials the test logs in with, so "secret" is the password that connects
   * and "wrong" is one that must be refused.
   */
  static MbAllOsServers servers = new MbAllOsServers("demo", "secret");

  @BeforeAll
  static void start() throws Exception {
    // A fresh temporary directory serves as the program's home for each run. The file given to
    // start below lives in it.
    Path dir = Files.createTempDirectory("mballos-home");
    System.setProperty("melsanex.home", dir.toString());
    // The quote socket listens on the connector's fixed port 5020.
    servers.start(0, 5020, 0, new File(dir.toFile(), "fix.p12"));
    // The login, order and quote ports are not hard-coded except 5020. The zero arguments are read
    // back with getHttpPort and getFixPort after start returns.
    System.setProperty("melsanex.mballos.login", "http://127.0.0.1:" + servers.getHttpPort() + "/login");
    System.setProperty("melsanex.mballos.fix.host", "127.0.0.1");
    System.setProperty("melsanex.mballos.fix.port", "" + servers.getFixPort());
    // The file handed to start is also named as the JVM trust store, so the TLS check on the order
    // socket runs against that file.
    System.setProperty("javax.net.ssl.trustStore", new File(dir.toFile(), "fix.p12").getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    // Platform.startup throws IllegalStateException when the JavaFX toolkit already runs in this
    // JVM, as it does after another test class. Ignoring it lets the classes run in any order.
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
  }

  @AfterAll
  static void stop() { servers.stop(); }

  /**
   * Polls up to 100 times at 100 ms, about ten seconds. It then asserts once more, so a timeout
   * fails the test rather than falling through.
   */
  static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(100);
    assertTrue(done.getAsBoolean());
  }

  /**
   * The username is fixed, so only the password differs between the refused login and the accepted
   * one.
   */
  static Request request(String password) {
    Request req = new Request();
    req.setUsername("demo");
    req.setPassword(password);
    return req;
  }

  @Test
  void loginQuotesAndAMarketOrderThatFills() throws Exception {
    ServiceConnection conn = ServiceManager.getConnection(ServiceType.TRADEKING);
    // A bad password must surface as MWException from connect, not as a false return.
    assertThrows(MWException.class, () -> conn.connect(request("wrong"), false));
    assertTrue(conn.connect(request("secret"), false));
    // The cast holds only while the connection for this service type is an MbAllOsService.
    MbAllOsService service = (MbAllOsService)conn;
    // Accounts arrive after connect returns, so the test waits for the account to be registered
    // before it reads it.
    await(() -> AppServices.getAccount("DEMO-MARGIN") != null);
    Account account = AppServices.getAccount("DEMO-MARGIN");

    MWInstrument instr = service.lookupInstrument("MSFT", null, null, null);
    assertEquals("NASDAQ", instr.getExchange());
    // An unknown symbol yields null rather than an exception.
    assertNull(service.lookupInstrument("NOSUCH", null, null, null));
    LiveTicker ticker = LiveTicker.get(instr);
    // A DOM's depth listener subscribes the ticker at the service, as a window does.
    ticker.addDepthListener(book -> {});
    assertTrue(service.isDepthRequested(ticker));
    // Waits for a two-sided quote whose ask lies strictly above its bid.
    await(() -> ticker.getBidPrice() > 0 && ticker.getAskPrice() > ticker.getBidPrice());
    // More than one bid row shows that levels beyond the top of the book arrived.
    await(() -> service.getMarketDepth(ticker) != null && service.getMarketDepth(ticker).getBidRows().size() > 1);

    MWOrder order = OrderDirectory.createMarketOrder(account, ticker, OrderAction.BUY, TIF.DAY, 10);
    AppServices.sendOrder(order, null);
    await(() -> order.getStatus() == OrderStatus.FILLED);
    // The order was for 10, so after the fill the account's position is 10.
    await(() -> PositionDirectory.getPosition(instr, account) == 10);
    await(() -> !TradeHistoryDirectory.getByInstrument(instr).isEmpty());
    // Compares the first trade's price with the order's average fill price. These are equal when
    // the whole order fills at one price.
    assertEquals(order.getAvgFillPrice(), TradeHistoryDirectory.getByInstrument(instr).get(0).getPrice());
    // Ten shares make ten dollars on a dollar's move.
    assertEquals(10, instr.calcPnL(1f, 10), 1e-9);

    // History: five-minute bars of the last hour, and the last ticks, agree with the live quote.
    long now = System.currentTimeMillis();
    // Five-minute bars over a 3,600,000 ms window give 60 / 5 = 12 bars, hence at least 12.
    List bars = service.getHistoricalData(new DataRequest(instr, 5, false), now - 3600_000, now);
    assertTrue(bars.size() >= 12);
    List ticks = service.getTickData(new DataRequest(instr, 0, false), now - 60_000, now);
    assertFalse(ticks.isEmpty());
    // A delta of 1 lets the last tick and the ticker's last price differ by up to one price unit,
    // since quotes keep moving between the two reads.
    assertEquals(ticker.getLastPrice(), ((Tick2)ticks.get(ticks.size() - 1)).getPrice(), 1);

    // A disconnect ends the quote session as well as the order session.
    service.disconnect();
    // Reads the service's quoteSession field directly to see that disconnect closed it too.
    assertFalse(service.quoteSession.isOpen());
  }
}
