/*
 * Gathers stateless static helpers used across the platform, grouped by section markers: logging
 * setup and build info, OS tests, string, collection and number handling, date arithmetic in a
 * chosen zone, colours, bean reflection, file I/O and the sealing of saved passwords. Most helpers
 * treat null input as empty or zero instead of throwing, and number parsing falls back to 0 on bad
 * text. The only mutable state is the cipher key, built when first needed. The time zones and OS
 * name are read once, when the class loads.
 */
package com.melsanex.common;

import java.awt.Color;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import org.w3c.dom.Element;

/**
 * General helpers shared by the platform: strings, numbers, dates and time zones, formatting,
 * equality, collections, files, logging, OS checks and the protection of saved passwords.
 */
public class CommonUtil {
  /** The platform's logger. */
  public static final Logger logger = Logger.getLogger("com.melsanex");

  /** The zone the platform formats and reads dates in: the machine's zone at start. */
  public static final TimeZone DEFAULT_TZ = TimeZone.getDefault();
  /** CME Globex (Chicago). */
  public static final TimeZone CME = TimeZone.getTimeZone("America/Chicago");
  /** CME energy products (NYMEX), whose expiry rules run on New York time. */
  public static final TimeZone CMEEnergy = TimeZone.getTimeZone("America/New_York");
  /**
   * The same zone as CMEEnergy, under a plain place name.
   */
  public static final TimeZone NewYork = TimeZone.getTimeZone("America/New_York");

  /**
   * Time of day to the millisecond, the form each log line starts with.
   */
  public static final String TIME_FORMAT = "HH:mm:ss.SSS";
  /**
   * Year, month and day as eight digits with no separators.
   */
  public static final String DATE_FORMAT = "yyyyMMdd";

  /**
   * Lower-cased once with the root locale, so the contains tests below don't depend on the user's
   * language.
   */
  private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
  /**
   * Needs at least one dot after the @ and a last part of two or more letters.
   */
  private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
  /**
   * A leading slash makes it an absolute resource path.
   */
  private static final String BUILD_INFO = "/com/melsanex/common/build-info.properties";

  /** Sets up the platform's logging: one console line per record, time first. */
  public static void init() {
    // Stops records from also reaching the root logger's handlers, which would print each line
    // twice.
    logger.setUseParentHandlers(false);
    // Removes any earlier handler, so a second call to init doesn't add a second console line per
    // record.
    for (var h : logger.getHandlers()) logger.removeHandler(h);
    ConsoleHandler handler = new ConsoleHandler();
    handler.setFormatter(new Formatter() {
      @Override
      public String format(LogRecord r) {
        // Each line is the time with milliseconds, the level and the formatted message.
        String s = formatTime(r.getMillis(), TIME_FORMAT) + " " + r.getLevel() + " " + formatMessage(r) + System.lineSeparator();
        // A thrown exception adds only its message, not its stack.
        if (r.getThrown() != null) s += messageOf(r.getThrown()) + System.lineSeparator();
        return s;
      }
    });
    // The handler lets every level through; the logger's own level decides what is logged.
    handler.setLevel(Level.ALL);
    logger.addHandler(handler);
  }

  // ---- Build ------------------------------------------------------------------------------

  /**
   * The build's record of itself: the properties the build writes beside this class, else the
   * manifest of the jar this class was loaded from. Empty when run from sources.
   */
  private static Properties buildProperties() {
    Properties p = new Properties();
    try (InputStream in = CommonUtil.class.getResourceAsStream(BUILD_INFO)) {
      if (in != null) p.load(in);
    } catch (IOException e) {
      logger.warning("CommonUtil::buildProperties() " + e.getMessage());
    }
    // The manifest is read only when the properties file is missing or empty.
    if (p.isEmpty()) {
      // getCodeSource may return null, hence the check.
      URL src = CommonUtil.class.getProtectionDomain().getCodeSource() == null ? null : CommonUtil.class.getProtectionDomain().getCodeSource().getLocation();
      // Only a jar location has a manifest to read; a classes folder leaves the properties empty.
      if (src != null && src.getPath().endsWith(".jar")) {
        // Reads the manifest through a jar: URL built from the jar's own location.
        try (InputStream in = new URL("jar:" + src + "!/META-INF/MANIFEST.MF").openStream()) {
          Attributes a = new Manifest(in).getMainAttributes();
          if (a.getValue("Implementation-Version") != null) p.setProperty("version", a.getValue("Implementation-Version"));
          if (a.getValue("Build-Time") != null) p.setProperty("time", a.getValue("Build-Time"));
          if (a.getValue("Build-Type") != null) p.setProperty("type", a.getValue("Build-Type"));
        } catch (IOException e) {
          logger.warning("CommonUtil::buildProperties() " + e.getMessage());
        }
      }
    }
    // Read again on every call; nothing is cached.
    return p;
  }

