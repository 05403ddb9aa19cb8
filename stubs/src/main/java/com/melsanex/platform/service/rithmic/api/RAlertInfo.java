// Stand-in for the Rithmic API's RAlertInfo: a change of a connection's state; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * A change of the state of a connection (1 market data, 2 trading). type is 2 (connection broken),
 * 3 (connection closed), 4 (login complete), 5 (login failed) or 7 (forced logout).
 */
public class RAlertInfo {
  public int type;
  public int connectionId;
  public String message;
  public String codeStr;

  @Override
  public String toString() {
    return "RAlertInfo{type=" + type + ", connection=" + connectionId + ", " + message + " " + codeStr + "}";
  }
}
