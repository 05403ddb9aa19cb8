/*
 * Drives each bar builder tick by tick, the way a chart does. The feed helpers pass every tick to
 * build along with the last bar in a shared list, and append any bars that build returns. Ticks
 * that return nothing update the open bar in place. The tests read the list to check where bars
 * close, how price gaps and empty minutes are filled with whole bars, and how bars link to their
 * predecessors. Every instrument has a minimum tick of 0.25, so a size of n ticks means a price
 * step of n × 0.25.
 */
package bars.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bars.Bar2;
import bars.BrickBar;
import bars.SwingBar;
import bars.Tick2;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.TradingHours;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums.BarData;
import com.melsanex.platform.sdk.common.Enums.BarSizeType;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The six bar builders, fed tick by tick the way a chart feeds them. */
class BarBuildersTest {

  /**
   * Base timestamp in milliseconds; the price feed counts forward from it one second per tick.
   */
  private static final long T0 = 1_700_000_000_000L;

  /**
   * Sets the minimum tick to 0.25, which the asserted prices depend on: for example, range 8
   * becomes a 2.0 price span.
   */
  private static MWInstrument es() {
    MWInstrument inst = new MWInstrument("ES", InstrumentType.FUTURE, "CME", "USD");
    inst.setMinTick(0.25);
    return inst;
  }

  private static BuildContext ctx(MWInstrument inst, BarSize size) {
    // Every test builds bars from price data, with the same fixed remaining arguments.
    return new BuildContext(inst, size, BarData.PRICE, null, true);
  }

  /**
   * The clock for the price feed. JUnit makes a new test instance for each test method by default,
   * so each test starts again from T0.
   */
  private long now = T0;

  /** Feeds the prices one second apart and returns every bar built, in order. */
  private List<Bar2> feed(BaseBarBuilder b, BuildContext ctx, List<Bar2> bars, double... prices) {
    // The pre-increment gives the first tick the time T0 + 1000. Each tick has volume 1, and the
    // price is narrowed to float as Tick2 takes it.
    for (double p : prices) feed(b, ctx, bars, new Tick2(now += 1000, (float)p, 1));
    return bars;
  }

  private static Bar2[] feed(BaseBarBuilder b, BuildContext ctx, List<Bar2> bars, Tick2 tick) {
    // The builder gets null as the previous bar only for the first tick of an empty list.
    // Otherwise it gets the last bar, which it may complete or update in place. A null return
    // means no new bar was started.
    Bar2[] added = b.build(tick, bars.isEmpty() ? null : bars.get(bars.size() - 1), ctx);
    if (added != null) for (Bar2 a : added) bars.add(a);
    return added;
  }

  @Test
  void rangeBarClosesAtItsRangeAndFillsAGapWithFullBars() {
    MWInstrument inst = es();
    BuildContext c = ctx(inst, BarSize.getBarSize(BarSizeType.RANGE, 8));
    // Trace: 100 opens the bar, and 101 stays inside 100 + 2.0. Then 102.5 passes 102.0, so the
    // bar closes at 102.0 and the second bar opens at the tick's price.
    List<Bar2> bars = feed(new RangeBars(c), c, new ArrayList<>(), 100, 101, 102.5);
    // Range 8 ticks = 2.0: the first bar closes at 102.0, the tick opens the next bar.
    assertEquals(2, bars.size());
    assertEquals(102.0f, bars.get(0).getClose());
    assertEquals(100.0f, bars.get(0).getLow());
    assertTrue(bars.get(0).isComplete());
    assertEquals(102.5f, bars.get(1).getOpen());
    // A jump to 107 closes the bar at 104.5, then one full filler and an open bar at the price.
    feed(new RangeBars(c), c, bars, 107);
    assertEquals(104.5f, bars.get(1).getClose());
    assertEquals(4, bars.size());
    assertEquals(104.75f, bars.get(2).getOpen());
    assertEquals(106.75f, bars.get(2).getClose());
    assertEquals(107.0f, bars.get(3).getClose());
    assertFalse(bars.get(3).isComplete());
  }

  @Test
  void tickBarsCompleteAfterTheirTickCount() {
    BuildContext c = ctx(es(), BarSize.getBarSize(BarSizeType.TICK, 3));
    // Trace with three ticks per bar: 10, 10.5 and 9.75 make the first bar, with volume 3. Then
    // 10.25 opens the second bar, which stays incomplete.
    List<Bar2> bars = feed(new TimeBars(), c, new ArrayList<>(), 10, 10.5, 9.75, 10.25);
    assertEquals(2, bars.size());
    Bar2 b = bars.get(0);
    assertEquals(10f, b.getOpen());
    assertEquals(10.5f, b.getHigh());
    assertEquals(9.75f, b.getLow());
    assertEquals(9.75f, b.getClose());
    assertEquals(3, b.getVolume());
    assertTrue(b.isComplete());
    assertFalse(bars.get(1).isComplete());
    // Bars are contiguous in time: a completed bar ends exactly where the next bar starts.
    assertEquals(b.getEndTime(), bars.get(1).getStartTime());
  }

