/*
 * Holds the input a study reads as an Object whose encoded text is the key. parse gives back only
 * that text, not the original object.
 */
package com.melsanex.platform.sdk.common;

/**
 * The input a study reads (for example the close or another study's path), with its enabled
 * flag. It is stored by the input's text, which InputDesc matches back to one of its inputs.
 */
public class InputInfo extends BaseInfo {
  private final Object value;

  public InputInfo(Object value, boolean enabled) {
    super(Util.encode(value, enabled), enabled);
    this.value = value;
  }

  public Object getValue() { return value; }

  /** Reverses toJson, with the input as its stored text: a missing text keeps def. */
  public static InputInfo parse(Object json, InputInfo def) {
    String[] f = fields(json, 1);
    if (f == null) return def;
    // A blank text becomes null. Any other text stays a String for InputDesc to match.
    return new InputInfo(Util.isBlank(f[0]) ? null : f[0], enabled(f, 1));
  }
}
