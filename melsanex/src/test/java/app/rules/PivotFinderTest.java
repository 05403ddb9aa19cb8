/*
 * Builds one-minute bars from a list of highs, cuts spans of them by time with
 * PivotFinder.createRange, and checks the swing highs and lows PivotFinder finds in a span. The
 * threshold tests check how ThresholdRule grades a value against one threshold, or against the
 * band between two bounds. The result is a weight from nothing up to the full weight the rule was
 * given, falling off with distance from the threshold or band.
 */
package app.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import bars.Bar2;
import bars.LastPriceBar;

import com.melsanex.platform.common.Enums.RuleType;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums.BarData;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Swings found in a span of one-minute bars, and the weights of the threshold rules. */
class PivotFinderTest {

  /**
   * T0 is the first bar's time in milliseconds and MIN the one-minute step, so bar i is stamped T0
   * + i * MIN.
   */
  private static final long T0 = 1_700_000_040_000L, MIN = 60_000L;

  /** One-minute bars with the given highs; each low lies one below its high. */
  private static List<Bar2> bars(float... highs) {
    List<Bar2> bars = new ArrayList<>();
    for (int i = 0; i < highs.length; i++)
      bars.add(new LastPriceBar(BarSize.getBarSize(1), T0 + i * MIN, highs[i], highs[i] - 1, highs[i] - 1, highs[i], 10));
    return bars;
  }

  @Test
  void findsTheHighestSwingOfARangeWithItsStrength() {
    List<Bar2> bars = bars(5, 3, 7, 4, 6, 8);
    // The end lies ten milliseconds past the last stamp, T0 + 5 * MIN, so the range still covers
    // all six bars, indexes 0 to 5.
    BarRange range = PivotFinder.createRange(null, bars, T0, T0 + 5 * MIN + 10, BarData.PRICE, null);
    assertEquals(0, range.getStartIndex());
    assertEquals(5, range.getEndIndex());
    Swing high = PivotFinder.findSwing(range, true);
    assertEquals(7, high.getPrice());
    assertEquals(T0 + 2 * MIN, high.getTime());
    // The swing at 7 is expected to have a strength of 2, and the two bars on each side of it (5,
    // 3 and 4, 6) are all lower.
    assertEquals(2, high.getStrength());
    Swing low = PivotFinder.findSwing(range, false);
    // The lows are the highs minus one, 4, 2, 6, 3, 5, 7, so the lowest swing is the bar with high
    // 3 and low 2.
    assertEquals(2, low.getPrice());
    // Only the bar at 7 stands above both its neighbours inside the range.
    List swings = PivotFinder.findSwings(range, true);
    assertEquals(1, swings.size());
    assertEquals(T0 + 2 * MIN, ((Swing)swings.get(0)).getTime());
  }

  @Test
  void rangeBoundsFollowTheBarsThatHoldTheTimes() {
    List<Bar2> bars = bars(5, 3, 7, 4, 6, 8);
    // A start between bars moves to the next bar; an end past the last bar takes the last one.
    BarRange r = PivotFinder.createRange(null, bars, T0 + 2 * MIN - 1, T0 + 99 * MIN, BarData.PRICE, null);
    // The start falls after the bar stamped T0 + MIN and before the one at T0 + 2 * MIN, and the
    // range starts at index 1, the bar stamped T0 + MIN.
    assertEquals(1, r.getStartIndex());
    assertEquals(5, r.getEndIndex());
    // Both times lie five milliseconds after a stamp and map to that bar: index 1 for T0 + MIN +
    // 5, index 3 for T0 + 3 * MIN + 5.
    r = PivotFinder.createRange(null, bars, T0 + MIN + 5, T0 + 3 * MIN + 5, BarData.PRICE, null);
    assertEquals(1, r.getStartIndex());
    assertEquals(3, r.getEndIndex());
    // A span that begins after the last stamp, T0 + 5 * MIN, yields no range at all.
    assertNull(PivotFinder.createRange(null, bars, T0 + 6 * MIN, T0 + 7 * MIN, BarData.PRICE, null));
    // Nothing beats the start bar's high in a falling range.
    assertNull(PivotFinder.findSwing(PivotFinder.createRange(null, bars(9, 8, 7, 6), T0, T0 + 3 * MIN, BarData.PRICE, null), true));
  }

  @Test
  void thresholdWeightsGrowWithEachBandPassed() {
    ThresholdRule gt = new ThresholdRule(RuleType.GT, 50, 10, null);
    // 55 lies 5 above 50 and takes the full 10; 53.5 (3.5 above) gives 8, 52 (2 above) gives 6,
    // and 50.5 (half a point above) still gives half.
    assertEquals(10, gt.weightFor(55), 1e-9);
    assertEquals(8, gt.weightFor(53.5), 1e-9);
    assertEquals(6, gt.weightFor(52), 1e-9);
    assertEquals(5, gt.weightFor(50.5), 1e-9);
    // GT needs a value strictly above 50, so the threshold itself weighs nothing.
    assertEquals(0, gt.weightFor(50), 1e-9);
    ThresholdRule lte = new ThresholdRule(RuleType.LTE, 50, 10, null);
    assertEquals(10, lte.weightFor(45.5), 1e-9);
    // LTE counts the threshold itself as passed, at half weight; 45.5, 4.5 below, gets the full
    // 10, and 50.1 gets nothing.
    assertEquals(5, lte.weightFor(50), 1e-9);
    assertEquals(0, lte.weightFor(50.1), 1e-9);
    ThresholdRule eq = new ThresholdRule(RuleType.EQUALS, 50, 10, null);
    // EQUALS weighs by distance: 51, one away, gets 10; 45.6, 4.4 away, gets 6; 45.5, 4.5 away,
    // gets nothing.
    assertEquals(10, eq.weightFor(51), 1e-9);
    assertEquals(6, eq.weightFor(45.6), 1e-9);
    assertEquals(0, eq.weightFor(45.5), 1e-9);
  }

  @Test
  void betweenRuleWeighsInsideFullyAndJustOutsideLess() {
    ThresholdRule between = new ThresholdRule(40, 60, 10, null);
    // Any value from 40 to 60 takes the full weight; 61 (one above) gives 8, 37.7 (2.3 below)
    // gives 6, and 70 (ten above) gives nothing.
    assertEquals(10, between.weightFor(50), 1e-9);
    assertEquals(8, between.weightFor(61), 1e-9);
    assertEquals(6, between.weightFor(37.7), 1e-9);
    assertEquals(0, between.weightFor(70), 1e-9);
    // The tolerance form scales the bands from the given value and weighs against it.
    ThresholdRule gt = new ThresholdRule(RuleType.GT, 50, 10, null);
    // With 50 as the second argument, 50.5 weighs 5, as weightFor(50.5) does; with 100 as the
    // second argument, 60 takes the full 10.
    assertEquals(5, gt.weightForTolerance(50.5, 50), 1e-9);
    assertEquals(10, gt.weightForTolerance(60, 100), 1e-9);
  }
}