  private static long chicago(int day, int h, int m, int s) {
    // Builds epoch milliseconds for a wall-clock time in the Chicago zone, so daylight-saving
    // offsets are applied by java.time.
    return ZonedDateTime.of(2024, 3, day, h, m, s, 0, ZoneId.of("America/Chicago")).toInstant().toEpochMilli();
  }

  @Test
  void sessionBarsFillEmptyMinutesButStartEachSessionAfresh() {
    MWInstrument inst = es();
    inst.setTradingHoursID(TradingHours.CME_EQUITY);
    // A plain number size gives one-minute bars, as the minute-aligned start times asserted below
    // show.
    BuildContext c = ctx(inst, BarSize.getBarSize(1));
    SessionBars sb = new SessionBars();
    List<Bar2> bars = new ArrayList<>();
    feed(sb, c, bars, new Tick2(chicago(5, 8, 30, 10), 100, 2));
    // A second tick in the same minute adds no bar. It only updates the open bar, which ends with
    // close 101 and volume 2 + 1 = 3.
    assertNull(feed(sb, c, bars, new Tick2(chicago(5, 8, 30, 50), 101, 1)));
    // Two empty minutes are filled with bars without volume before the 08:33 bar.
    Bar2[] added = feed(sb, c, bars, new Tick2(chicago(5, 8, 33, 30), 99, 4));
    // The returned array holds the two fillers (08:31 and 08:32) and then the bar for the tick's
    // own minute.
    assertEquals(3, added.length);
    assertEquals(chicago(5, 8, 31, 0), added[0].getStartTime());
    assertEquals(0, added[1].getVolume());
    assertEquals(chicago(5, 8, 33, 0), added[2].getStartTime());
    assertEquals(101f, bars.get(0).getClose());
    assertEquals(3, bars.get(0).getVolume());
    // After the close (15:00) ticks are ignored; each next session begins at its own 08:30.
    assertNull(feed(sb, c, bars, new Tick2(chicago(5, 15, 5, 0), 98, 1)));
    // On each following day the first tick yields exactly one bar starting at 08:30. No fillers
    // are created for the hours between sessions.
    for (int day = 6; day <= 8; day++) {
      added = feed(sb, c, bars, new Tick2(chicago(day, 8, 30, 5), 97, 1));
      assertEquals(1, added.length, "day " + day);
      assertEquals(chicago(day, 8, 30, 0), added[0].getStartTime());
    }
  }

  @Test
  void sessionBarsPutATickOnABarBoundaryInTheBarItOpens() {
    MWInstrument inst = es();
    inst.setTradingHoursID(TradingHours.CME_EQUITY);
    BuildContext c = ctx(inst, BarSize.getBarSize(1));
    SessionBars sb = new SessionBars();
    List<Bar2> bars = new ArrayList<>();
    feed(sb, c, bars, new Tick2(chicago(5, 8, 30, 10), 100, 2));
    // A tick at 08:33:00 sharp follows fillers for 08:31 and 08:32 in the 08:33 bar.
    Bar2[] added = feed(sb, c, bars, new Tick2(chicago(5, 8, 33, 0), 99, 4));
    assertEquals(3, added.length);
    assertEquals(chicago(5, 8, 32, 0), added[1].getStartTime());
    assertEquals(chicago(5, 8, 33, 0), added[2].getStartTime());
    assertEquals(4, added[2].getVolume());
  }

  @Test
  void reversalBarTurnsOnlyPastTheReversalSize() {
    // Brick 4 ticks = 1.0, reversal 3 bricks = 3.0.
    BuildContext c = ctx(es(), BarSize.getBarSize(BarSizeType.REVERSAL, 4, 3));
    ReversalBars rb = new ReversalBars(c);
    // Trace: 100, 100.5 and 102.25 all build one rising bar whose top is 103. Then 100.25 does not
    // fall below 103 − 3.0 = 100, so no falling bar starts and the close stays 102.25.
    List<Bar2> bars = feed(rb, c, new ArrayList<>(), 100, 100.5, 102.25, 100.25);
    assertEquals(1, bars.size());
    BrickBar b = (BrickBar)bars.get(0);
    assertTrue(b.isRising());
    assertEquals(103f, b.getTop());
    assertEquals(102.25f, b.getClose());
    // Below the top less the reversal (100) a falling bar follows, a brick below the old high.
    feed(rb, c, bars, 99.75);
    assertEquals(2, bars.size());
    assertTrue(b.isComplete());
    BrickBar f = (BrickBar)bars.get(1);
    assertFalse(f.isRising());
    assertEquals(101.25f, f.getOpen());
    assertEquals(99f, f.getBottom());
  }

