/*
 * Wraps a string key and resolves it through Util.strings at call time, in the default locale or a
 * given one. Equality and hashing come from the key alone.
 */
package com.melsanex.platform.sdk.common;

import java.util.Locale;

/**
 * An error of the SDK, named by the key of its text in the SDK's strings. The text's {0}, {1}, ...
 * are filled with the parameters of the error; a key without a text stands for itself.
 */
public class ErrorCode {
  private final String key;

  public ErrorCode(String key) {
    this.key = key;
  }

  public String get(Object... parameters) {
    return Util.strings.get(key, parameters);
  }

  public String get(Locale locale, Object... parameters) {
    return Util.strings.get(locale, key, parameters);
  }

  @Override
  public boolean equals(Object o) {
    // Two codes with the same key are equal even when they were created separately.
    return o instanceof ErrorCode && key.equals(((ErrorCode)o).key);
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  @Override
  public String toString() {
    return key;
  }
}
