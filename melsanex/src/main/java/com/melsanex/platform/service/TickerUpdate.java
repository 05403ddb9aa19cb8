/*
 * Lets queued events be applied later to the ticker they carry, which can be reassigned before
 * processing.
 */
package com.melsanex.platform.service;

import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.service.srvc.UpdateInfo;

/**
 * A feed event waiting to be applied to its ticker.
 */
public interface TickerUpdate
{
  void processUpdate(LiveTicker ticker, UpdateInfo info);
  LiveTicker getTicker();
  void setTicker(LiveTicker ticker);
}
