/*
 * Holds an instrument by its key alone, so a chart keeps following whatever instrument is
 * registered under that key.
 */
package ca;

import com.melsanex.platform.databean.MWInstrument;

/**
 * A chart's reference to its instrument: the instrument's key, which stays valid when the
 * instrument is registered again, and finds the registered instrument when the chart needs it.
 */
public class InstrumentRef
{
  private final String key;

  public InstrumentRef(MWInstrument instrument)
  {
    // The instrument must not be null; only its key is kept, not the object.
    key = instrument.getKey();
  }

  /** The registered instrument of the key, or null when none is registered under it. */
  public MWInstrument getInstrument()
  {
    // Looked up on every call, so the result can change, or become null, between calls.
    return MWInstrument.getByKey(key);
  }

  @Override
  public String toString() { return key; }
}
