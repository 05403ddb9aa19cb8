/*
 * Both methods have empty defaults, so an implementation overrides only the events it needs.
 */
package com.melsanex.platform.databean;

/** Told when a registered instrument's key changes or the instrument is deleted. */
public interface InstrumentListener
{
  default void keyUpdated(MWInstrument instr, String oldKey, String newKey) {}

  default void deleted(MWInstrument instr) {}
}
