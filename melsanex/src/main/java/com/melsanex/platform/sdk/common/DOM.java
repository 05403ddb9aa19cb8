/*
 * Returns the instrument and its ask and bid rows as raw lists, so callers must cast the elements.
 */
package com.melsanex.platform.sdk.common;

import java.util.List;

/**
 * Depth of market of an instrument: its rows of bids and asks (DOMRow).
 */
public interface DOM {
  Instrument getInstrument();

  List getAskRows();

  List getBidRows();
}
