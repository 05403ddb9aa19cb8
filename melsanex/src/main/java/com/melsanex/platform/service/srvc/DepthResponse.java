/*
 * Reports the result of a depth subscription by the presence of an error message.
 */
package com.melsanex.platform.service.srvc;

/**
 * The outcome of a depth subscription: success when no error message was given.
 */
public class DepthResponse
{
  private final String errorMessage;

  public DepthResponse(String errorMessage) { this.errorMessage = errorMessage; }

  /**
   * Only a null message counts as success; an empty message is still a failure.
   */
  public boolean isSuccess() { return errorMessage == null; }
  public String getErrorMessage() { return errorMessage; }
}
