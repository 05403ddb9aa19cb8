/*
 * Turns a stream of ticks into fewer ticks. onTick either passes a tick straight to emit, or holds
 * the first tick of a run in first and the run's summed volume in volume until a tick arrives for
 * which joins is false. emit applies the size limits and, when the volume differs from the first
 * tick's own, builds a new tick through TimeFormatter.createTick before handing it to the
 * consumer. The held tick and its volume are the only state the calls share.
 */
package com.melsanex.platform.sdk.common;

import bars.Tick2;

import com.melsanex.platform.common.TimeFormatter;

import java.util.function.Consumer;

/**
 * Filters and aggregates the ticks of a time and sales list. Consecutive trades on the same side at
 * the same price are joined into one tick with their total volume when they fall within the
 * aggregation period of the first one, or, with order aggregation, when they share its timestamp
 * (the fills of one order). A tick, joined or not, is passed on only when its volume is at least the
 * minimum and at most the maximum; a minimum or maximum of 0 does not filter.
 * <p>
 * With aggregation on, a joined tick is passed on when the next tick does not join it, so the
 * newest trade waits for the one after it.
 */
public class AggregateFilter {
  private final boolean aggregateOrders;
  private final long period;
  private final float minSize;
  private final float maxSize;
  private final Consumer<Tick2> consumer;

  private Tick2 first;
  private float volume;

  public AggregateFilter(boolean aggregateOrders, long period, float minSize, float maxSize, Consumer<Tick2> consumer) {
    this.aggregateOrders = aggregateOrders;
    this.period = period;
    this.minSize = minSize;
    this.maxSize = maxSize;
    this.consumer = consumer;
  }

  public void onTick(Tick2 tick) {
    if (tick == null) return;
    // With neither kind of aggregation, each tick is filtered alone and nothing is held.
    if (!aggregateOrders && period <= 0) {
      emit(tick, tick.getVolumeAsFloat());
      return;
    }
    if (first != null && joins(tick)) {
      volume += tick.getVolumeAsFloat();
      return;
    }
    // The held run is finished, so it is filtered and passed on before the new tick starts the
    // next run.
    if (first != null) emit(first, volume);
    first = tick;
    volume = tick.getVolumeAsFloat();
  }

  private boolean joins(Tick2 tick) {
    // A change of side or price always ends the run, even within the period.
    if (tick.isAskTick() != first.isAskTick() || tick.getPrice() != first.getPrice()) return false;
    // Order aggregation joins identical timestamps whatever the period is.
    if (aggregateOrders && tick.getTime() == first.getTime()) return true;
    // The period counts from the run's first tick, not from the previous one: with a period of
    // 1000 ms, ticks at 0, 600 and 1100 give a run of two, and the tick at 1100 starts a new run.
    return period > 0 && tick.getTime() - first.getTime() < period;
  }

  private void emit(Tick2 tick, float size) {
    if (minSize > 0 && size < minSize) return;
    if (maxSize > 0 && size > maxSize) return;
    // A size equal to the tick's own volume means no other volume was added to it, so the original
    // tick is passed on unchanged.
    if (size != tick.getVolumeAsFloat()) {
      // A joined tick keeps the price, quotes, side and time of its first trade.
      Tick2 joined = TimeFormatter.createTick(tick.getPrice(), size, tick.getBidPrice(), tick.getBidSize(), tick.getAskPrice(), tick.getAskSize(),
          tick.getTime());
      // The joined tick takes its side from the first trade's isAskTick.
      joined.setBuy(tick.isAskTick());
      tick = joined;
    }
    consumer.accept(tick);
  }
}
