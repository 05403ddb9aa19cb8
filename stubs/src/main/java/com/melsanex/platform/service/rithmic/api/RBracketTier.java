// Stand-in for the Rithmic API's RBracketTier: one tier of a bracket; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * One target or stop of a bracket: its quantity, how much of it has been released as orders, and
 * its distance in ticks from the entry price.
 */
public class RBracketTier {
  public int qty;
  public int qtyReleased;
  public int ticks;
}