  @Test
  void renkoBricksKeepTheirLowUnderTheirHigh() {
    // Brick 2 ticks = 0.5; Renko sizes carry no reverse interval.
    for (BarSizeType type : new BarSizeType[] {BarSizeType.RENKO, BarSizeType.NT_RENKO}) {
      BuildContext c = ctx(es(), BarSize.getBarSize(type, 2));
      // BaseBarBuilder.create picks the builder from the size's type. The prices swing up and down
      // across several 0.5 bricks, so more than two bricks form.
      List<Bar2> bars = feed(BaseBarBuilder.create(c), c, new ArrayList<>(), 100, 100.25, 101.5, 101.25, 100.75, 100.5, 99.25, 99.5, 100.5, 101);
      assertTrue(bars.size() > 2, type + " " + bars.size());
      // The rule checked for both Renko kinds is that no brick reports a low above its high.
      for (Bar2 b : bars) assertTrue(b.getLow() <= b.getHigh(), type + " " + b.getLow() + " > " + b.getHigh());
    }
  }

  @Test
  void pointAndFigureBarsStepOneBoxAtATime() {
    // Box 4 ticks = 1.0.
    BuildContext c = ctx(es(), BarSize.getBarSize(BarSizeType.POINT_AND_FIGURE, 4));
    PointFigureBars pf = new PointFigureBars(c);
    // Trace with box 1.0: 100 opens, and 101.25 crosses 101, so the first bar completes at 101.
    // The next bar opens at 101.
    List<Bar2> bars = feed(pf, c, new ArrayList<>(), 100, 100.5, 101.25);
    assertEquals(2, bars.size());
    assertEquals(101f, bars.get(0).getClose());
    assertTrue(bars.get(0).isComplete());
    assertEquals(101f, bars.get(1).getOpen());
    // A jump of three boxes closes the open bar one box up and adds one bar per further box.
    feed(pf, c, bars, 104);
    assertEquals(4, bars.size());
    assertEquals(102f, bars.get(1).getClose());
    assertEquals(103f, bars.get(2).getClose());
    assertEquals(104f, bars.get(3).getClose());
    // Each new point-and-figure bar links to the bar before it through getPrevious.
    assertSame(bars.get(2), ((bars.OhlcBar)bars.get(3)).getPrevious());
  }

  @Test
  void pointAndFigureColumnTurnsOnlyAfterItsReversalBoxes() {
    // Box 4 ticks = 1.0, reversal 3 boxes: after rising to 104 the column turns at 101, not before.
    BuildContext c = ctx(es(), BarSize.getBarSize(BarSizeType.POINT_AND_FIGURE, 4, 3));
    PointFigureBars pf = new PointFigureBars(c);
    // Trace: 100 and 101.25 give bar 0 (closing at 101). Then 104 completes bars 1 to 3 at 102,
    // 103 and 104, and opens bar 4. Falls to 101.5 stay above 104 − 3 = 101, so no box is added.
    List<Bar2> bars = feed(pf, c, new ArrayList<>(), 100, 101.25, 104, 103.5, 102.75, 102, 101.5);
    assertEquals(5, bars.size());
    assertEquals(104f, bars.get(3).getClose());
    assertFalse(bars.get(4).isComplete());
    // Reaching 101 completes the turn: bar 4 closes at 103, and bars close at 102 and 101. The
    // last bar is complete, so five bars become seven.
    feed(pf, c, bars, 101);
    assertEquals(7, bars.size());
    assertEquals(103f, bars.get(4).getClose());
    assertEquals(102f, bars.get(5).getClose());
    assertEquals(101f, bars.get(6).getClose());
    assertTrue(bars.get(6).isComplete());
  }

  @Test
  void swingBarCompletesOnAPullbackAndTheNextTickStartsALinkedBar() {
    // Minimum range 4 ticks = 1.0, pullback 2 ticks = 0.5.
    BuildContext c = ctx(es(), BarSize.getBarSize(BarSizeType.RANGE, 4, 2));
    SwingBreakoutBars sw = new SwingBreakoutBars(c);
    List<Bar2> bars = feed(sw, c, new ArrayList<>(), 100, 100.25);
    assertFalse(bars.get(0).isComplete());
    // The drop to 99 after a high of 100.25 completes the first swing bar, which reports a rising
    // direction.
    feed(sw, c, bars, 99);
    SwingBar b = (SwingBar)bars.get(0);
    assertTrue(b.isComplete());
    assertEquals(Boolean.TRUE, b.getDirection());
    // The tick after the completed swing opens the second bar, which points back to the first
    // through getPrevious.
    feed(sw, c, bars, 99.25);
    assertEquals(2, bars.size());
    assertSame(b, ((SwingBar)bars.get(1)).getPrevious());
  }
}
