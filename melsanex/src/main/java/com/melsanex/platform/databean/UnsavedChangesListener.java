package com.melsanex.platform.databean;

/** Monitors value changes and stores a flag when there is an unsaved change */
class UnsavedChangesListener implements InstrumentListener 
{
  @Override
  public void keyUpdated(MWInstrument instr, String id, String key)
  {
    // Any key update on any instrument sets the flag, and nothing here clears it.
    TradeHistoryDirectory.unsavedChanges = true;
  }
}
