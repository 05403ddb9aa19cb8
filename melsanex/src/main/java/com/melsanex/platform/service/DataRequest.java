/*
 * Carries a fixed instrument, bar size and session flag, plus one mutable cancel flag that the
 * requesting side sets and the paging side polls.
 */
package com.melsanex.platform.service;

import com.melsanex.platform.databean.MWInstrument;

/**
 * A request for the history of an instrument: the bar size in minutes (1440 for daily bars, 0 for
 * ticks) and whether only the regular session is wanted. The requester may cancel it while the
 * service is still paging through the data.
 */
public class DataRequest
{
  private final MWInstrument instrument;
  private final int barSize;
  private final boolean rthOnly;
  /**
   * Volatile, so a cancel made on another thread is seen by the thread paging the data; once set,
   * it is never cleared.
   */
  private volatile boolean cancelled = false;

  public DataRequest(MWInstrument instrument, int barSize, boolean rthOnly)
  {
    this.instrument = instrument;
    this.barSize = barSize;
    this.rthOnly = rthOnly;
  }

  public MWInstrument getInstrument() { return instrument; }
  public int getBarSize() { return barSize; }
  public boolean isRthOnly() { return rthOnly; }
  public void cancel() { cancelled = true; }
  public boolean isCancelled() { return cancelled; }
}
