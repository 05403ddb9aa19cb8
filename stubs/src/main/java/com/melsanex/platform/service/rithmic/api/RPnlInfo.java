// Stand-in for the Rithmic API's RPnlInfo: the profit and loss of an account or a position; not the real API.
package com.melsanex.platform.service.rithmic.api;

/**
 * Profit and loss of a position, or of the whole account when symbol is null. Each use flag is 2
 * when its value is given and 0 when it is not.
 */
public class RPnlInfo {
  public String accountId;
  public String symbol;
  public String exchange;
  public long position;
  public double avgOpenFillPrice;
  public double openPnl;
  public double closedPnl;
  public double marginBalance;
  public double accountBalance;
  public double cashOnHand;
  public double availableBuyingPower;
  public double reservedBuyingPower;
  public double usedBuyingPower;
  public int usePosition;
  public int useAvgOpenFillPrice;
  public int useOpenPnl;
  public int useClosedPnl;
  public int useMarginBalance;
  public int useAccountBalance;
  public int useCashOnHand;
  public int useAvailableBuyingPower;
  public int useReservedBuyingPower;
  public int useUsedBuyingPower;

  @Override
  public String toString() {
    return "RPnlInfo{" + accountId + (symbol == null ? "" : " " + symbol + "." + exchange + " position=" + position +
        " avg=" + avgOpenFillPrice) + " open=" + openPnl + " closed=" + closedPnl + " balance=" + accountBalance + "}";
  }
}
