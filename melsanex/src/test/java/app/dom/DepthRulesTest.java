/*
 * Checks the rules that the ladder and the order book depend on, using tickers built on plain
 * instruments with no service. MarketDepth keeps its levels sorted, removes empty levels and drops
 * crossed asks. DepthOfMarket merges per-position market maker entries into one row per price. A
 * DOMPanel lays its rows one tick apart around the last price, and a DOMRow reports a size change
 * when the book's largest size changes. Setup reuses DomLadderTest.setUp, so the JavaFX toolkit
 * and the updater thread are running.
 */
package app.dom;

import static org.junit.jupiter.api.Assertions.*;

import app.market.DepthOfMarket;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.cell.DOMRow;
import com.melsanex.platform.service.DepthRow;
import com.melsanex.platform.service.MarketDepth;
import com.melsanex.platform.service.TickType;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the ladder and the order book rest on: the depth book, row prices and redraws. */
class DepthRulesTest {
  @BeforeAll
  static void setUp() throws Exception {
    DomLadderTest.setUp();
  }

  /**
   * Each test passes a symbol of its own, which keeps the tests' tickers and books apart.
   */
  static LiveTicker ticker(String symbol, double tick) {
    MWInstrument instr = new MWInstrument(symbol, InstrumentType.FUTURE, "CME", "USD");
    instr.setMinTick(tick);
    return LiveTicker.get(instr);
  }

  /**
   * Reduces depth rows to their prices, so the order of the levels can be compared as a list.
   */
  static List<Float> prices(List rows) {
    List<Float> out = new ArrayList<>();
    for (Object o : rows) out.add(((DepthRow)o).getPrice());
    return out;
  }

  @Test
  void bookKeepsLevelsBestFirstDropsZeroSizesAndUncrosses() {
    MarketDepth book = new MarketDepth(ticker("RULES1", 0.25));
    // Levels are inserted out of order. Bids must come back highest first as 100, 99.75, 99.5, and
    // asks lowest first.
    book.setBidSize(100f, 3);
    book.setBidSize(99.5f, 4);
    book.setBidSize(99.75f, 5);
    book.setAskSize(100.5f, 6);
    book.setAskSize(100.25f, 7);
    book.setAskSize(100.75f, 8);
    assertEquals(List.of(100f, 99.75f, 99.5f), prices(book.getBidRows()));
    assertEquals(List.of(100.25f, 100.5f, 100.75f), prices(book.getAskRows()));

    // Size 0 removes the level outright, so getBidAt for that price returns null.
    book.setBidSize(99.75f, 0);
    book.setAskSize(100.5f, 0);
    assertNull(book.getBidAt(99.75f));
    assertEquals(List.of(100f, 99.5f), prices(book.getBidRows()));
    assertEquals(List.of(100.25f, 100.75f), prices(book.getAskRows()));

    // A bid above the best ask removes the asks it crosses.
    book.updateTopOfBook(100.5f, 100.75f);
    // With a bid of 100.5, the ask at 100.25 is crossed and removed. Only 100.75 is left.
    assertEquals(List.of(100.75f), prices(book.getAskRows()));
    // A negative size drops an ask level as it does a bid level.
    book.setAskSize(100.75f, -1);
    assertTrue(book.getAskRows().isEmpty());
  }

  @Test
  void depthByPositionMergesTheMarketMakersOfOnePriceIntoOneRow() {
    DepthOfMarket book = new DepthOfMarket(ticker("RULES4", 0.25));
    // The arguments are position, market maker, an operation code, side, price, size and a last
    // number. Side 1 fills the bid rows here, and in the next test side 0 fills the ask rows.
    book.updateEntry(0, "MM1", 0, 1, 100f, 5, 1);
    book.updateEntry(1, "MM2", 0, 1, 100f, 3, 2);
    book.updateEntry(2, "MM3", 0, 1, 99.75f, 4, 3);
    assertEquals(List.of(100f, 99.75f), prices(book.getBidRows()));
    // MM1's 5 and MM2's 3 at the same price 100 add up to one row of 8.
    assertEquals(8f, book.getBidAt(100f).getSize());
    // Operation 2 at position 1 takes out MM2's entry, so the 100 row drops back to MM1's 5.
    book.updateEntry(1, null, 2, 1, 0, 0, 0);
    assertEquals(5f, book.getBidAt(100f).getSize());
  }

