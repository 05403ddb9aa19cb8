/*
 * Keeps one static map from request id to registry entries, each holding an instrument, its ticker
 * and an active flag.
 */
package app.market;

import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Global registry of instrument subscription states, keyed by request id.
 */
public class InstrumentRegistry {
  
  public static InstrumentRegistry getState(int reqId) {
    // Returns null when no entry was put for this id.
    return (InstrumentRegistry) statesByKey.get(reqId);
  }
  
  public static void putState(int reqId, InstrumentRegistry state) {
    statesByKey.put(reqId, state);
  }
  
  public static Collection getAllStates() {
    // A live view of the map's values, so later puts show up in it.
    return statesByKey.values();
  }

  private static Map statesByKey = new HashMap();
  
  public MWInstrument instrument;
  public LiveTicker ticker;
  public boolean active = false;
}
