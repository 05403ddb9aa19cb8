// Stand-in for the Rithmic API's ROrderReport: the base of the order reports; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * What every order report carries. orderNum and tag are those of the order; seconds and usecs give
 * the time of the report. Prices are in exchange units.
 */
public class ROrderReport {
  public String orderNum;
  public String tag;
  public String exchOrdId;
  public String symbol;
  public String exchange;
  public String text;
  public double avgFillPrice;
  public int totalFilled;
  public int totalUnfilled;
  public int seconds;
  public int usecs;
  public double priceToFill;
  public double triggerPrice;
  public int newSize;
  public String orderDuration;

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{orderNum=" + orderNum + ", tag=" + tag + ", " + symbol + "." + exchange +
        ", filled=" + totalFilled + ", unfilled=" + totalUnfilled + ", avgFill=" + avgFillPrice + ", text=" + text + "}";
  }
}
