// Stand-in for the Rithmic API's RTradeRoute: a route orders take to an exchange; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * A route orders of the FCM and IB take to an exchange. status is UP or DOWN.
 */
public class RTradeRoute {
  public String tradeRoute;
  public String exchange;
  public String fcmId;
  public String ibId;
  public int type;
  public String status;

  @Override
  public String toString() {
    return "RTradeRoute{" + tradeRoute + " " + exchange + " " + fcmId + "/" + ibId + " " + status + "}";
  }
}
