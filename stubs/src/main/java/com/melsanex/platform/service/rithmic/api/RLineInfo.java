// Stand-in for the Rithmic API's RLineInfo: the state of an order; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * The whole state of one order. status is P (pending), O (open), C (complete) or R (rejected);
 * completionReason tells a complete order apart: F (filled) or C (cancelled). orderType,
 * buySellType and orderDuration take the values of ROrder's type, action and duration. Prices are
 * in exchange units.
 */
public class RLineInfo {
  public String accountId;
  public String orderNum;
  public String originalOrderNum;
  public String tag;
  public String exchOrdId;
  public String symbol;
  public String exchange;
  public String status;
  public String completionReason;
  public int quantityToFill;
  public int filled;
  public int unfilled;
  public int maxShowQty;
  public int trailByTicks;
  public String orderType;
  public String buySellType;
  public String orderDuration;
  public String tradeRoute;
  public double priceToFill;
  public double triggerPrice;
  public double avgFillPrice;
  public int seconds;
  public int usecs;

  @Override
  public String toString() {
    return "RLineInfo{" + accountId + " " + orderNum + " tag=" + tag + " " + symbol + "." + exchange + " " + buySellType + " " +
        quantityToFill + " " + orderType + " limit=" + priceToFill + " trigger=" + triggerPrice + " status=" + status +
        "/" + completionReason + " filled=" + filled + "@" + avgFillPrice + "}";
  }
}
