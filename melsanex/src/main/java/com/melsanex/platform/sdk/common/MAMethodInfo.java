/*
 * Holds a moving-average method with its enabled flag. The key encodes the two, and parse reads
 * the method back through Util.parseEnum.
 */
package com.melsanex.platform.sdk.common;

/**
 * A moving-average method setting with its enabled flag.
 */
public class MAMethodInfo extends BaseInfo {
  private final Enums.MAMethod value;

  public MAMethodInfo(Enums.MAMethod value, boolean enabled) {
    super(Util.encode(value, enabled), enabled);
    this.value = value;
  }

  public Enums.MAMethod getValue() { return value; }

  /** Reverses toJson: a missing text keeps def. */
  public static MAMethodInfo parse(Object json, MAMethodInfo def) {
    String[] f = fields(json, 1);
    if (f == null) return def;
    // Only the first field is the method. The second is the enabled flag.
    return new MAMethodInfo(Util.parseEnum(Enums.MAMethod.class, f[0]), enabled(f, 1));
  }
}
