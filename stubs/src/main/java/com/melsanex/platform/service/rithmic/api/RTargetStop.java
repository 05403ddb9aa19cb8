// Stand-in for the Rithmic API's RTargetStop: one target or stop of a bracket; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * One profit target or stop of a bracket: its quantity and its distance in ticks from the entry
 * price.
 */
public class RTargetStop {
  public int qty;
  public int ticks;
}
