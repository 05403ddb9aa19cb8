/*
 * Reports the outcome of an order request as an error code and a message. Success requires both to
 * be null.
 */
package com.melsanex.platform.service.srvc;

import com.melsanex.platform.common.ErrorCode;

/**
 * The outcome of an order request: success when no error message was given.
 */
public class OrderResponse
{
  private final ErrorCode errorCode;
  private final String errorMessage;

  /**
   * Both null: a successful response.
   */
  public OrderResponse() { this(null, null); }
  /**
   * A message alone is given the code E_CALL_ACTION.
   */
  public OrderResponse(String errorMessage) { this(ErrorCode.E_CALL_ACTION, errorMessage); }

  public OrderResponse(ErrorCode errorCode, String errorMessage)
  {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  /**
   * Both must be null, so a code without a message is a failure too.
   */
  public boolean isSuccess() { return errorMessage == null && errorCode == null; }
  public ErrorCode getErrorCode() { return errorCode; }
  public String getErrorMessage() { return errorMessage; }
}