  @Test
  void anUpdatePastTheEndOfTheBookAddsTheLevel() {
    DepthOfMarket book = new DepthOfMarket(ticker("RULES5", 0.25));
    book.updateEntry(0, "MM1", 0, 0, 100.25f, 5, 1);
    // After a gap in the feed an update names a position two past the end.
    book.updateEntry(2, "MM2", 1, 0, 100.5f, 3, 2);
    // The out-of-range position still lands as a second ask level, placed in price order.
    assertEquals(List.of(100.25f, 100.5f), prices(book.getAskRows()));
  }

  @Test
  void ladderRowsStepByTheInstrumentsTickAndTakeTheBookAtTheirPrice() throws Exception {
    LiveTicker t = ticker("RULES2", 0.1);
    t.update(TickType.LAST_PRICE, 60.3f);
    // Built on the FX thread because the panel creates JavaFX nodes. The call hands the panel back
    // to this thread.
    DOMPanel dom = DomLadderTest.fx(() -> { DOMPanel d = new DOMPanel(t.getInstrument()); d.setActive(true); return d; });
    // Copies the table's items into a new list, so the assertions below do not iterate the live
    // items off the FX thread.
    List<DOMRow> rows = DomLadderTest.fx(() -> new ArrayList<>(((TableView)dom.getSceneNode().getChildren().get(0)).getItems()));
    // Each row's integer price is one less than the row above it, so the rows step down one tick
    // (0.1 here) with no gaps.
    for (int i = 1; i < rows.size(); i++) assertEquals(rows.get(i - 1).getPriceInt() - 1, rows.get(i).getPriceInt());
    DOMRow center = rows.stream().filter(DOMRow::isCenter).findFirst().orElseThrow();
    // The last price of 60.3 set above decides which row is the centre.
    assertEquals(60.3f, center.getPrice());

    MarketDepth book = t.getDepthBook();
    book.setBidSize(60.2f, 11);
    t.notifyBookUpdate(book);
    // The row just below the centre is one tick down, at 60.2, where the bid size was set.
    DOMRow below = rows.get(rows.indexOf(center) + 1);
    // Row sizes change asynchronously after the book update, so the test polls for them.
    DomLadderTest.await(() -> below.getBidSize() == 11);
    assertEquals(60.2f, below.getPrice());
    DomLadderTest.fx(() -> { dom.destroy(); return null; });
  }

  @Test
  void aRowRedrawsItsSizeWhenTheLargestSizeOfTheBookChanges() {
    LiveTicker t = ticker("RULES3", 0.25);
    DOMRow row = new DOMRow(null, t, 100f);
    // 400 is the integer price: 100 / 0.25. 12 is the level's size.
    DepthRow level = new DepthRow(100f, 400, 12, false);
    // The second argument is the largest size in the book, here 12, the same as this level's own
    // size.
    row.setBidAsk(level, 12, 2, 0, null, 0, 1, 0);
    // Flushes the first update before the listener attaches, so only changes caused by the new
    // maximum are recorded.
    row.fireUpdates();
    List<String> fired = new ArrayList<>();
    row.addPropertyChangeListener(e -> fired.add(e.getPropertyName()));
    // Another level grows to 24: this row's bar is now half as long.
    row.setBidAsk(level, 24, 2, 0, null, 0, 1, 0);
    row.fireUpdates();
    assertTrue(fired.contains("bidSize"), fired.toString());
  }
}
