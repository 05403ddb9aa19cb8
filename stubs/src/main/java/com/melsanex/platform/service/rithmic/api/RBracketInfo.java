// Stand-in for the Rithmic API's RBracketInfo: the targets and stops of a bracket; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * The targets and stops of the bracket on an entry order, with the time (ts, in milliseconds) the
 * engine sent it. update is the receiver's own mark.
 */
public class RBracketInfo {
  public String orderNum;
  public RBracketTier[] targets;
  public RBracketTier[] stops;
  public boolean trailingStop;
  public long ts;
  public boolean update;

  @Override
  public String toString() {
    return "RBracketInfo{orderNum=" + orderNum + ", targets=" + targets.length + ", stops=" + stops.length + ", trailing=" + trailingStop + "}";
  }
}
