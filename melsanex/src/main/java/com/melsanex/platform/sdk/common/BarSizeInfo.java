/*
 * Wraps a BarSize for settings, keyed by BarSize.toKey so that parse can restore the size through
 * fromKey.
 */
package com.melsanex.platform.sdk.common;

/**
 * A bar size setting with its enabled flag.
 */
public class BarSizeInfo extends BaseInfo {
  private final BarSize value;

  public BarSizeInfo(BarSize value, boolean enabled) {
    // A null size is passed to encode as null instead of calling toKey on it.
    super(Util.encode(value == null ? null : value.toKey(), enabled), enabled);
    this.value = value;
  }

  public BarSize getValue() { return value; }

  /** Reverses toJson: a missing text keeps def. */
  public static BarSizeInfo parse(Object json, BarSizeInfo def) {
    String[] f = fields(json, 1);
    if (f == null) return def;
    return new BarSizeInfo(BarSize.fromKey(f[0]), enabled(f, 1));
  }
}
