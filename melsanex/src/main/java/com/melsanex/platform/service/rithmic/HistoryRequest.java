/*
 * Collects the results of one history replay request. barSize picks whether bars or ticks are
 * gathered, and from and to bound the range.
 */
package com.melsanex.platform.service.rithmic;

import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.BarSize;

import java.util.ArrayList;
import java.util.List;

/**
 * One replay request in progress: the bars (barSize in minutes) or, for barSize 0, the ticks that
 * onBar collects until onBarEnd.
 */
class HistoryRequest
{
  final MWInstrument instrument;
  final int barSize;
  final BarSize barPeriod;
  final long from, to;
  final List bars = new ArrayList();
  final List ticks = new ArrayList();

  HistoryRequest(MWInstrument instrument, int barSize, long from, long to)
  {
    this.instrument = instrument;
    this.barSize = barSize;
    // BarSize is looked up only for a positive barSize, so barPeriod is null for a tick request
    // and for any barSize of zero or less.
    this.barPeriod = barSize > 0 ? BarSize.getBarSize(barSize) : null;
    this.from = from;
    this.to = to;
  }
}
