/*
 * Rewrites or removes PositionDirectory's P/L listener entries when an instrument's key changes or
 * the instrument is deleted, holding the lock on the map itself while it does so.
 */
package com.melsanex.platform.databean;

import java.util.Map;

/**
 * Keeps the P/L listener lists of PositionDirectory, which are keyed "instrKey:account", under the
 * instrument's new key when that changes, and drops them when the instrument is deleted.
 */
class PositionInstrumentListener implements InstrumentListener
{
  @Override
  public void keyUpdated(MWInstrument instr, String oldKey, String newKey)
  {
    synchronized (PositionDirectory.plListeners) {
      Map m = PositionDirectory.plListeners;
      for (Object k : new java.util.ArrayList(m.keySet())) {
        String key = (String)k;
        // The colon in the prefix keeps oldKey ES1 from matching ES10; with newKey ESM, ES1:acct
        // becomes ESM:acct.
        if (key.startsWith(oldKey + ":")) m.put(newKey + key.substring(oldKey.length()), m.remove(key));
      }
    }
  }

  @Override
  public void deleted(MWInstrument instr)
  {
    synchronized (PositionDirectory.plListeners) {
      PositionDirectory.plListeners.keySet().removeIf(k -> ((String)k).startsWith(instr.getKey() + ":"));
    }
  }
}
