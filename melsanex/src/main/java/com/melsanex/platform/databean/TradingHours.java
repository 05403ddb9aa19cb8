/*
 * Holds a fixed table of sessions, built once in the static block, and maps any time to the
 * trading day it belongs to. From that day it works out the session's start and end in
 * milliseconds. Both getters first find the day with tradingDay and then build the bound from it,
 * so a start and an end for the same time always refer to the same session. A flag picks the
 * regular or the extended times.
 */
package com.melsanex.platform.databean;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The trading session of a group of contracts, in the exchange's time zone: the regular session
 * and the extended (electronic) session, which may start on the evening before the trading day.
 * A trading day is named by the date its session ends on. Sessions are looked up by group key.
 */
public class TradingHours
{
  public static final String CME_AGRICULTURE = "CME_AGRICULTURE", CME_WHEAT = "CME_WHEAT", CME_FARM = "CME_FARM";
  public static final String CME_CRYPTO = "CME_CRYPTO", CME_CURRENCY = "CME_CURRENCY", CME_ENERGY = "CME_ENERGY";
  public static final String CME_EQUITY = "CME_EQUITY", CME_INTEREST = "CME_INTEREST", CME_METALS = "CME_METALS";
  public static final String BRENT_CRUDE = "BRENT_CRUDE", EUREX = "EUREX";
  public static final String ICE_COCOA = "ICE_COCOA", ICE_COFFEE = "ICE_COFFEE", ICE_COTTON = "ICE_COTTON";
  public static final String ICE_CURRENCY = "ICE_CURRENCY", ICE_FCOJ_A = "ICE_FCOJ_A", ICE_RUSSELL = "ICE_RUSSELL";
  public static final String ICE_SUGAR = "ICE_SUGAR";

  /**
   * Filled only by the static block; the concurrent map lets any thread look up a session.
   */
  private static final Map<String, TradingHours> all = new ConcurrentHashMap<>();

  static {
    ZoneId chicago = ZoneId.of("America/Chicago"), newYork = ZoneId.of("America/New_York");
    ZoneId london = ZoneId.of("Europe/London"), berlin = ZoneId.of("Europe/Berlin");
    // The arguments are the regular start and end, then the extended start and end, as HH:mm in
    // the zone; a malformed time makes LocalTime.parse throw, which fails the class load.
    register(CME_AGRICULTURE, chicago, "08:30", "13:20", "19:00", "13:20");
    register(CME_WHEAT, chicago, "08:30", "13:20", "19:00", "13:20");
    register(CME_FARM, chicago, "08:30", "13:05", "08:30", "13:05");
    // Here the start is after the end (17:00 to 16:00), so each session opens on the evening
    // before its trading day.
    register(CME_CRYPTO, chicago, "17:00", "16:00", "17:00", "16:00");
    register(CME_CURRENCY, chicago, "07:20", "14:00", "17:00", "16:00");
    register(CME_ENERGY, chicago, "08:00", "13:30", "17:00", "16:00");
    register(CME_EQUITY, chicago, "08:30", "15:00", "17:00", "16:00");
    register(CME_INTEREST, chicago, "07:20", "14:00", "17:00", "16:00");
    register(CME_METALS, chicago, "07:20", "12:30", "17:00", "16:00");
    register(BRENT_CRUDE, london, "01:00", "23:00", "01:00", "23:00");
    register(EUREX, berlin, "08:00", "22:00", "01:10", "22:00");
    register(ICE_COCOA, newYork, "04:45", "13:30", "04:45", "13:30");
    register(ICE_COFFEE, newYork, "04:15", "13:30", "04:15", "13:30");
    register(ICE_COTTON, newYork, "21:00", "14:20", "21:00", "14:20");
    register(ICE_CURRENCY, newYork, "20:00", "17:00", "20:00", "17:00");
    register(ICE_FCOJ_A, newYork, "08:00", "14:00", "08:00", "14:00");
    register(ICE_RUSSELL, newYork, "20:00", "17:00", "20:00", "17:00");
    register(ICE_SUGAR, newYork, "03:30", "13:00", "03:30", "13:00");
  }

  private final String key;
  private final ZoneId zone;
  private final LocalTime regStart, regEnd, extStart, extEnd;

  private TradingHours(String key, ZoneId zone, LocalTime regStart, LocalTime regEnd, LocalTime extStart, LocalTime extEnd)
  {
    this.key = key;
    this.zone = zone;
    this.regStart = regStart;
    this.regEnd = regEnd;
    this.extStart = extStart;
    this.extEnd = extEnd;
  }

  private static void register(String key, ZoneId zone, String regStart, String regEnd, String extStart, String extEnd)
  {
    all.put(key, new TradingHours(key, zone, LocalTime.parse(regStart), LocalTime.parse(regEnd), LocalTime.parse(extStart), LocalTime.parse(extEnd)));
  }

  /** The session of the group, or null for an unknown key. */
  public static TradingHours get(String key)
  {
    // A null key gives null without reaching the map, which throws on null keys.
    return key == null ? null : all.get(key);
  }

  public String getKey() { return key; }

  /**
   * The trading day the time belongs to: the day whose session end comes next. The end itself
   * still belongs to the day it ends, so the end of the next day is one day after it.
   */
  private LocalDate tradingDay(long time, boolean regularHours)
  {
    ZonedDateTime t = Instant.ofEpochMilli(time).atZone(zone);
    LocalTime end = regularHours ? regEnd : extEnd;
    // Example with an end of 16:00: 17:30 on Monday belongs to Tuesday, while 16:00 sharp and
    // 09:00 stay on Monday.
    return t.toLocalTime().isAfter(end) ? t.toLocalDate().plusDays(1) : t.toLocalDate();
  }

  private long start(LocalDate day, boolean regularHours)
  {
    LocalTime s = regularHours ? regStart : extStart, e = regularHours ? regEnd : extEnd;
    // A session that starts after it ends begins on the evening before the trading day.
    LocalDate d = s.isAfter(e) ? day.minusDays(1) : day;
    // Example: for 17:00 to 16:00 and trading day Tuesday, this gives Monday 17:00 in the zone.
    return d.atTime(s).atZone(zone).toInstant().toEpochMilli();
  }

  private long end(LocalDate day, boolean regularHours)
  {
    // The end is always on the trading day itself.
    return day.atTime(regularHours ? regEnd : extEnd).atZone(zone).toInstant().toEpochMilli();
  }

  public long getStartOfDay(long time, boolean regularHours)
  {
    return start(tradingDay(time, regularHours), regularHours);
  }

  public long getEndOfDay(long time, boolean regularHours)
  {
    return end(tradingDay(time, regularHours), regularHours);
  }

  /** True when the time falls inside the session of its trading day. */
  public boolean isInside(long time, boolean regularHours)
  {
    // The end is excluded. Example with 17:00 to 16:00: Monday 17:30 is inside Tuesday's session.
    // Monday 16:30 is not, because its day is also Tuesday and it comes before Monday 17:00. With
    // 08:30 to 13:05, 07:00 stays on its own day but falls before the start, so it is outside.
    return time >= getStartOfDay(time, regularHours) && time < getEndOfDay(time, regularHours);
  }
}
