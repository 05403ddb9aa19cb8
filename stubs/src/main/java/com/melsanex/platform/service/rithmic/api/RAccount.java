// Stand-in for the Rithmic API's RAccount: a trading account; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * A trading account with its cash and its risk limits (buyLimit and sellLimit are the most
 * contracts one order may buy or sell). status is active or inactive.
 */
public class RAccount {
  public String id;
  public String fcmId;
  public double cashOnHand;
  public double minAccountBalance;
  public double minMarginBalance;
  public double lossLimit;
  public int buyLimit;
  public int sellLimit;
  public String status;
}
