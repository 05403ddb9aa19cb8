/*
 * An immutable value, made only through the static getBarSize factories, which choose the interval
 * type: time types get MINUTE unless one is given, and the other types get none. isFixedSize and
 * getSizeMillis rely on that interval type, and the minute and intraday helpers build on
 * getSizeMillis. toKey and fromKey turn a size into comma-separated text and back. equals and
 * hashCode cover the same five fields, so a size read back equals the one stored.
 */
package com.melsanex.platform.sdk.common;

import java.util.Objects;

/**
 * The size of the bars of a chart. Time based sizes (LINEAR, OFA_LINEAR) have an interval in units
 * of their interval type; the others count ticks, volume or price units, and the reversal and
 * point-and-figure types add a reverse interval. Bar sizes are values: equal fields make equal
 * sizes.
 */
public class BarSize {
  private final Enums.BarSizeType type;
  /**
   * Null for sizes that are not time based. isFixedSize and getSizeMillis depend on this field
   * being set.
   */
  private final Enums.IntervalType intervalType;
  private final int interval;
  private final int reverseInterval;
  private final boolean intervalPoints;

  private BarSize(Enums.BarSizeType type, Enums.IntervalType intervalType, int interval, int reverseInterval, boolean intervalPoints) {
    this.type = type;
    this.intervalType = intervalType;
    this.interval = interval;
    this.reverseInterval = reverseInterval;
    this.intervalPoints = intervalPoints;
  }

  /** Time bars of the given number of minutes. */
  public static BarSize getBarSize(int minutes) {
    return getBarSize(Enums.BarSizeType.LINEAR, Enums.IntervalType.MINUTE, minutes);
  }

  /** Bars of the type with the interval; for time types the interval is in minutes. */
  public static BarSize getBarSize(Enums.BarSizeType type, int interval) {
    return getBarSize(type, interval, 0, false);
  }

  public static BarSize getBarSize(Enums.BarSizeType type, int interval, int reverseInterval) {
    return getBarSize(type, interval, reverseInterval, false);
  }

  /**
   * @param intervalPoints true when the interval is in points of price rather than in ticks
   */
  public static BarSize getBarSize(Enums.BarSizeType type, int interval, int reverseInterval, boolean intervalPoints) {
    // Only LINEAR and OFA_LINEAR get an interval type. Every other type keeps null, so it never
    // counts as fixed size.
    return new BarSize(type, isTimeType(type) ? Enums.IntervalType.MINUTE : null, interval, reverseInterval, intervalPoints);
  }

  /** Time bars of the interval in units of the interval type, for example 2 weeks. */
  public static BarSize getBarSize(Enums.BarSizeType type, Enums.IntervalType intervalType, int interval) {
    // This factory stores the interval type as given and sets no reverse interval. For a type that
    // is not time based, isFixedSize stays false even though the interval type is stored.
    return new BarSize(type, intervalType, interval, 0, false);
  }

  private static boolean isTimeType(Enums.BarSizeType type) {
    return type == Enums.BarSizeType.LINEAR || type == Enums.BarSizeType.OFA_LINEAR;
  }

  public Enums.BarSizeType getType() { return type; }
  public Enums.IntervalType getIntervalType() { return intervalType; }
  public int getInterval() { return interval; }
  public int getReverseInterval() { return reverseInterval; }
  public boolean isIntervalPoints() { return intervalPoints; }

  /** True for time based sizes, whose bars all span the same time. */
  public boolean isFixedSize() {
    // Both checks are needed, because a time type stored with a null interval type is not fixed.
    return isTimeType(type) && intervalType != null;
  }

  /** The time a bar spans in milliseconds; 0 when the size is not time based. */
  public long getSizeMillis() {
    if (!isFixedSize()) return 0;
    return interval * intervalType.getMillis();
  }

  /** The time a bar spans in whole minutes; 0 when the size is not time based. */
  public int getIntervalMinutes() {
    // The division truncates, so any span under a minute gives 0.
    return (int)(getSizeMillis() / 60000L);
  }

  /** True unless the bars are time based and span a day or more. */
  public boolean isIntraday() {
    // Sizes that are not time based count as intraday. A time size of exactly one day does not.
    return !isFixedSize() || getSizeMillis() < Enums.IntervalType.DAY.getMillis();
  }

  public boolean isLinear() { return type == Enums.BarSizeType.LINEAR; }
  public boolean isTick() { return type == Enums.BarSizeType.TICK; }
  public boolean isConstantVolume() { return type == Enums.BarSizeType.CONSTANT_VOLUME; }
  public boolean isRange() { return type == Enums.BarSizeType.RANGE; }
  public boolean isRenko() { return type == Enums.BarSizeType.RENKO; }
  public boolean isHybridRenko() { return type == Enums.BarSizeType.HYBRID_RENKO; }
  public boolean isPointAndFigure() { return type == Enums.BarSizeType.POINT_AND_FIGURE; }
  public boolean isReversal() { return type == Enums.BarSizeType.REVERSAL; }
  public boolean isOFAProbe() { return type == Enums.BarSizeType.OFA; }
  public boolean isOFALinear() { return type == Enums.BarSizeType.OFA_LINEAR; }

  /** The stored form: type,intervalType,interval,reverseInterval,intervalPoints. */
  public String toKey() {
    // A null interval type is written as an empty field, so the text always has five fields. For
    // example, 5-minute LINEAR becomes LINEAR,MINUTE,5,0,false.
    return type + "," + (intervalType == null ? "" : intervalType.name()) + "," + interval + "," + reverseInterval + "," + intervalPoints;
  }

  /** Reverses toKey; null for a blank text. */
  public static BarSize fromKey(String key) {
    if (Util.isBlank(key)) return null;
    // The limit of -1 keeps empty fields at the end as well, so the indexes below stay in place.
    String[] p = key.split(",", -1);
    // valueOf throws for an unknown type name. The other fields go through the Util parsers.
    return new BarSize(Enums.BarSizeType.valueOf(p[0]), Util.parseEnum(Enums.IntervalType.class, p[1]), Util.parseInt(p[2]), Util.parseInt(p[3]),
        Boolean.parseBoolean(p[4]));
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof BarSize)) return false;
    BarSize b = (BarSize)o;
    // Comparing enums with == is enough, since each constant is a single instance.
    return type == b.type && intervalType == b.intervalType && interval == b.interval && reverseInterval == b.reverseInterval
        && intervalPoints == b.intervalPoints;
  }

  @Override
  public int hashCode() {
    // Hashes the same five fields that equals compares, so equal sizes hash alike.
    return Objects.hash(type, intervalType, interval, reverseInterval, intervalPoints);
  }

  /** For example "5 MINUTE", "1 DAY", "RENKO 4" or "REVERSAL 3/2". */
  @Override
  public String toString() {
    // A time size shows its interval and unit, with the type in front unless it is LINEAR: a
    // 5-minute OFA_LINEAR reads OFA_LINEAR 5 MINUTE.
    if (isFixedSize()) {
      String s = interval + " " + intervalType;
      return isLinear() ? s : type + " " + s;
    }
    String s = type + " " + interval;
    // A zero reverse interval is left out, so no slash appears.
    return reverseInterval != 0 ? s + "/" + reverseInterval : s;
  }
}
