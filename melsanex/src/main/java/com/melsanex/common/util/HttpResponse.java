/*
 * An immutable value built once from a status code, a reason text and a body, with a test for
 * success.
 */
package com.melsanex.common.util;

/**
 * The answer to an HTTP request: status code, reason and body.
 */
public class HttpResponse {
  private final int statusCode;
  private final String message;
  private final String body;

  /**
   * Values are stored as given, with no checks.
   */
  public HttpResponse(int statusCode, String message, String body) {
    this.statusCode = statusCode;
    this.message = message;
    this.body = body;
  }

  public int getStatusCode() { return statusCode; }

  /** The reason of the status, such as "Not Found". */
  public String getMessage() { return message; }

  public String getBody() { return body; }

  /** A 2xx status. */
  public boolean isSuccessful() { return statusCode >= 200 && statusCode < 300; }
}
