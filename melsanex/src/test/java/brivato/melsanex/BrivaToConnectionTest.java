/*
 * Gets the BRIVATO connection from ServiceManager, connects it to the Development system, and
 * subscribes tickers only by adding depth and property listeners. Polling then waits for quotes,
 * trades, book rows and option greeks to arrive, while an unknown symbol stays empty. Removing the
 * listeners must end the watch and stop further trades for that ticker, while a ticker still
 * listened to keeps its history.
 */
package brivato.melsanex;

import static org.junit.jupiter.api.Assertions.*;

import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.service.BookListener;
import com.melsanex.platform.service.DepthRow;
import com.melsanex.platform.service.Request;
import com.melsanex.platform.service.ServiceManager;
import com.melsanex.platform.service.srvc.TradingService;

import java.beans.PropertyChangeListener;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;

import org.junit.jupiter.api.Test;

/** The brivaTo connection as ServiceManager creates it, against the stand-in feed. */
class BrivaToConnectionTest {
  /**
   * Polls up to 100 times, 100 ms apart, so it waits about ten seconds at most. The final assert
   * fails the test if the condition never held.
   */
  static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(100);
    assertTrue(done.getAsBoolean());
  }

  @Test
  void subscribedTickersGetQuotesTradesDepthAndGreeksAndAnUnknownSymbolNothing() throws Exception {
    // Sets a fresh temporary home before the service is created, so nothing from an earlier run is
    // read.
    System.setProperty("melsanex.home", Files.createTempDirectory("brivato-home").toString());
    // Platform.startup throws IllegalStateException when JavaFX is already running, for example
    // when another test class in the same JVM started it. Ignoring that lets this test run in any
    // order.
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
    TradingService service = (TradingService)ServiceManager.getConnection(ServiceType.BRIVATO);
    Request req = new Request();
    req.setSystem("Development");
    assertTrue(service.connect(req, false));
    // Looking up an instrument through the service ties it back to that same service in
    // ServiceManager.
    assertSame(service, ServiceManager.getService(service.lookupInstrument("SPY", null, null, null)));
    // The symbol search finds the service's listed symbols by their start, and nothing else.
    assertTrue(service.findInstruments("SP", null).stream().anyMatch(i -> "SPY".equals(((MWInstrument)i).getSymbol())));
    assertTrue(service.findInstruments("NOSUCH", null).isEmpty());

    LiveTicker spy = LiveTicker.get(service.lookupInstrument("SPY", null, null, null));
    LiveTicker option = LiveTicker.get(service.lookupInstrument(".SPY261218C600", null, null, null));
    LiveTicker unknown = LiveTicker.get(service.lookupInstrument("NOSUCH", null, null, null));
    // Views listen to the tickers: a DOM to the book, quote tables to the properties.
    BookListener dom = book -> {};
    PropertyChangeListener quotes = e -> {};
    spy.addDepthListener(dom);
    spy.addPropertyChangeListener(quotes);
    option.addPropertyChangeListener(quotes);
    unknown.addDepthListener(dom);
    await(() -> spy.getBidPrice() > 0 && spy.getAskPrice() > spy.getBidPrice() && spy.getHigh() >= spy.getLow() && spy.getLow() > 0);
    await(() -> !spy.getTickHistory().isEmpty() && spy.getLastPrice() > 0);
    // The book is complete once ten bid levels are present. Its best bid must sit below the best
    // ask.
    await(() -> service.getMarketDepth(spy).getBidRows().size() == 10);
    DepthRow best = (DepthRow)service.getMarketDepth(spy).getBidRows().get(0);
    assertTrue(best.getPrice() < ((DepthRow)service.getMarketDepth(spy).getAskRows().get(0)).getPrice());
    assertFalse(best.copySizeParts().isEmpty());
    await(() -> option.getDelta() > 0 && option.getDelta() < 1 && option.getLastPrice() > 0 && option.getBidPrice() > 0);
    // The unknown symbol has a depth listener too, but it gets no quote, tick or book row.
    assertEquals(0f, unknown.getBidPrice());
    assertTrue(unknown.getTickHistory().isEmpty());
    assertTrue(service.getMarketDepth(unknown).getBidRows().isEmpty());

    // Once no view listens, the ticker gets no more trades.
    spy.removeDepthListener(dom);
    spy.removePropertyChangeListener(quotes);
    // With both listeners gone, the service stops watching the ticker.
    assertFalse(service.isWatched(spy));
    // The first pause lets ticks already in flight land before counting. The longer pause must
    // then add none.
    Thread.sleep(300);
    int ticks = spy.getTickHistory().size();
    Thread.sleep(1500);
    assertEquals(ticks, spy.getTickHistory().size());
    // The option still has its property listener, so it keeps receiving data.
    assertTrue(option.getTickHistory().size() > 0);
    service.logout();
  }
}
