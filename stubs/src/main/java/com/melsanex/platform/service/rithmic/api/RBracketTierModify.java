// Stand-in for the Rithmic API's RBracketTierModify: a moved target or stop of a bracket; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * A target (target true) or stop of a bracket moved to a new distance in ticks.
 */
public class RBracketTierModify {
  public String orderNum;
  public boolean target;
  public int ticks;
}
