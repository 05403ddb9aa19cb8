/*
 * Feeds synthetic Tick2 trades into AggregateFilter and collects what it passes on through a
 * consumer. As used here, the constructor takes the order-aggregation flag, the period in
 * milliseconds, the minimum size and the maximum size. A maximum of 0 lets a size of 50 through. A
 * group is passed on only when a later tick ends it, so the last tick of each test stays held and
 * never reaches out.
 */
package com.melsanex.platform.sdk.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bars.Tick2;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The time and sales filter, as the panel builds it: aggregation, order aggregation and size limits. */
class AggregateFilterTest {

  private static Tick2 tick(long time, float price, float size, boolean buy) {
    // Every tick has the same quote, bid 99.75 and ask 100.25, each of size 5; only the side flag
    // varies, and isAskTick reflects it.
    Tick2 t = new Tick2(time, price, size, 99.75f, 5, 100.25f, 5);
    t.setBuy(buy);
    return t;
  }

  @Test
  void joinsTradesOfOneSideAndPriceWithinThePeriod() {
    List<Tick2> out = new ArrayList<>();
    AggregateFilter f = new AggregateFilter(false, 1000, 0, 0, out::add);
    f.onTick(tick(0, 100, 2, true));
    f.onTick(tick(300, 100, 3, true));
    f.onTick(tick(500, 100, 1, false));
    f.onTick(tick(2000, 100, 4, false));
    f.onTick(tick(2100, 100.25f, 1, true));
    // The buys at 0 and 300 join into size 5, stamped with the first time. The sell at 500 stands
    // alone, the sell at 2000 is ended by the buy at 2100, and that buy is still held.
    assertEquals(3, out.size());
    assertEquals(5, out.get(0).getVolumeAsFloat());
    assertEquals(0, out.get(0).getTime());
    assertTrue(out.get(0).isAskTick());
    // The sell at 500 and the one at 2000 lie more than a period apart.
    assertEquals(1, out.get(1).getVolumeAsFloat());
    assertFalse(out.get(1).isAskTick());
    assertEquals(4, out.get(2).getVolumeAsFloat());
  }

  @Test
  void orderAggregationJoinsFillsOfOneTimestampAndSizeLimitsFilterTheJoinedSize() {
    List<Tick2> out = new ArrayList<>();
    // With order aggregation, fills sharing a timestamp join, and the size limits of 3 and 10
    // apply to the joined size. The tick at time 3 is still held.
    AggregateFilter f = new AggregateFilter(true, 0, 3, 10, out::add);
    f.onTick(tick(0, 100, 1, true));
    f.onTick(tick(0, 100, 2, true));
    f.onTick(tick(1, 100, 2, true));
    f.onTick(tick(2, 100, 11, true));
    f.onTick(tick(3, 100, 1, true));
    // 1+2 passes the minimum of 3; the lone 2 is too small and 11 too large.
    assertEquals(1, out.size());
    assertEquals(3, out.get(0).getVolumeAsFloat());
  }

  @Test
  void withoutAggregationOnlyTheSizeLimitsApply() {
    List<Tick2> out = new ArrayList<>();
    // Without aggregation, three ticks at the same timestamp stay separate, and only the minimum
    // of 2 filters them.
    AggregateFilter f = new AggregateFilter(false, 0, 2, 0, out::add);
    f.onTick(tick(0, 100, 1, true));
    f.onTick(tick(0, 100, 2, true));
    f.onTick(tick(0, 100, 50, true));
    assertEquals(List.of(2f, 50f), out.stream().map(Tick2::getVolumeAsFloat).toList());
  }
}
