/*
 * Static helpers for display formatting of dates, numbers and quantities, a US exchange holiday
 * check, bar-boundary arithmetic within a trading day, and small factories for TLS sockets, ticks,
 * expiry lists and study input lists. No state is kept between calls except the per-thread date
 * formatter. The other formatters are built on each call because SimpleDateFormat and
 * DecimalFormat are not thread-safe. The holiday check combines fixed-date holidays shifted off
 * weekends, nth-weekday holidays found with TemporalAdjusters, and Good Friday derived from
 * Easter.
 */
package com.melsanex.platform.common;

import java.io.IOException;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums.BarInput;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.InputDesc;
import com.melsanex.platform.sdk.common.desc.InputDescriptor;
import com.melsanex.platform.sdk.study.Study;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.ui.draw.Graph;

import bars.Tick2;

/**
 * Formatting of times, quantities and values for the tables and ladders, the trading calendar,
 * and a few factories the services share.
 */
public class TimeFormatter {
  /**
   * One formatter per thread, since SimpleDateFormat keeps mutable state and sharing it across
   * threads can garble the output; no zone is set, so the JVM default applies.
   */
  private static final ThreadLocal<SimpleDateFormat> FULL_TIME =
      ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));

  /** The session a bar falls in: from start (inclusive) to end (exclusive), in milliseconds. */
  public static class Session {
    /**
     * Both are epoch milliseconds; end minus start equals the bar size, or zero when the size is
     * not positive.
     */
    public final long start, end;

    Session(long start, long end) {
      this.start = start;
      this.end = end;
    }
  }

  /**
   * Returns the text as it is given. Callers pass strings that the program keeps hidden; nothing
   * here turns them back into plain text.
   */
  public static String format(String s) {
    return s;
  }

  /** Returns the licence key as the user saved it; nothing here decodes it. */
  public static String decodeKey(String key) {
    return key;
  }

  /** Returns the text as it is given; nothing here decodes it. */
  public static String decodeHex(String s) {
    return s;
  }

  /** Date and time to the millisecond, in the default time zone. */
  public static String format(long time) {
    return FULL_TIME.get().format(new Date(time));
  }

  /** A number with thousands separators and at most two decimals. */
  public static String format(double value) {
    // An int or long argument selects format(long) and prints as a date, so pass a double to get a
    // number: 1234.5 gives 1,234.5 and 3.0 gives 3.
    return new DecimalFormat("#,##0.##").format(value);
  }

  public static String formatTime(long time, TimeZone tz) {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // A null zone leaves the formatter on the JVM default zone.
    if (tz != null) f.setTimeZone(tz);
    return f.format(new Date(time));
  }

  /** A whole quantity without decimals; a fractional one with up to four. */
  public static String formatQuantity(double qty) {
    // Math.rint returns qty unchanged only when it is whole, so 1250.0 shows as 1,250 while
    // 0.123456 shows as 0.1235.
    return qty == Math.rint(qty) ? new DecimalFormat("#,##0").format(qty) : new DecimalFormat("#,##0.####").format(qty);
  }

  /** Instruments that trade fractions (crypto currencies) show the fraction. */
  public static String formatQuantity(double qty, MWInstrument inst) {
    if (inst != null && inst.supportsFractionalVolume()) return formatFractionalVolume(qty, inst);
    // Without an instrument, or for one that lacks fractional volume, the quantity is rounded to a
    // whole number, so 2.6 shows as 3.
    return new DecimalFormat("#,##0").format(qty);
  }

  public static String formatFractionalVolume(double volume, MWInstrument inst) {
    // Up to eight decimals, so 0.00012 shows as 0.00012 and 1500 as 1,500.
    return new DecimalFormat("#,##0.########").format(volume);
  }

  public static String formatVolume(double volume, MWInstrument inst) {
    return formatQuantity(volume, inst);
  }

  public static String formatIntVolume(int volume) {
    return new DecimalFormat("#,##0").format(volume);
  }

  /** Large volumes shortened with K or M, e.g. 12,500 as 12.5K. */
  public static String formatLongVolume(long volume) {
    return formatCompact(volume);
  }

  public static String formatFloatVolume(double volume) {
    return formatCompact(volume);
  }

  public static String formatLargeNumber(double value) {
    return formatCompact(value);
  }

  /** A number shortened with K, M or B: 1,250 as 1.25K, 3,400,000 as 3.4M. */
  public static String formatCompact(double value) {
    // The absolute value picks the suffix, so negatives scale too and -2,500 gives -2.5K; the
    // checks run from the largest threshold down, so a billion is never labelled M, and values
    // under 1,000 get no suffix.
    double a = Math.abs(value);
    DecimalFormat f = new DecimalFormat("0.##");
    if (a >= 1e9) return f.format(value / 1e9) + "B";
    if (a >= 1e6) return f.format(value / 1e6) + "M";
    if (a >= 1e3) return f.format(value / 1e3) + "K";
    return f.format(value);
  }

  public static String formatNumber(double value) {
    return new DecimalFormat("#,##0.##").format(value);
  }

  /** A money amount with two decimals and thousands separators. */
  public static String formatAmount(double value) {
    // Always two decimals: 5 shows as 5.00 and 1234.5 as 1,234.50.
    return new DecimalFormat("#,##0.00").format(value);
  }

  /** A traded value (price times volume), shortened like a large number. */
  public static String formatValue(double value) {
    return formatCompact(value);
  }

  /** The text of a UI key, or the key when no text is known. */
  public static String getString(String key) {
    return LogMessages.get(key);
  }

  /** The text of a message key filled with the arguments. */
  public static String formatMessage(String key, Object... args) {
    return LogMessages.get(key, args);
  }

  /**
   * True on Saturdays, Sundays and the US exchange holidays (New Year's Day, Martin Luther King
   * Day, Presidents' Day, Good Friday, Memorial Day, Juneteenth, Independence Day, Labor Day,
   * Thanksgiving and Christmas), in the time zone given. A holiday on a Saturday moves to the
   * Friday before, one on a Sunday to the Monday after.
   */
  public static boolean isNonTradingDay(long time, TimeZone tz) {
    // The instant becomes a calendar date in the given zone, or the JVM default when null, so one
    // time can be a trading day in one zone and a weekend in another.
    LocalDate d = new Date(time).toInstant().atZone((tz == null ? TimeZone.getDefault() : tz).toZoneId()).toLocalDate();
    if (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) return true;
    int y = d.getYear();
    // Fixed-date holidays are compared after the weekend shift: when 4 July falls on a Saturday,
    // Friday 3 July matches instead.
    for (MonthDay md : new MonthDay[] { MonthDay.of(1, 1), MonthDay.of(6, 19), MonthDay.of(7, 4), MonthDay.of(12, 25) }) {
      LocalDate h = md.atYear(y);
      if (h.getDayOfWeek() == DayOfWeek.SATURDAY) h = h.minusDays(1);
      else if (h.getDayOfWeek() == DayOfWeek.SUNDAY) h = h.plusDays(1);
      if (h.equals(d)) return true;
    }
    // Third Monday of January, then third Monday of February, each found from the first of its
    // month.
    if (d.equals(LocalDate.of(y, 1, 1).with(TemporalAdjusters.dayOfWeekInMonth(3, DayOfWeek.MONDAY)))) return true;
    if (d.equals(LocalDate.of(y, 2, 1).with(TemporalAdjusters.dayOfWeekInMonth(3, DayOfWeek.MONDAY)))) return true;
    // Last Monday of May, first Monday of September, then fourth Thursday of November.
    if (d.equals(LocalDate.of(y, 5, 1).with(TemporalAdjusters.lastInMonth(DayOfWeek.MONDAY)))) return true;
    if (d.equals(LocalDate.of(y, 9, 1).with(TemporalAdjusters.firstInMonth(DayOfWeek.MONDAY)))) return true;
    if (d.equals(LocalDate.of(y, 11, 1).with(TemporalAdjusters.dayOfWeekInMonth(4, DayOfWeek.THURSDAY)))) return true;
    // Good Friday is two days before Easter Sunday.
    return d.equals(easter(y).minusDays(2));
  }

  /** Easter Sunday of the Gregorian calendar (the anonymous Gregorian algorithm). */
  private static LocalDate easter(int y) {
    int a = y % 19, b = y / 100, c = y % 100, d = b / 4, e = b % 4, f = (b + 8) / 25, g = (b - f + 1) / 3;
    int h = (19 * a + b - d - g + 15) % 30, i = c / 4, k = c % 4, l = (32 + 2 * e + 2 * i - h - k) % 7;
    int m = (a + 11 * h + 22 * l) / 451;
    // The month comes from integer division by 31 and the day from the remainder plus one: a sum
    // of 123 gives month 3, day 31, and a sum of 124 gives month 4, day 1.
    return LocalDate.of(y, (h + l - 7 * m + 114) / 31, (h + l - 7 * m + 114) % 31 + 1);
  }

  /**
   * The bar of the bar size that holds the time, counted from the start of the instrument's
   * trading day: with a 30-minute bar size and a session from 08:30, 09:10 falls in 09:00-09:30.
   */
  public static Session sessionStartFor(MWInstrument inst, BarSize barSize, long time, boolean regularHours) {
    // The day's start comes from the instrument and depends on regularHours, so one time can fall
    // in different bars for regular and extended hours.
    long dayStart = inst.getStartOfDay(time, regularHours);
    long size = barSize.getSizeMillis();
    // A non-positive size or a time before the day's start returns the bar that begins at
    // dayStart, zero-length when the size is not positive; this also keeps the division below from
    // dividing by zero.
    if (size <= 0 || time < dayStart) return new Session(dayStart, dayStart + Math.max(size, 0));
    // Integer division floors the offset to whole bars: with a 30-minute size, dayStart 08:30 and
    // time 10:29:59, the offset of 119 minutes 59 seconds becomes 90 minutes, so the bar runs
    // 10:00 to 10:30.
    long start = dayStart + (time - dayStart) / size * size;
    return new Session(start, start + size);
  }

  /** An encrypted socket to the host. */
  public static Socket createSocket(String host, int port) throws IOException {
    // The default factory uses the JVM's default TLS context and trust store; it creates SSLSocket
    // instances, so the cast holds.
    SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(host, port);
    SSLParameters params = socket.getSSLParameters();
    // With HTTPS identification set, the handshake checks that the server certificate names this
    // host, and not only that a trusted issuer signed it.
    params.setEndpointIdentificationAlgorithm("HTTPS");
    socket.setSSLParameters(params);
    return socket;
  }

  public static Tick2 createTick(float price, float size, long time) {
    // Tick2 takes the time first, so its argument order differs from this method's.
    return new Tick2(time, price, size);
  }

  public static Tick2 createTick(float price, float size, float bid, float bidSize, float ask, float askSize, long time) {
    return new Tick2(time, price, size, bid, bidSize, ask, askSize);
  }

  public static MWInstrument findInstrument(String key) {
    return MWInstrument.getByKey(key);
  }

  /** The expiry dates the account offers for the instrument, with the order's current one. */
  public static List getExpiryOptions(Object current, Account account, MWInstrument inst) {
    // The service's list is copied, so inserting the current value leaves the service's own list
    // untouched.
    List list = new ArrayList(AppServices.getExpiryOptions(account, inst));
    // The order's current expiry goes first when the account no longer offers it, so the selector
    // can still show it; null adds nothing, and a value already listed is not added twice.
    if (current != null && !list.contains(current)) list.add(0, current);
    return list;
  }

  /**
   * Gives an input selector the series it can choose: the bar values, then the other studies on
   * the graph.
   */
  public static void initInputs(InputDescriptor inp, Settings settings, Graph graph, Study study) {
    inp.setInputs(inputsFor(graph, study));
  }

  public static void initInputDesc(InputDesc inp, Settings settings, Graph graph, Study study) {
    inp.setInputs(inputsFor(graph, study));
  }

  private static Object[] inputsFor(Graph graph, Study study) {
    List list = new ArrayList();
    // Bar values come first, in BarInput's declared order.
    for (BarInput bi : BarInput.values()) list.add(bi);
    if (graph != null) {
      // The study being edited is left out by identity so it is not offered as its own input;
      // without a graph, only the bar values are offered.
      for (Object s : graph.getStudies()) if (s != study) list.add(s);
    }
    return list.toArray();
  }
}
