/*
 * Subclasses pass a ready-built key and the enabled flag to the constructor. toJson returns that
 * key unless the value equals the default. The static fields and enabled helpers let each
 * subclass's parse rebuild an instance from the stored text.
 */
package com.melsanex.platform.sdk.common;

/**
 * Base of the setting values that carry an enabled flag. Two infos are equal when they are of the
 * same class and have the same key, the text that the subclass builds from all of its fields.
 * For the infos of the SDK the key is also the text stored in JSON: their fields encoded by
 * Util.encode with the enabled flag last.
 */
public abstract class BaseInfo {
  private final String key;
  private final boolean enabled;

  protected BaseInfo(String key, boolean enabled) {
    // A null key becomes empty, so equals and hashCode never meet null.
    this.key = key == null ? "" : key;
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * The JSON form of this value, or null when it equals the default so that nothing needs to be
   * stored.
   */
  public Object toJson(BaseInfo def) {
    return equals(def) ? null : key;
  }

  /**
   * The fields of a stored text, padded to count fields plus the enabled flag, or null for a
   * missing or empty text.
   */
  protected static String[] fields(Object json, int count) {
    // The stored value is read through toString, so values that are not strings are accepted.
    if (json == null || json.toString().isEmpty()) return null;
    // One extra field is requested so that the enabled flag has its own index after the value
    // fields.
    return Util.decode(json.toString(), count + 1);
  }

  /** The enabled flag of fields read by fields(json, count). */
  protected static boolean enabled(String[] fields, int count) {
    // A missing flag counts as enabled, so text stored without the flag reads back as enabled.
    return fields[count] == null || Util.parseBoolean(fields[count]);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (o == null || o.getClass() != getClass()) return false;
    BaseInfo b = (BaseInfo)o;
    // enabled is compared as well as the key, which matters for subclasses whose key does not hold
    // the flag.
    return enabled == b.enabled && key.equals(b.key);
  }

  @Override
  public int hashCode() {
    // Only the key is hashed. Equal infos have equal keys, so the hash stays consistent with
    // equals.
    return key.hashCode();
  }

  @Override
  public String toString() {
    return key;
  }
}
