package com.melsanex.platform.service;

import com.melsanex.platform.databean.InstrumentListener;
import com.melsanex.platform.databean.MWInstrument;

/**
 * Keeps ContractStore keyed by instrument key. Entries move on a key change and are dropped on
 * delete, and either marks the store changed.
 */
class ContractKeyListener implements InstrumentListener
{
  @Override
  public void keyUpdated(MWInstrument instr, String oldKey, String newKey)
  {
    // Nothing happens when the old key has no cached contract.
    CachedContract contract = ContractStore.contracts.remove(oldKey);
    if (contract != null) {
      ContractStore.contracts.put(newKey, contract);
      ContractStore.changed = true;
    }
  }

  @Override
  public void deleted(MWInstrument instr)
  {
    CachedContract contract = ContractStore.contracts.remove(instr.getKey());
    if (contract != null) {
      ContractStore.changed = true;
    }
  }
}
