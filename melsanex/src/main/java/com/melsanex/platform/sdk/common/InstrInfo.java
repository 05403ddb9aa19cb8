/*
 * Keys an instrument setting by the instrument's key and, on parse, turns that key back into an
 * instrument through a lookup the caller supplies.
 */
package com.melsanex.platform.sdk.common;

import java.util.function.Function;

/**
 * An instrument setting with its enabled flag. It is stored by the instrument's key; a null
 * instrument stands for the instrument of the chart.
 */
public class InstrInfo extends BaseInfo {
  private final Instrument value;

  public InstrInfo(Instrument value, boolean enabled) {
    super(Util.encode(value == null ? null : value.getKey(), enabled), enabled);
    this.value = value;
  }

  public Instrument getValue() { return value; }

  /** Reverses toJson, finding the instrument by its key: a missing text keeps def. */
  public static InstrInfo parse(Object json, InstrInfo def, Function<String, Instrument> lookup) {
    String[] f = fields(json, 1);
    if (f == null) return def;
    // A blank key gives null, meaning the chart's instrument, without calling the lookup. Whatever
    // the lookup returns, including null, is used as it is.
    return new InstrInfo(Util.isBlank(f[0]) ? null : lookup.apply(f[0]), enabled(f, 1));
  }
}