  /** The version and time of the running build, or "development" when run from sources. */
  public static String getBuildInfo() {
    Properties p = buildProperties();
    // No recorded version means a run from sources or a classes folder.
    if (p.getProperty("version") == null) return "development";
    // Version 2.1 with time T gives "2.1 (T)"; without a time, just "2.1".
    return p.getProperty("version") + (p.getProperty("time") == null ? "" : " (" + p.getProperty("time") + ")");
  }

  /**
   * Whether the running program is a packaged release build, as its build recorded it: a
   * version that is not a snapshot, and no build type other than "release".
   */
  public static boolean isRelease() {
    Properties p = buildProperties();
    String version = p.getProperty("version");
    // A snapshot version, or no version at all, is never a release.
    if (version == null || version.endsWith("-SNAPSHOT")) return false;
    String type = p.getProperty("type");
    // A missing build type counts as a release.
    return type == null || type.equalsIgnoreCase("release");
  }

  // ---- OS -----------------------------------------------------------------------------------

  public static boolean isMac() { return OS.contains("mac"); }

  public static boolean isWindows() { return OS.contains("win"); }

  public static boolean isLinux() { return OS.contains("linux"); }

  /** The Mac shows the menu bar at the top of the screen, not in each window. */
  public static boolean usesSystemMenuBar() { return isMac(); }

  /** Whether the default font is larger than the usual 13 points. */
  public static boolean isLargeFont() {
    try {
      // Any failure to read the font, such as JavaFX not being available, reads as not large.
      return javafx.scene.text.Font.getDefault().getSize() > 13;
    } catch (Throwable t) {
      return false;
    }
  }

  public static File getHomeDirectory() { return new File(System.getProperty("user.home")); }

  // ---- Logging ------------------------------------------------------------------------------

  /** The message of an exception, or its class name when it has none. */
  public static String messageOf(Throwable t) {
    // Null gives an empty text, so callers can concatenate without checking.
    if (t == null) return "";
    // An exception with no message, such as a bare NullPointerException, shows its class name
    // instead.
    return t.getMessage() == null ? t.getClass().getName() : t.getMessage();
  }

  /** Logs the stack of the calling thread. */
  public static void dumpStack() {
    logger.warning(stackOf(Thread.currentThread().getStackTrace()));
  }

  /** Logs the stacks of all threads. */
  public static void dumpState() {
    StringBuilder sb = new StringBuilder("Thread dump:");
    // Every live thread's name, followed by its frames on lines of their own.
    for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
      sb.append(System.lineSeparator()).append(e.getKey().getName()).append(stackOf(e.getValue()));
    logger.warning(sb.toString());
  }

  /** A place to set a breakpoint; logs the caller at FINE level. */
  public static void debugBreak() {
    logger.fine("debugBreak" + stackOf(Thread.currentThread().getStackTrace()));
  }

  private static String stackOf(StackTraceElement[] stack) {
    StringBuilder sb = new StringBuilder();
    // Each frame goes on a new line after "  at ", as in a printed stack trace.
    for (StackTraceElement e : stack) sb.append(System.lineSeparator()).append("  at ").append(e);
    return sb.toString();
  }

  /** Starts a daemon thread with the given name. */
  public static Thread startThread(String name, Runnable r) {
    Thread t = new Thread(r, name);
    // A daemon thread never keeps the program running at exit.
    t.setDaemon(true);
    t.start();
    return t;
  }

  // ---- Strings ------------------------------------------------------------------------------

