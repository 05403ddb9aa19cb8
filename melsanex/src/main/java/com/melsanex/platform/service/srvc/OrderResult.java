/*
 * Reports the outcome of an order placed for a trade, keeping the trade id so the caller can match
 * the result to its trade. Success, as in OrderResponse, means both error fields are null.
 */
package com.melsanex.platform.service.srvc;

import com.melsanex.platform.common.ErrorCode;

/**
 * The outcome of an order placed for a trade, tied back to the trade by its id.
 */
public class OrderResult
{
  private final String tradeId;
  private final ErrorCode errorCode;
  private final String errorMessage;

  /**
   * Success for the given trade: no code and no message.
   */
  public OrderResult(String tradeId) { this(tradeId, null, null); }

  public OrderResult(String tradeId, ErrorCode errorCode, String errorMessage)
  {
    this.tradeId = tradeId;
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  public String getTradeId() { return tradeId; }
  /**
   * tradeId plays no part here; a result can be a success or a failure for any id, null included.
   */
  public boolean isSuccess() { return errorCode == null && errorMessage == null; }
  public ErrorCode getErrorCode() { return errorCode; }
  public String getErrorMessage() { return errorMessage; }
}
