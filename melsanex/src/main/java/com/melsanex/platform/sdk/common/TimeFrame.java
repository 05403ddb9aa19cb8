/*
 * Stores a daily start and end time in milliseconds since midnight, with an enabled flag, encoded
 * as three fields for BaseInfo.
 */
package com.melsanex.platform.sdk.common;

/**
 * A span of the day, from a start to an end time in milliseconds since midnight. An end before
 * the start spans midnight.
 */
public class TimeFrame extends BaseInfo {
  /**
   * For example, 22:00 is 79200000, so a frame from 79200000 to 7200000 runs from 22:00 to 02:00.
   */
  private final int startTime;
  private final int endTime;

  public TimeFrame(int startTime, int endTime, boolean enabled) {
    super(Util.encode(startTime, endTime, enabled), enabled);
    this.startTime = startTime;
    this.endTime = endTime;
  }

  public int getStartTime() { return startTime; }
  public int getEndTime() { return endTime; }

  /** Reverses toJson: a missing text keeps def. */
  public static TimeFrame parse(Object json, TimeFrame def) {
    String[] f = fields(json, 2);
    if (f == null) return def;
    // Times are read through a double and truncated; a blank field reads as 0, which is midnight.
    return new TimeFrame(Util.parseInt(f[0]), Util.parseInt(f[1]), enabled(f, 2));
  }
}
