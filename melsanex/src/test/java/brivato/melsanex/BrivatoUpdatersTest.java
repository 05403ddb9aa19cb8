/*
 * Applies single feed events to a LiveTicker and a book. Each updater is built from a ticker and
 * an event, then processUpdate copies the event's fields onto the ticker. The order of events
 * matters: a trade takes its bid from the quote applied before it, and a later TheoPrice replaces
 * a delta set by Greeks. Order events are grouped into one depth row per price and side, with
 * sizes split by market maker.
 */
package brivato.melsanex;

import static org.junit.jupiter.api.Assertions.*;

import bars.Tick2;

import com.brivato.event.market.Order;
import com.brivato.event.market.PriceType;
import com.brivato.event.market.Quote;
import com.brivato.event.market.Side;
import com.brivato.event.market.Summary;
import com.brivato.event.market.TimeAndSale;
import com.brivato.event.option.Greeks;
import com.brivato.event.option.TheoPrice;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.service.DepthRow;
import com.melsanex.platform.service.PriceLevel;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The feed events of the Brivato connector applied to a ticker and to its order book. */
class BrivatoUpdatersTest {
  /**
   * Counter appended to each symbol, so every test's ticker belongs to an instrument of its own.
   */
  static int n;

  @BeforeAll
  static void home() throws Exception {
    System.setProperty("melsanex.home", Files.createTempDirectory("brivato-home").toString());
  }

  static LiveTicker ticker() {
    // Creates a fresh instrument with a 0.25 minimum tick and returns LiveTicker.get for it.
    MWInstrument instr = new MWInstrument("BRV" + n++, InstrumentType.FUTURE, "CME", "USD", ServiceType.BRIVATO);
    instr.setMinTick(0.25);
    return LiveTicker.get(instr);
  }

  @Test
  void quoteSummaryTradeAndGreeksReachTheTicker() {
    LiveTicker t = ticker();
    Quote q = new Quote();
    q.setBidPrice(99.75);
    q.setBidSizeAsDouble(4);
    q.setAskPrice(100);
    q.setAskSizeAsDouble(6);
    // processUpdate takes the ticker a second time, plus null. Each updater in this class is
    // applied the same way.
    new QuoteTickUpdater(t, q).processUpdate(t, null);
    assertEquals(99.75f, t.getBidPrice());
    assertEquals(4f, t.getBidSize());
    assertEquals(100f, t.getAskPrice());
    assertEquals(6f, t.getAskSize());

    Summary s = new Summary();
    s.setDayOpenPrice(98);
    s.setDayHighPrice(101);
    s.setDayLowPrice(97.5);
    s.setPrevDayClosePrice(98.5);
    s.setPrevDayClosePriceType(PriceType.FINAL);
    s.setOpenInterest(1200);
    new SummaryTickUpdater(t, s).processUpdate(t, null);
    assertEquals(98f, t.getOpen());
    assertEquals(101f, t.getHigh());
    assertEquals(97.5f, t.getLow());
    assertEquals(98.5f, t.getSettlement());
    // The previous day's final close becomes the ticker's settlement, and open interest is copied
    // as a whole number.
    assertEquals(1200, t.getOpenInterest());

    TimeAndSale ts = new TimeAndSale();
    ts.setPrice(100);
    ts.setSizeAsDouble(3);
    ts.setTime(1_700_000_000_000L);
    ts.setAggressorSide(Side.SELL);
    new TimeAndSaleTickUpdater(t, ts).processUpdate(t, null);
    // The trade becomes the first entry in the tick history. Its bid of 99.75 comes from the quote
    // applied earlier.
    Tick2 tick = t.getTickHistory().get(0);
    assertEquals(100f, tick.getPrice());
    assertEquals(3f, tick.getVolumeAsFloat());
    assertEquals(99.75f, tick.getBidPrice());
    // A sell aggressor marks the tick as not an ask tick.
    assertFalse(tick.isAskTick());
    assertEquals(1_700_000_000_000L, t.getLastTimestamp());
    assertEquals(100f, t.getLastPrice());
    // The change of 2 equals the last price 100 minus the day open 98.
    assertEquals(2f, t.getChange());

    Greeks g = new Greeks();
    g.setDelta(0.4);
    g.setGamma(0.02);
    new GreeksTickUpdater(t, g).processUpdate(t, null);
    TheoPrice tp = new TheoPrice();
    tp.setDelta(0.5);
    // Delta is now 0.5, the TheoPrice value replacing 0.4 from Greeks. Gamma keeps 0.02, because
    // the TheoPrice set none.
    new TheoPriceTickUpdater(t, tp).processUpdate(t, null);
    assertEquals(0.5, t.getDelta(), 1e-9);
    assertEquals(0.02, t.getGamma(), 1e-9);
  }

  /** A quote that lacks a side leaves that side of the ticker as it was. */
  @Test
  void aOneSidedQuoteKeepsTheOtherSide() {
    LiveTicker t = ticker();
    Quote q = new Quote();
    q.setBidPrice(50);
    q.setAskPrice(50.25);
    new QuoteTickUpdater(t, q).processUpdate(t, null);
    Quote bidOnly = new Quote();
    bidOnly.setBidPrice(50.25);
    // Only the bid moves, so the ticker ends with bid and ask both at 50.25.
    new QuoteTickUpdater(t, bidOnly).processUpdate(t, null);
    assertEquals(50.25f, t.getBidPrice());
    assertEquals(50.25f, t.getAskPrice());
  }

  static Order order(long id, double price, long size, String mm) {
    Order o = new Order();
    o.setOrderId(id);
    o.setPrice(price);
    o.setSize(size);
    o.setMarketMaker(mm);
    return o;
  }

  @Test
  void ordersBuildOneRowPerPriceOnTheirSideWithSizesPerMarketMaker() {
    DxDomBook book = new DxDomBook(ticker());
    // Bid trace: orders 1, 2 and 3 at 100 make one row of size 5 + 3 + 2 = 10. Order 4 at 99.75
    // makes a second row. The single ask order forms the ask side.
    book.setOrders(List.of(order(1, 100, 5, "A"), order(2, 100, 3, "B"), order(3, 100, 2, "A"), order(4, 99.75, 7, "B")),
        List.of(order(5, 100.25, 4, "C")));
    List bids = book.getBidRows();
    assertEquals(2, bids.size());
    DepthRow best = (DepthRow)bids.get(0);
    assertFalse(best.isAsk());
    assertEquals(100f, best.getPrice());
    assertEquals(10f, best.getSize());
    assertEquals(3, best.getOrders().size());
    List<PriceLevel> parts = best.copySizeParts();
    // The 100 row's size is split by market maker in order of first appearance: A has 5 + 2 = 7
    // and B has 3.
    assertEquals(2, parts.size());
    assertEquals("A", parts.get(0).getName());
    assertEquals(7f, parts.get(0).getSize());
    assertEquals(3f, parts.get(1).getSize());
    assertSame(best, book.getBidAt(100f));
    DepthRow ask = book.getAskAt(100.25f);
    assertTrue(ask.isAsk());
    assertEquals(4f, ask.getSize());
    // Prices are looked up per side, so 100 exists only among the bids.
    assertNull(book.getAskAt(100f));
  }
}
