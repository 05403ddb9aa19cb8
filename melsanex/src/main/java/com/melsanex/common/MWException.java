/*
 * Unchecked exception holding a plain message or an error enum with its message parameters, plus
 * an optional HTTP status; for ErrorCode and CommonErrors enums the message text comes from the
 * enum's get method.
 */
package com.melsanex.common;

import com.melsanex.platform.common.ErrorCode;

/**
 * The platform's exception: an error code with the parameters of its message, or a plain message.
 * It is unchecked, so work handed to other threads may throw it too.
 */
@SuppressWarnings("serial")
public class MWException extends RuntimeException {
  private final Enum<?> error;
  private final Object[] parameters;
  /**
   * Zero unless the status-code constructor set it; not final because that constructor assigns it
   * after delegating.
   */
  private int statusCode;

  public MWException(String message) {
    super(message);
    this.error = null;
    this.parameters = null;
  }

  public MWException(Enum<?> error, Object... parameters) {
    this((Throwable)null, error, parameters);
  }

  public MWException(Throwable cause, Enum<?> error, Object... parameters) {
    super(text(error, parameters), cause);
    this.error = error;
    this.parameters = parameters;
  }

  /** An error that came with an HTTP status code. */
  public MWException(int statusCode, Enum<?> error, Object... parameters) {
    this((Throwable)null, error, parameters);
    this.statusCode = statusCode;
  }

  /**
   * Other enums give their name, and a null error gives a null message.
   */
  private static String text(Enum<?> error, Object[] parameters) {
    if (error instanceof ErrorCode) return ((ErrorCode)error).get(parameters);
    if (error instanceof CommonErrors) return ((CommonErrors)error).get(parameters);
    return error == null ? null : error.name();
  }

  /**
   * Identity comparison works because enum constants are singletons; false whenever the exception
   * was built from a plain message.
   */
  public boolean isError(Enum<?> code) { return error != null && error == code; }

  public Object[] getParameters() { return parameters; }

  public int getStatusCode() { return statusCode; }
}
