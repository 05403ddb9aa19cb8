/*
 * Stores an exit's pips and lots as a BaseInfo whose key encodes both with the enabled flag. parse
 * reads them back in the same order.
 */
package com.melsanex.platform.sdk.common;

/**
 * An exit of a position: a distance in pips from the entry and the number of lots closed there.
 */
public class ExitPoint extends BaseInfo {
  private final int pips;
  private final int lots;

  public ExitPoint(int pips, int lots, boolean enabled) {
    super(Util.encode(pips, lots, enabled), enabled);
    this.pips = pips;
    this.lots = lots;
  }

  public int getPips() { return pips; }
  public int getLots() { return lots; }

  /** Reverses toJson: a missing text keeps def. */
  public static ExitPoint parse(Object json, ExitPoint def) {
    String[] f = fields(json, 2);
    if (f == null) return def;
    // The fields come back as pips and then lots, so this order must match the encode call in the
    // constructor.
    return new ExitPoint(Util.parseInt(f[0]), Util.parseInt(f[1]), enabled(f, 2));
  }
}
