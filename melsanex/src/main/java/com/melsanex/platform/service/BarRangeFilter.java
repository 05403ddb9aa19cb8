package com.melsanex.platform.service;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.Bar;
import com.melsanex.platform.sdk.common.BarOperation;

import java.util.ArrayList;
import java.util.List;

/** Filter for the data request to limit the results to a specific range */
class BarRangeFilter implements BarOperation
{
  /**
   * firstBar and lastBar track the first and the most recent accepted bars.
   */
  Bar firstBar, lastBar;
  List<Bar> bars;
  final boolean ignoreRange;
  final long startTime, endTime;
  final boolean tradingHoursOnly;
  final MWInstrument instrument;
  final boolean extendedHours;
  final BarOperation next;
  
  BarRangeFilter(boolean ignoreRange, long startTime, long endTime, boolean tradingHoursOnly, MWInstrument instrument, boolean extendedHours, BarOperation next)
  {
    this.ignoreRange = ignoreRange;
    this.startTime = startTime;
    this.endTime = endTime;
    this.tradingHoursOnly = tradingHoursOnly;
    this.instrument = instrument;
    this.extendedHours = extendedHours;
    this.next = next;
    this.bars = new ArrayList<>();
  }
  
  @Override
  public void onBar(Bar bar)
  {
    // The range is half-open: a bar's start must be at least startTime and below endTime.
    long startTime = bar.getStartTime();
    if (!ignoreRange) {
      if (startTime < this.startTime) return;
      if (startTime >= this.endTime) return;
    }
    // Bars not strictly later than the last accepted one are dropped, so duplicates and
    // out-of-order bars are ignored.
    if (lastBar != null && startTime <= lastBar.getStartTime()) return;
    // skip bars whose start and end both lie outside the trading hours
    if (tradingHoursOnly && !instrument.isInsideTradingHours(startTime + 1000, extendedHours, false) && !instrument.isInsideTradingHours(bar.getEndTime() - 1000, extendedHours, false)) return;
    // Bars starting more than five minutes past the current time are logged and dropped.
    if (bar.getStartTime() > AppServices.currentTime() + 5 * 60000L) {
      CommonUtil.logger.warning("HistData::_getData() bar start time is in the future: " + bar);
      return;
    }
    
    // With ignoreRange, accepted bars are collected here instead of passed on, and they must be
    // bars.Bar2.
    if (ignoreRange)
      bars.add((bars.Bar2)bar);
    else next.onBar(bar);
    if (firstBar == null)
      firstBar = bar;
    lastBar = bar;
  }
}
