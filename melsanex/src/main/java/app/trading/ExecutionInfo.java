/*
 * Holds one fill record as plain mutable fields. The constructor sets the execution id, instrument
 * key, quantity, prices, fill time and a flag, and the remaining fields come from setters. The
 * static from method builds a record from an Order2's fill fields and then sets account id, order
 * id, accepted and commission, leaving exchange unset. toString renders the fields into one line
 * of text for logs.
 */
package app.trading;

import com.melsanex.platform.sdk.common.Util;

/**
 * Fill record turned into TradeHistory by TradeHistoryUpdateAction.
 */
public class ExecutionInfo {
  private String executionId;
  private String orderId;
  private String instrumentKey;
  /**
   * Account id, order id, exchange and commission are set only through setters, and the
   * constructor leaves them unset.
   */
  private String accountId;
  /**
   * Kept as text; from fills it with String.valueOf of the order's filled quantity, so a fill of
   * 100 becomes "100".
   */
  private String quantity;
  private String exchange;
  private float avgPrice;
  private float fillPrice;
  private double commission;
  /**
   * Stored as a raw long and formatted only in toString, through Util.formatMMDDYYYYHHMMSS.
   */
  private long fillTime;
  private boolean partial;
  /**
   * Boxed, so it stays null unless set.
   */
  private Boolean accepted;

  public ExecutionInfo(String executionId, String instrumentKey, boolean buy, String quantity, float avgPrice, float fillPrice, long fillTime)
  {
    this.executionId = executionId;
    this.instrumentKey = instrumentKey;
    this.partial = buy;
    this.quantity = quantity;
    this.avgPrice = avgPrice;
    this.fillPrice = fillPrice;
    this.fillTime = fillTime;
  }

  /**
   * Copies the order's fill state as it stands when called, so later changes to the order do not
   * reach this record.
   */
  public static ExecutionInfo from(Order2 order) {
    // A null order gives null rather than an exception.
    if (order == null) return null;
    // The order's average fill price is passed for both price arguments, so avgPrice and fillPrice
    // are equal on records built here.
    ExecutionInfo info = new ExecutionInfo(order.getExecutionId(), order.getInstrumentKey(), 
      order.isBuy(), String.valueOf(order.getFilledQuantity()), 
      order.getAvgFillPrice(), order.getAvgFillPrice(), 
      order.getFillTime());
    // The account and order ids are set here because the constructor does not take them.
    info.setAccountId(order.getAccountId());
    info.setOrderId(order.getOrderId());
    info.setAccepted(order.getEntryOrder());
    info.setCommission(order.getCommission());
    return info;
  }

  public String getInstrumentKey() {
    return instrumentKey;
  }

  public void setInstrumentKey(String instrumentKey) {
    this.instrumentKey = instrumentKey; }

  public String getExecutionId() {
    return executionId;
  }

  public boolean isPartial() {
    return partial;
  }

  public String getQuantity() {
    return quantity;
  }

  public float getAvgPrice() {
    return avgPrice;
  }

  public float getFillPrice() {
    return fillPrice;
  }

  public long getFillTime() {
    return fillTime;
  }

  public double getCommission() {
    return commission;
  }

  public void setCommission(double commission) {
    this.commission = commission;
  }

  public String getOrderId() {
    return orderId;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public String getAccountId() {
    return accountId;
  }

  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  public String getExchange() {
    return exchange;
  }

  public void setExchange(String exchange) {
    this.exchange = exchange;
  }

  public Boolean getAccepted() {
    return accepted;
  }

  public void setAccepted(Boolean accepted) {
    this.accepted = accepted;
  }

  /**
   * Formatting happens on each call and reads the current field values, including any set after
   * construction.
   */
  public String toString()
  {
    return "ExecutionInfo() %s %s %s instr: $instrKey quantity: %s, avgPrice: %s, fillTime: %s, commission: %s orderId: %s"
        .formatted(instrumentKey, executionId, partial, quantity, avgPrice, fillPrice,
            Util.formatMMDDYYYYHHMMSS(fillTime), commission, orderId);
  }
}
