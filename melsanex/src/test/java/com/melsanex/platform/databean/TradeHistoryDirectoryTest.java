/*
 * Checks that TradeHistoryDirectory keeps fills across a restart. register records a fill in
 * memory, save writes the records into the workspace, and load reads them back. restart simulates
 * a restart by saving, clearing memory and loading. Workspace.load runs once, after the home
 * points at a temporary directory. Each test uses its own symbol, trade ids and position ids
 * because the directory is static and shared by all tests.
 */
package com.melsanex.platform.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.OrderAction;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The trade history kept in the workspace: register, save, and load after a restart. */
class TradeHistoryDirectoryTest {

  /**
   * A fixed millisecond timestamp; later fills are offset from it.
   */
  private static final long T = 1_709_650_000_123L;

  @BeforeAll
  static void home() throws Exception {
    System.setProperty("melsanex.home", Files.createTempDirectory("melsanex-th").toString());
    Workspace.load();
  }

  private static MWInstrument inst(String symbol) {
    return MWInstrument.create(new MWInstrument(symbol, InstrumentType.STOCK, "NYSE", "USD"));
  }

  /** Drops the records from memory and reads the saved file, as a restart does. */
  private static void restart() {
    TradeHistoryDirectory.save();
    // Clearing with a null account empties memory here, so what follows comes only from the file.
    TradeHistoryDirectory.clearByAccount(null);
    TradeHistoryDirectory.load();
  }

  @Test
  void fillsComeBackFromTheSavedFileWithTheirPosition() {
    MWInstrument inst = inst("THRT");
    // A broker hands in true for a fill that opens its position.
    TradeHistoryDirectory.register(inst, "T1", "P1", "ACC1", "user", "P1", "O1", T, "NYSE", OrderAction.BUY, 3, 10.5f, 1.25, true, 0);
    // The closing fill comes 5 seconds later and carries a P/L of 1.5.
    TradeHistoryDirectory.register(inst, "T2", "P1", "ACC1", "user", "P1", "O2", T + 5000, "NYSE", OrderAction.SELL, 3, 11f, 1.25, false, 1.5);
    restart();
    List<TradeHistory> back = TradeHistoryDirectory.getByPosition("P1");
    assertEquals(2, back.size());
    // The fills come back in the order they were registered, the opening fill first.
    TradeHistory open = back.get(0), close = back.get(1);
    assertEquals("T1", open.getId());
    // The loaded record refers to the very instance that inst returned, not to an equal copy.
    assertSame(inst, open.getMWInstrument());
    assertEquals(T, open.getTime());
    assertEquals(OrderAction.BUY, open.getAction());
    assertEquals(3f, open.getQuantity());
    assertEquals(10.5f, open.getPrice());
    assertEquals(1.25, open.getCommission());
    assertEquals("ACC1", close.getAccountId());
    assertEquals(1.5, close.getPnl());
  }

  @Test
  void reloadingTheSavedFileKeepsOneRecordPerFill() {
    MWInstrument inst = inst("THRL");
    TradeHistoryDirectory.register(inst, "T4", null, "ACC4", null, "P4", "O4", T, "NYSE", OrderAction.BUY, 1, 5f, 0, true, 0);
    TradeHistoryDirectory.save();
    TradeHistoryDirectory.load();
    // Loading twice over records already in memory must not duplicate them.
    TradeHistoryDirectory.load();
    assertEquals(1, TradeHistoryDirectory.getByInstrument(inst).size());
    assertEquals(1, TradeHistoryDirectory.getByPosition("P4").size());
  }

  @Test
  void aTradeIdRegistersOnceAndReplayFillsAreNotSaved() {
    MWInstrument inst = inst("THRP");
    TradeHistory first = TradeHistoryDirectory.register(inst, "T7", null, "ACC2", null, "P7", "O7", T, "NYSE", OrderAction.SELL, 1, 20f, 0, false, 0);
    // A second register under T7 returns the first record, and its different time, quantity and
    // price are ignored.
    assertSame(first, TradeHistoryDirectory.register(inst, "T7", null, "ACC2", null, "P7", "O7", T + 1, "NYSE", OrderAction.SELL, 2, 21f, 0, false, 0));
    // A fill on an account with the replay prefix is registered but not saved, so P8 is empty
    // after the restart.
    TradeHistoryDirectory.register(inst, "T8", null, Account.REPLAY_PREFIX + "1", null, "P8", "O8", T, "NYSE", OrderAction.BUY, 1, 20f, 0, false, 0);
    restart();
    assertEquals(1, TradeHistoryDirectory.getByPosition("P7").size());
    assertEquals(0, TradeHistoryDirectory.getByPosition("P8").size());
  }
}
