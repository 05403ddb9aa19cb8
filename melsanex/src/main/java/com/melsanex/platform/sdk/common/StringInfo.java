/*
 * Wraps a text with an enabled flag. Subclasses that pack several fields into that text reuse the
 * same parsing through the decode hook.
 */
package com.melsanex.platform.sdk.common;

/**
 * A text setting with its enabled flag. Subclasses keep their fields in the text and rebuild
 * themselves from it in decode, so parse returns a value of the same class as the default.
 */
public class StringInfo extends BaseInfo {
  private final String value;

  public StringInfo(String value, boolean enabled) {
    // The stored text holds two fields: the value and the enabled flag.
    super(Util.encode(value, enabled), enabled);
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  /** Builds a value of this class from a stored text and enabled flag. */
  protected StringInfo decode(String text, boolean enabled) {
    return new StringInfo(text, enabled);
  }

  /** Reverses toJson: a missing text keeps def; with a default, the result is of the default's class. */
  public static StringInfo parse(Object json, StringInfo def) {
    String[] f = fields(json, 1);
    if (f == null) return def;
    // A missing text field reads as an empty string, so a value built here holds "" rather than
    // null.
    String text = f[0] == null ? "" : f[0];
    // Calling decode on the default dispatches to its class, so a TextStyle default yields a
    // TextStyle.
    return def == null ? new StringInfo(text, enabled(f, 1)) : def.decode(text, enabled(f, 1));
  }
}
