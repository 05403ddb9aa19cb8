/*
 * An exception that keeps its ErrorCode and parameters so its message can be rebuilt for any
 * locale. Each constructor passes the default rendering of the code to the superclass, while
 * getMessage renders it again from error and parameters on each call. The source is optional and
 * is set after construction.
 */
package com.melsanex.platform.sdk.common;

import com.melsanex.common.c;

import java.util.Locale;

/**
 * Exception carrying an error code and its message parameters.
 */
@SuppressWarnings("serial")
public class MException extends Exception {
  private Object source;
  private ErrorCode error;
  /**
   * Stays null when a constructor without parameters is used, and getMessage then passes null on
   * to error.get.
   */
  private Object[] parameters;
  
  public MException(ErrorCode error) {
    super(error.get());
    this.error = error;
  }
  
  public MException(ErrorCode error, Object... parameters) {
    super(error.get(parameters));
    this.error = error;
    this.parameters = parameters;
  }
  
  public MException(Exception e, ErrorCode error) {
    super(error.get(), e);
    this.error = error;
  }
  
  public MException(Exception e, ErrorCode error, Object... parameters) {
    super(error.get(parameters), e);
    this.error = error;
    this.parameters = parameters;
  }
  
  public ErrorCode getErrorCode() {
    return error;
  }
  
  public Object getSource() {
    return source;
  }

  public void setSource(Object source) {
    this.source = source;
  }

  public Object[] getParameters() {
    return parameters;
  }

  @Override
  public String getMessage() {
    return getMessage(c.a());
  }
  
  /**
   * Using the stored code and parameters lets the same exception be shown in a different locale
   * from the one in force when it was thrown.
   */
  public String getMessage(Locale locale) {
    if(error != null) {
      return error.get(locale, parameters);
    } else {
      return super.getMessage();
    }
  }
  
  public boolean isError(ErrorCode code) {
    return Util.compare(this.error, code);
  }
}
