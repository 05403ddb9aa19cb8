/*
 * Pairs a shown name with a stored value. toString returns the name, so list widgets display it,
 * while equality and hashing use both parts.
 */
package com.melsanex.platform.sdk.common;

import java.util.Objects;

/**
 * A name and value pair, such as one choice of a discrete setting: the name is shown and the value
 * is stored.
 */
public class NVP {
  private final String name;
  private final String value;

  public NVP(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    // Objects.equals allows either part to be null, and two pairs are equal only when both the
    // name and the value match.
    return o instanceof NVP && Objects.equals(name, ((NVP)o).name) && Objects.equals(value, ((NVP)o).value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, value);
  }

  /** The name, as shown in a combo box. */
  @Override
  public String toString() {
    return name;
  }
}
