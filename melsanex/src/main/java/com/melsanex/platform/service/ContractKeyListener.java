package com.melsanex.platform.service;

import com.melsanex.platform.databean.InstrumentListener;
import com.melsanex.platform.databean.MWInstrument;

/**
 * Keeps ContractCache keyed by instrument key. Entries move on a key change and are dropped on
 * delete, and either marks the store changed.
 */
class ContractKeyListener implements InstrumentListener
{
  @Override
  public void keyUpdated(MWInstrument instr, String oldKey, String newKey)
  {
    // Nothing happens when the old key has no cached contract.
    CachedContract contract = ContractCache.contracts.remove(oldKey);
    if (contract != null) {
      ContractCache.contracts.put(newKey, contract);
      ContractCache.changed = true;
    }
  }

  @Override
  public void deleted(MWInstrument instr)
  {
    CachedContract contract = ContractCache.contracts.remove(instr.getKey());
    if (contract != null) {
      ContractCache.changed = true;
    }
  }
}
