/*
 * Drives positions through simulated trading on the COINBASE connection. Market orders go through
 * AppServices, and because fills arrive asynchronously, await polls PositionDirectory until the
 * expected quantity shows. The other tests skip orders and hand Position objects built by open
 * straight to PositionDirectory.created, updated and remove, then check how the LiveTicker nets
 * them. Each test uses its own symbol because instruments and tickers are reached through shared
 * static registries.
 */
package com.melsanex.platform.databean;

import static org.junit.jupiter.api.Assertions.*;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.ServiceManager;
import com.melsanex.platform.service.TickType;
import com.melsanex.platform.service.srvc.TradingService;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Positions as simulated fills and services report them to the position directory. */
class PositionsTest {
  /**
   * Added once to the trading connection in setUp and used by every order.
   */
  static Account account = new Account("simulated-pos");

  @BeforeAll
  static void setUp() throws Exception {
    // The home is set before the connection is fetched.
    System.setProperty("melsanex.home", Files.createTempDirectory("pos-home").toString());
    ((TradingService)ServiceManager.getConnection(ServiceType.COINBASE)).addAccount(account);
  }

  static MWInstrument instrument(String symbol) {
    MWInstrument instr = MWInstrument.create(new MWInstrument(symbol, InstrumentType.FUTURE, "CBOT", "USD", ServiceType.COINBASE));
    // The tick size of 0.25 is what the average price is checked against.
    instr.setMinTick(0.25);
    return instr;
  }

  /**
   * Last is set to the bid. Buys fill at the ask, as the average computed below shows.
   */
  static void quote(Ticker t, float bid, float ask) {
    t.update(TickType.BID_PRICE, bid);
    t.update(TickType.ASK_PRICE, ask);
    t.update(TickType.LAST_PRICE, bid);
  }

  static void await(BooleanSupplier done) throws Exception {
    // Polls for up to 30 × 100 ms, then asserts once more so that a timeout fails the test.
    for (int i = 0; i < 30 && !done.getAsBoolean(); i++) Thread.sleep(100);
    assertTrue(done.getAsBoolean());
  }

  @Test
  void fillsAverageTheEntryFollowTheTickerAndRealizeOnClosingFills() throws Exception {
    MWInstrument instr = instrument("YMZ5");
    LiveTicker t = LiveTicker.get(instr);
    // Buys 2 at the ask of 100.25, then 1 at 103.25: (200.5 + 103.25) / 3 = 101.25.
    quote(t, 100f, 100.25f);
    AppServices.buyMarket(t, account, 2, null, null, null);
    quote(t, 103f, 103.25f);
    AppServices.buyMarket(t, account, 1, null, null, null);
    await(() -> PositionDirectory.getPosition(instr, account) == 3);
    Position pos = PositionDirectory.findByInstrument(instr, account.getAccountID());
    // (2 x 100.25 + 103.25) / 3, on the tick.
    assertEquals(101.25f, pos.getAvgPrice());
    assertEquals(101.25f, PositionDirectory.getSummary(pos).getAvgPrice());

    // The open P/L follows the bid a long position would sell at.
    quote(t, 102f, 102.25f);
    // Bid 102 minus average 101.25 gives 0.75 per contract, over 3 contracts.
    assertEquals(instr.calcPnL(0.75f, 3), PositionDirectory.getPL(instr, account), 1e-6);

    // A closing fill realizes its share and leaves the average alone.
    AppServices.sellMarket(t, account, 1, null, null, null);
    await(() -> PositionDirectory.getPosition(instr, account) == 2);
    assertEquals(101.25f, pos.getAvgPrice());
    // Selling 1 at the bid of 102 realizes 0.75 on that one contract.
    assertEquals(instr.calcPnL(0.75f, 1), pos.getPnl(), 1e-6);

    // Flattening sells the remaining 2 at 102, so 0.75 is realized on all 3. Open P/L drops to 0
    // and the summary is gone.
    AppServices.flatten(account, instr, false, null);
    await(() -> !pos.isOpen());
    assertEquals(instr.calcPnL(0.75f, 3), pos.getPnl(), 1e-6);
    assertEquals(0, PositionDirectory.getPL(instr, account));
    assertNull(PositionDirectory.getSummary(instr, account.getAccountID()));
  }

  static Position open(String id, MWInstrument instr, float qty, float avg) {
    // The cast picks the constructor overload that takes a ConnectionID.
    Position p = new Position(id, "acct-hedge", id, LiveTicker.get(instr), true, (ConnectionID)null);
    p.setQuantity(qty);
    p.setAvgPrice(avg);
    return p;
  }

  @Test
  void theTickerNetsLongAndShortPositionsOfAHedgingAccount() {
    MWInstrument instr = instrument("ZBZ5");
    LiveTicker t = LiveTicker.get(instr);
    PositionDirectory.created(open("h1", instr, 2, 100));
    PositionDirectory.created(open("h2", instr, -2, 101));
    // Long 2 at 100 and short 2 at 101 net to no position and no average.
    assertEquals(0, t.getPosition());
    assertEquals(0, t.getAvgPrice());
    // Long 2 at 100 and short 1 at 200 cost nothing net, yet one contract is long.
    PositionDirectory.remove(PositionDirectory.find("h2"));
    PositionDirectory.created(open("h3", instr, -1, 200));
    assertEquals(1, t.getPosition());
  }

  @Test
  void aPositionReplacedUnderItsIdIsRemovedForGood() {
    MWInstrument instr = instrument("ZNZ5");
    Position first = open("r1", instr, 2, 100);
    PositionDirectory.created(first);
    PositionDirectory.updated(open("r1", instr, 3, 100));
    // Removing the object first created under r1 must also drop its replacement, leaving no
    // positions on the instrument and none on the ticker.
    PositionDirectory.remove(first);
    assertTrue(PositionDirectory.getByInstrument(instr).isEmpty());
    assertEquals(0, LiveTicker.get(instr).getPosition());
  }
}