  public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }

  public static boolean isEmpty(Collection<?> c) { return c == null || c.isEmpty(); }

  public static boolean isEmpty(Map<?, ?> m) { return m == null || m.isEmpty(); }

  public static boolean isEmpty(Object[] a) { return a == null || a.length == 0; }

  public static boolean isBlank(String s) { return s == null || s.isBlank(); }

  public static String nonNull(String s) { return s == null ? "" : s; }

  public static String trim(String s) { return s == null ? null : s.trim(); }

  public static String toUpperCase(String s) { return s == null ? null : s.toUpperCase(); }

  public static boolean isNull(Object o) { return o == null; }

  public static String asString(Object o) { return o == null ? null : o.toString(); }

  /** Text for display: null shows as an empty string. */
  public static String toDisplayString(Object o) { return o == null ? "" : o.toString(); }

  /** Replaces every occurrence of target; a null text stays null. */
  public static String replace(String s, String target, String replacement) {
    // A null or empty target leaves s unchanged, since String.replace would insert at every
    // position for an empty target; a null replacement deletes.
    if (s == null || isEmpty(target)) return s;
    return s.replace(target, replacement == null ? "" : replacement);
  }

  public static String removeChar(String s, char c) { return s == null ? null : s.replace(String.valueOf(c), ""); }

  /** Removes every character of chars from s. */
  public static String removeChars(String s, String chars) {
    if (s == null || chars == null) return s;
    StringBuilder sb = new StringBuilder(s.length());
    // For example removeChars("1,234.5", ",.") gives "12345".
    for (char c : s.toCharArray()) if (chars.indexOf(c) < 0) sb.append(c);
    return sb.toString();
  }

  /** Removes the character c from both ends of s. */
  public static String strip(String s, char c) {
    if (s == null) return null;
    // strip("--a-b--", '-') gives "a-b"; inner characters stay.
    int b = 0, e = s.length();
    while (b < e && s.charAt(b) == c) b++;
    while (e > b && s.charAt(e - 1) == c) e--;
    return s.substring(b, e);
  }

  public static String stripPrefix(String s, String prefix) {
    return s != null && prefix != null && s.startsWith(prefix) ? s.substring(prefix.length()) : s;
  }

  public static String stripSuffix(String s, String suffix) {
    return s != null && suffix != null && s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
  }

  /** Puts c in front of s unless s already starts with it. */
  public static String prefixWith(String s, char c) {
    if (s == null) return null;
    // prefixWith("x", '#') gives "#x", "#x" stays as it is, and an empty text becomes "#".
    return !s.isEmpty() && s.charAt(0) == c ? s : c + s;
  }

  /** A symbol reduced to its letters and digits, upper case. */
  public static String clean(String s) {
    if (s == null) return null;
    StringBuilder sb = new StringBuilder(s.length());
    // For example "es-z4" becomes "ESZ4".
    for (char c : s.toCharArray()) if (Character.isLetterOrDigit(c)) sb.append(Character.toUpperCase(c));
    return sb.toString();
  }

  /** A name trimmed, upper case, with inner runs of white space as one space. */
  public static String normalize(String s) {
    if (s == null) return null;
    // For example "  new   york " becomes "NEW YORK".
    return s.trim().replaceAll("\\s+", " ").toUpperCase();
  }

  /** Decodes a URL-encoded (form) text. */
  public static String decode(String s) {
    // A '+' decodes to a space, as in form encoding.
    return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
  }

  public static boolean startsWith(String s, String prefix) { return s != null && prefix != null && s.startsWith(prefix); }

  public static int indexOf(String s, String sub) { return s == null || sub == null ? -1 : s.indexOf(sub); }

  public static int indexOfIgnoreCase(String s, String sub) {
    return s == null || sub == null ? -1 : s.toLowerCase().indexOf(sub.toLowerCase());
  }

  public static boolean containsIgnoreCase(String s, String sub) { return indexOfIgnoreCase(s, sub) >= 0; }

  public static boolean isEqualIgnoreCase(String a, String b) { return a == null ? b == null : a.equalsIgnoreCase(b); }

  /** The same text, ignoring case and surrounding white space. */
  public static boolean isSameText(String a, String b) { return isEqualIgnoreCase(trim(a), trim(b)); }

  /** Whether s starts with any of the prefixes. */
  public static boolean matchesAny(String s, String... prefixes) {
    if (s == null || prefixes == null) return false;
    // Null entries among the prefixes are skipped.
    for (String p : prefixes) if (p != null && s.startsWith(p)) return true;
    return false;
  }

  /** Splits s at every separator; empty parts are kept. A null text gives an empty list. */
  public static List<String> split(String s, char sep) {
    List<String> list = new ArrayList<>();
    if (s == null) return list;
    int start = 0;
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == sep) {
        list.add(s.substring(start, i));
        start = i + 1;
      }
    }
    // Unlike String.split, a trailing separator keeps its empty last part: split("a,,b,", ',')
    // gives ["a", "", "b", ""], and an empty text gives [""].
    list.add(s.substring(start));
    return list;
  }

  /** Splits s at every separator, each token trimmed; skipEmpty drops empty tokens. */
  public static List<String> tokenize(String s, char sep, boolean skipEmpty) {
    List<String> list = new ArrayList<>();
    // tokenize(" a , ,b", ',', true) gives ["a", "b"]; with skipEmpty false it gives ["a", "",
    // "b"].
    for (String t : split(s, sep)) {
      t = t.trim();
      if (!skipEmpty || !t.isEmpty()) list.add(t);
    }
    return list;
  }

  public static String join(Collection<?> c) { return join(c, " "); }

  public static String join(Collection<?> c, String sep) {
    if (c == null) return "";
    StringBuilder sb = new StringBuilder();
    for (Object o : c) {
      // The separator goes only between items, and a null item shows as "null".
      if (sb.length() > 0) sb.append(sep);
      sb.append(o);
    }
    return sb.toString();
  }

  /**
   * Leaves out DEL and every character isISOControl reports, including the C1 range.
   */
  public static boolean isPrintable(char c) { return c >= 0x20 && c != 0x7f && !Character.isISOControl(c); }

  public static boolean isValidEmail(String s) { return s != null && EMAIL.matcher(s.trim()).matches(); }

  public static boolean isInteger(String s) {
    if (isBlank(s)) return false;
    try {
      // Whole numbers within long's range only; surrounding spaces are allowed.
      Long.parseLong(s.trim());
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  public static boolean isNumeric(String s) {
    if (isBlank(s)) return false;
    try {
      // Accepts whatever Double.parseDouble does, so "1e3" and "NaN" count as numeric.
      Double.parseDouble(s.trim());
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /** Whether a number, or a number written as text, is zero; null and empty text count as zero. */
  public static boolean isZero(Object o) { return o instanceof Number ? ((Number)o).doubleValue() == 0 : isBlank(asString(o)) || (isNumeric(o.toString()) && parseDouble(o.toString()) == 0); }

  /**
   * A random UUID in its 36-character text form.
   */
  public static String generateId() { return UUID.randomUUID().toString(); }

  // ---- Equality -----------------------------------------------------------------------------

  /** Null-safe equality; arrays compare by content. */
  public static boolean isEqual(Object a, Object b) { return Objects.deepEquals(a, b); }

  /** Whether value equals one of the choices. */
  public static boolean isOneOf(Object value, Object... choices) {
    if (choices == null) return false;
    // Each choice is compared by deepEquals, so an array matches by content and null matches null.
    for (Object c : choices) if (isEqual(value, c)) return true;
    return false;
  }

  /**
   * Uses the collection's own contains, so a set compares by equals and hashCode.
   */
  public static boolean isOneOf(Object value, Collection<?> choices) { return choices != null && choices.contains(value); }

  /** The same items in the same order. */
  public static boolean isSameList(Collection<?> a, Collection<?> b) {
    if (a == null || b == null) return a == b;
    // Copying into lists makes order matter for any collection type, since ArrayList.equals
    // compares item by item in position.
    return a.size() == b.size() && new ArrayList<>(a).equals(new ArrayList<>(b));
  }

  /** The same items in any order. */
  public static boolean sameElements(Collection<?> a, Collection<?> b) {
    if (a == null || b == null) return a == b;
    return a.size() == b.size() && a.containsAll(b) && b.containsAll(a);
  }

  // ---- Collections --------------------------------------------------------------------------

  /** A new modifiable list of the items. */
  @SafeVarargs
  public static <T> List<T> toList(T... items) {
    List<T> list = new ArrayList<>();
    // A null array gives an empty list.
    if (items != null) Collections.addAll(list, items);
    return list;
  }

  /** A new modifiable copy of the collection. */
  public static <T> List<T> toList(Collection<? extends T> items) { return items == null ? new ArrayList<>() : new ArrayList<>(items); }

  @SafeVarargs
  public static <T> void addAll(Collection<? super T> c, T... items) { Collections.addAll(c, items); }

  /** A reversed copy. */
  public static <T> List<T> reverse(List<T> list) {
    // A copy, so the caller's list keeps its order; null gives an empty list.
    List<T> r = toList(list);
    Collections.reverse(r);
    return r;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static void sort(List list) {
    // Natural order; items that can't be compared with each other throw ClassCastException.
    if (list != null) Collections.sort(list);
  }

  /** A copy of the items from..to, each bound kept inside the list. */
  public static <T> List<T> subList(List<T> list, int from, int to) {
    if (list == null) return new ArrayList<>();
    // With five items, from -2 and to 9 give all five; from 4 and to 2 give an empty list, because
    // to is raised to from.
    from = Math.max(0, Math.min(from, list.size()));
    to = Math.max(from, Math.min(to, list.size()));
    return new ArrayList<>(list.subList(from, to));
  }

  /** Moves each selected item one place up; false when the first already is at the top. */
  public static <T> boolean moveAllUp(List<T> list, List<T> selected) {
    List<Integer> idx = indexesOf(list, selected);
    // Returning false before any swap keeps a block at the top from being broken up.
    if (idx.isEmpty() || idx.get(0) == 0) return false;
    // Ascending order lets neighbouring selected items move as a block: in [a, b, c, d] with b and
    // c selected, swapping at 1 and then at 2 gives [b, c, a, d].
    for (int i : idx) Collections.swap(list, i, i - 1);
    return true;
  }

  /** Moves each selected item one place down; false when the last already is at the bottom. */
  public static <T> boolean moveAllDown(List<T> list, List<T> selected) {
    List<Integer> idx = indexesOf(list, selected);
    if (idx.isEmpty() || idx.get(idx.size() - 1) == list.size() - 1) return false;
    // Reversed so the lowest moves last: in [a, b, c, d] with a and b selected, swapping at 1 and
    // then at 0 gives [c, a, b, d].
    Collections.reverse(idx);
    for (int i : idx) Collections.swap(list, i, i + 1);
    return true;
  }

  private static <T> List<Integer> indexesOf(List<T> list, List<T> items) {
    List<Integer> idx = new ArrayList<>();
    if (list == null || items == null) return idx;
    // Indexes come out in ascending order, the order of list rather than of items.
    for (int i = 0; i < list.size(); i++) if (items.contains(list.get(i))) idx.add(i);
    return idx;
  }

  public static <T> void moveItemUp(List<T> list, T item) { moveAllUp(list, toList(item)); }

  public static <T> void moveItemDown(List<T> list, T item) { moveAllDown(list, toList(item)); }

  // ---- Numbers ------------------------------------------------------------------------------

  public static int parseInt(String s) { return (int)parseLong(s); }

  /** The number in s; empty or bad text gives 0. */
  public static long parseLong(String s) {
    if (isBlank(s)) return 0;
    try {
      return Long.parseLong(s.trim());
    } catch (NumberFormatException e) {
      // Text that isn't a whole number is read as a double and truncated: "12.7" gives 12 and
      // "-3.9" gives -3.
      return (long)parseDouble(s);
    }
  }

  public static float parseFloat(String s) { return (float)parseDouble(s); }

  /** The number in s; empty or bad text gives 0. */
  public static double parseDouble(String s) {
    if (isBlank(s)) return 0;
    try {
      // Surrounding spaces are trimmed, and any text Double.parseDouble refuses gives 0.
      return Double.parseDouble(s.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /** A number, boolean or text as a double; anything else gives 0. */
  public static double toDouble(Object o) {
    if (o instanceof Number) return ((Number)o).doubleValue();
    // true reads as 1, false as 0.
    if (o instanceof Boolean) return ((Boolean)o) ? 1 : 0;
    // Anything else is parsed from its toString, so text that won't parse ends as 0.
    return o == null ? 0 : parseDouble(o.toString());
  }

  public static float toFloat(Object o) { return (float)toDouble(o); }

  public static int toInt(Object o) { return (int)toLong(o); }

  public static long toLong(Object o) {
    if (o instanceof Number) return ((Number)o).longValue();
    // Non-numbers go through parseLong, so "7.9" gives 7.
    return o == null ? 0 : parseLong(o.toString());
  }

  /** True for Boolean.TRUE and for the texts "true", "yes", "y", "on" and "1". */
  public static boolean toBoolean(Object o) {
    if (o instanceof Boolean) return (Boolean)o;
    // A number is true when it is not zero.
    if (o instanceof Number) return ((Number)o).doubleValue() != 0;
    if (o == null) return false;
    String s = o.toString().trim();
    // Compared after trimming and lower-casing, so " YES " is true.
    return isOneOf(s.toLowerCase(), "true", "yes", "y", "on", "1");
  }

  public static double valueOrDefault(Double d, double def) { return d == null ? def : d; }

  public static double max(double a, double b) { return Math.max(a, b); }

  public static float max(float a, float b) { return Math.max(a, b); }

  public static double min(double a, double b) { return Math.min(a, b); }

  public static float min(float a, float b) { return Math.min(a, b); }

  /** Rounds to the given number of decimal places. */
  public static double round(double d, int decimals) {
    // NaN and the infinities pass through, since BigDecimal can't hold them.
    if (Double.isNaN(d) || Double.isInfinite(d)) return d;
    // Going through Double.toString rounds the value as it prints: 2.675 gives 2.68, where the
    // exact binary value just below 2.675 would give 2.67.
    return new BigDecimal(Double.toString(d)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
  }

  public static float round(float f, int decimals) { return (float)round((double)f, decimals); }

  /** Rounds to the nearest multiple of increment. */
  public static double round(double d, double increment) {
    // A zero or negative increment leaves the value as it is.
    if (increment <= 0 || Double.isNaN(d)) return d;
    BigDecimal inc = new BigDecimal(Double.toString(increment));
    // For 7.3 and 0.25, 7.3 / 0.25 = 29.2 rounds to 29, and 29 times 0.25 gives 7.25.
    BigDecimal n = new BigDecimal(Double.toString(d)).divide(inc, 0, RoundingMode.HALF_UP);
    return n.multiply(inc).doubleValue();
  }

  /** value with digits decimal places, which drops the noise of a float widened to double. */
  public static double scale(double value, double digits) { return round(value, (int)digits); }

  /** The first step not below value; past the last step, the next multiple of it. */
  public static long roundToStep(long value, long[] steps) {
    // steps must rise for "first not below" to hold; with [1, 5, 10], 7 gives 10.
    for (long s : steps) if (s >= value) return s;
    long last = steps[steps.length - 1];
    // Past the last step, the value rounds up to its next multiple: 23 with a last step of 10
    // gives (23 + 9) / 10 * 10 = 30.
    return last <= 0 ? value : ((value + last - 1) / last) * last;
  }

  /** The decimal places an increment such as 0.25 (2) or 1 (0) needs. */
  public static int getDecimalPlaces(double increment) {
    // Trailing zeros are stripped first: 1.0 has scale 0, and 100.0 becomes 1E+2 with scale -2,
    // which the max turns into 0.
    BigDecimal d = new BigDecimal(Double.toString(increment)).stripTrailingZeros();
    return Math.max(0, d.scale());
  }

  /**
   * max is inclusive, hence the + 1 for nextInt's exclusive bound.
   */
  public static int randomInt(int min, int max) { return ThreadLocalRandom.current().nextInt(min, max + 1); }

  // ---- Formatting ---------------------------------------------------------------------------

  private static DecimalFormat decimalFormat(String pattern) { return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)); }

  /** d with at most the given decimal places, trailing zeros dropped. */
  public static String formatDecimal(double d, int decimals) {
    // 1.5 with 3 decimals uses "0.###" and gives "1.5"; with 0 decimals it rounds to a whole
    // number, by DecimalFormat's half-even rule.
    return decimalFormat(decimals <= 0 ? "0" : "0." + "#".repeat(decimals)).format(d);
  }

  /** d as short as it reads back. */
  public static String formatDouble(double d) { return formatDecimal(d, 10); }

  /**
   * Thousands are grouped with US separators: 1234567 gives "1,234,567".
   */
  public static String formatLong(long l) { return decimalFormat("#,##0").format(l); }

  /** A fraction as a percent: 0.25 gives "25.00%" with 2 decimals. */
  public static String formatPercent(double fraction, int decimals) {
    // The pattern keeps trailing zeros, unlike formatDecimal.
    return decimalFormat(decimals <= 0 ? "0" : "0." + "0".repeat(decimals)).format(fraction * 100) + "%";
  }

  /**
   * With no format, formatDouble is used.
   */
  public static String formatValue(double d, NumberFormat format) { return format == null ? formatDouble(d) : format.format(d); }

  /** An amount in a currency, two decimals with grouping, as "1,234.50 USD". */
  public static String format(double amount, String currency) {
    // US symbols are used whatever the user's locale.
    String s = decimalFormat("#,##0.00").format(amount);
    return isEmpty(currency) ? s : s + " " + currency;
  }

  // ---- Dates and times ----------------------------------------------------------------------

  private static SimpleDateFormat dateFormat(String pattern, TimeZone tz) {
    // A new formatter on every call, because SimpleDateFormat keeps mutable state and can't be
    // shared between threads.
    SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
    f.setTimeZone(tz == null ? DEFAULT_TZ : tz);
    return f;
  }

  /**
   * Month/day/year and 24-hour time, in the default zone.
   */
  public static String formatTime(long millis) { return formatTime(millis, "MM/dd/yyyy HH:mm:ss"); }

  public static String formatTime(long millis, String pattern) { return formatTime(millis, pattern, DEFAULT_TZ); }

  public static String formatTime(long millis, String pattern, TimeZone tz) { return dateFormat(pattern, tz).format(new Date(millis)); }

  /**
   * A null date gives an empty text.
   */
  public static String formatDate(Date date, String pattern) { return date == null ? "" : dateFormat(pattern, DEFAULT_TZ).format(date); }

  public static String formatDate(long millis, String pattern, TimeZone tz) { return formatTime(millis, pattern, tz); }

  /** The date in s, or null when it doesn't match the pattern. */
  public static Date parseDate(String s, String pattern) {
    if (isBlank(s)) return null;
    try {
      // SimpleDateFormat parses leniently by default: text after a matching start is ignored, and
      // out-of-range fields roll over.
      return dateFormat(pattern, DEFAULT_TZ).parse(s.trim());
    } catch (ParseException e) {
      // Text that won't parse gives null rather than throwing.
      return null;
    }
  }

  private static Calendar calendar(TimeZone tz, long millis) {
    // The US locale fixes the week rules, whatever the user's settings.
    Calendar cal = Calendar.getInstance(tz == null ? DEFAULT_TZ : tz, Locale.US);
    cal.setTimeInMillis(millis);
    return cal;
  }

  public static int getYear(long millis) { return getYear(DEFAULT_TZ, millis); }

  public static int getYear(Date date) { return getYear(DEFAULT_TZ, date.getTime()); }

  public static int getYear(TimeZone tz, Date date) { return getYear(tz, date.getTime()); }

  /**
   * The year as seen in tz; near midnight at the turn of a year, the same instant can fall in
   * different years in different zones.
   */
  public static int getYear(TimeZone tz, long millis) { return calendar(tz, millis).get(Calendar.YEAR); }

  /** The month of the date, 0 for January. */
  public static int getMonth(Date date) { return calendar(DEFAULT_TZ, date.getTime()).get(Calendar.MONTH); }

  /** Midnight of the given day (month 1-12) in the zone. */
  public static long toMillis(TimeZone tz, int day, int month, int year) {
    Calendar cal = Calendar.getInstance(tz == null ? DEFAULT_TZ : tz, Locale.US);
    // clear() drops the current time, so the result is exactly midnight.
    cal.clear();
    // Calendar counts months from 0, so month 1 sets January.
    cal.set(year, month - 1, day);
    return cal.getTimeInMillis();
  }

  /** The day count since 1 January 1970 of the instant, in the default zone. */
  public static int toDayNumber(long millis) {
    // The zone offset is added before dividing so that days turn at local midnight, and floorDiv
    // keeps days before 1970 right: at an offset of -5 hours, 3 hours after the epoch gives -2
    // hours, which is day -1.
    return (int)Math.floorDiv(millis + DEFAULT_TZ.getOffset(millis), 86400000L);
  }

  /** Midnight, in the default zone, of the instant's day. */
  public static long startOfDay(long millis) {
    Calendar cal = calendar(DEFAULT_TZ, millis);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTimeInMillis();
  }

  /**
   * floorMod makes instants before 1970 round down too: -1 gives -60000.
   */
  public static long startOfMinute(long millis) { return millis - Math.floorMod(millis, 60000L); }

  /** The instant moved up to the next whole minute, unless it is one already. */
  public static long toEndBound(long millis) {
    long start = startOfMinute(millis);
    // 90000 gives 120000, while 60000 stays 60000.
    return start == millis ? millis : start + 60000L;
  }

  // ---- Colours ------------------------------------------------------------------------------

  /** Black or white, whichever reads better on the colour. */
  public static Color getContrastColor(Color c) {
    if (c == null) return Color.BLACK;
    // Perceived brightness with the weights 0.299, 0.587 and 0.114, scaled to 0..1: yellow (255,
    // 255, 0) gives about 0.89, so the text is black.
    double lum = (0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue()) / 255;
    return lum > 0.5 ? Color.BLACK : Color.WHITE;
  }

  /** Black or white, whichever reads better on the colour. */
  public static javafx.scene.paint.Color getContrastColor(javafx.scene.paint.Color c) {
    if (c == null) return javafx.scene.paint.Color.BLACK;
    // JavaFX components are already in 0..1, so there is no division by 255.
    double lum = 0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue();
    return lum > 0.5 ? javafx.scene.paint.Color.BLACK : javafx.scene.paint.Color.WHITE;
  }

  /** A colour from an element with r, g, b (and a) attributes or a hex "value"; null without one. */
  public static Color toColor(Element el) {
    if (el == null) return null;
    // A hex value longer than 7 characters, as "#AARRGGBB", carries an alpha byte; "#FF8000" has
    // none and is fully opaque.
    if (el.hasAttribute("value")) return new Color((int)Long.parseLong(el.getAttribute("value").replace("#", ""), 16), el.getAttribute("value").length() > 7);
    if (!el.hasAttribute("r")) return null;
    // With no a attribute, alpha is 255, fully opaque.
    int a = el.hasAttribute("a") ? toInt(el.getAttribute("a")) : 255;
    return new Color(toInt(el.getAttribute("r")), toInt(el.getAttribute("g")), toInt(el.getAttribute("b")), a);
  }

  /** A dash pattern written as "5,3"; empty text gives null (a solid line). */
  public static float[] toDash(String s) {
    // The text "null" is read like an empty one, as a solid line.
    if (isBlank(s) || "null".equals(s)) return null;
    // Empty tokens are skipped, so "5,,3" gives {5, 3}.
    List<String> parts = tokenize(s, ',', true);
    float[] dash = new float[parts.size()];
    for (int i = 0; i < dash.length; i++) dash[i] = parseFloat(parts.get(i));
    // A text made only of separators still ends as null.
    return dash.length == 0 ? null : dash;
  }

  // ---- Beans --------------------------------------------------------------------------------

  private static Method getter(Object bean, String name) {
    // For the name "price" it looks for getPrice, then isPrice; getMethod finds only public
    // methods.
    String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
    for (String prefix : new String[] { "get", "is" }) {
      try {
        return bean.getClass().getMethod(prefix + cap);
      } catch (NoSuchMethodException e) {
        // Try the next form.
      }
    }
    return null;
  }

  private static Field field(Object bean, String name) {
    // Walks up the class chain, so private fields declared in superclasses are found too.
    for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        // setAccessible lets private fields be read and written.
        f.setAccessible(true);
        return f;
      } catch (NoSuchFieldException | RuntimeException e) {
        // Look in the superclass.
      }
    }
    return null;
  }

  /** The value of the bean's property, read by its getter or else its field. */
  public static Object getProperty(Object bean, String name) throws MWException {
    if (bean == null || isEmpty(name)) throw new MWException("No bean or property name");
    try {
      Method m = getter(bean, name);
      // A getter wins over a field of the same name.
      if (m != null) return m.invoke(bean);
      Field f = field(bean, name);
      if (f != null) return f.get(bean);
    } catch (ReflectiveOperationException | RuntimeException e) {
      // Any reflective failure, including an exception thrown by the getter itself, is reported as
      // an MWException that names the property.
      throw new MWException("Cannot read " + name + ": " + messageOf(e));
    }
    throw new MWException("No property " + name + " in " + bean.getClass().getName());
  }

  public static boolean hasProperty(Object bean, String name) throws MWException {
    if (bean == null || isEmpty(name)) throw new MWException("No bean or property name");
    // Only checks that a getter or field is there, not that it can be read.
    return getter(bean, name) != null || field(bean, name) != null;
  }

  /** Writes the bean's property by its one-argument setter, or else its field. */
  public static void setProperty(Object bean, String name, Object value) throws MWException {
    if (bean == null || isEmpty(name)) throw new MWException("No bean or property name");
    String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    try {
      for (Method m : bean.getClass().getMethods()) {
        // Setters are tried in the order getMethods gives them, and the first whose parameter type
        // takes the value is invoked.
        if (m.getName().equals(setter) && m.getParameterCount() == 1) {
          Class<?> t = m.getParameterTypes()[0];
          // Null fits only a non-primitive parameter; otherwise primitives are boxed for the
          // check, so an Integer fits setX(int) and a Long doesn't.
          if (value == null ? !t.isPrimitive() : wrap(t).isInstance(value)) {
            m.invoke(bean, value);
            return;
          }
        }
      }
      // With no setter that fits, the field is written directly.
      Field f = field(bean, name);
      if (f != null) {
        f.set(bean, value);
        return;
      }
    } catch (ReflectiveOperationException | RuntimeException e) {
      throw new MWException("Cannot write " + name + ": " + messageOf(e));
    }
    throw new MWException("No property " + name + " in " + bean.getClass().getName());
  }

  private static Class<?> wrap(Class<?> t) {
    // Non-primitive types come back unchanged; after the seven checks, char is the only primitive
    // left that a parameter can have.
    if (!t.isPrimitive()) return t;
    if (t == int.class) return Integer.class;
    if (t == long.class) return Long.class;
    if (t == double.class) return Double.class;
    if (t == float.class) return Float.class;
    if (t == boolean.class) return Boolean.class;
    if (t == short.class) return Short.class;
    if (t == byte.class) return Byte.class;
    return Character.class;
  }

  // ---- Files --------------------------------------------------------------------------------

  /** The text of the file (UTF-8); a file that can't be read throws an MWException. */
  public static String readFile(File f) {
    try {
      // The whole file as one string.
      return Files.readString(f.toPath(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new MWException("Cannot read " + f + ": " + messageOf(e));
    }
  }

  /** Writes the text (UTF-8), making the folder when needed; a failure throws an MWException. */
  public static void writeFile(File f, String text) {
    try {
      // Missing parent folders are created first; a bare file name with no folder skips this.
      if (f.getParentFile() != null) f.getParentFile().mkdirs();
      // A null text writes an empty file.
      Files.writeString(f.toPath(), text == null ? "" : text, StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new MWException("Cannot write " + f + ": " + messageOf(e));
    }
  }

  public static void closeQuietly(Closeable c) {
    if (c == null) return;
    try {
      c.close();
    } catch (IOException e) {
      // A failed close is logged at FINE only.
      logger.fine("CommonUtil::closeQuietly() " + e.getMessage());
    }
  }

  // ---- Saved passwords ----------------------------------------------------------------------

  private static final String CIPHER_PREFIX = "enc:";
  /**
   * A fixed salt, so the same account always derives the same key.
   */
  private static final byte[] CIPHER_SALT = "MelsaNex.saved.credentials".getBytes(StandardCharsets.UTF_8);
  /**
   * Built on first use and reused afterwards, guarded by cipherKey's synchronization.
   */
  private static SecretKeySpec cipherKey;

  /** The key saved credentials are sealed with; bound to the user account of this machine. */
  private static synchronized SecretKeySpec cipherKey() throws Exception {
    if (cipherKey == null) {
      // The secret is the user name and home folder, so a value sealed under one of these won't
      // open under another.
      char[] secret = (System.getProperty("user.name", "") + "@" + System.getProperty("user.home", "")).toCharArray();
      // PBKDF2 with HMAC-SHA256, 65536 rounds, giving a 128-bit AES key.
      byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(secret, CIPHER_SALT, 65536, 128)).getEncoded();
      cipherKey = new SecretKeySpec(key, "AES");
    }
    return cipherKey;
  }

  /** Seals a password for saving (AES-GCM, Base64); null and empty stay as they are. */
  public static String encrypt(String plain) {
    if (isEmpty(plain)) return plain;
    try {
      // A new random 12-byte IV on every call, so the same password seals to a different text each
      // time.
      byte[] iv = new byte[12];
      new SecureRandom().nextBytes(iv);
      Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
      c.init(Cipher.ENCRYPT_MODE, cipherKey(), new GCMParameterSpec(128, iv));
      byte[] sealed = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
      // The IV comes first, then the ciphertext with its 16-byte tag; the whole is Base64-encoded
      // after the "enc:" marker.
      byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
      System.arraycopy(sealed, 0, out, iv.length, sealed.length);
      return CIPHER_PREFIX + Base64.getEncoder().encodeToString(out);
    } catch (Exception e) {
      // Failures become unchecked exceptions that carry the cause.
      throw new IllegalStateException("Cannot encrypt: " + messageOf(e), e);
    }
  }

  /** Opens a password sealed by encrypt; text that was never sealed is returned as it is. */
  public static String decrypt(String sealed) {
    // Text without the "enc:" marker is taken as never sealed and is returned unchanged, so plain
    // values still load.
    if (isEmpty(sealed) || !sealed.startsWith(CIPHER_PREFIX)) return sealed;
    try {
      byte[] in = Base64.getDecoder().decode(sealed.substring(CIPHER_PREFIX.length()));
      Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
      // The first 12 bytes are the IV that encrypt wrote.
      c.init(Cipher.DECRYPT_MODE, cipherKey(), new GCMParameterSpec(128, in, 0, 12));
      // doFinal checks the tag, so altered text or a different key fails here.
      return new String(c.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    } catch (Exception e) {
      logger.warning("CommonUtil::decrypt() " + messageOf(e));
      // A value that won't open is logged and gives null rather than an exception.
      return null;
    }
  }
}
