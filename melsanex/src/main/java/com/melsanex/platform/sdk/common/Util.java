/*
 * Collects static helpers used by the info classes and descriptors. encode and decode form a
 * ';'-separated escaped text, with a toText case and a parse method for each field type. Strings
 * looks texts up in a resource bundle. The parse helpers treat blank input as absent and return
 * null or zero rather than throwing.
 */
package com.melsanex.platform.sdk.common;

import java.awt.Color;
import java.awt.Font;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;

/**
 * Helpers of the SDK: the SDK's texts, comparisons, and the text form in which the value infos
 * are stored.
 */
public final class Util {
  /** Texts of the SDK (enum labels, error messages), read from strings.properties beside this class. */
  public static final Strings strings = new Strings("com.melsanex.platform.sdk.common.strings");

  private Util() {}

  /** True when both are null or equal. */
  public static boolean compare(Object a, Object b) {
    return Objects.equals(a, b);
  }

  public static boolean isEmpty(Collection c) {
    return c == null || c.isEmpty();
  }

  /** Formats epoch milliseconds in the local time zone, for example "03/14/2024 09:30:00". */
  public static String formatMMDDYYYYHHMMSS(long time) {
    // Creates a new formatter on each call, because a SimpleDateFormat keeps state while
    // formatting and is not thread-safe.
    return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(time));
  }

  /**
   * Joins the fields into one text, separated by ';'. Colors are written as #AARRGGBB, fonts as
   * family,style,size, float arrays as numbers separated by spaces, enums by name, booleans as 1 or
   * 0 and null as an empty field. A ';' or '\' inside a field is escaped with '\'.
   */
  static String encode(Object... fields) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < fields.length; i++) {
      if (i > 0) sb.append(';');
      String s = toText(fields[i]);
      // Backslashes are doubled before ';' is escaped, so the added escape characters are not
      // doubled again; "a;b\c" becomes "a\;b\\c".
      sb.append(s.replace("\\", "\\\\").replace(";", "\\;"));
    }
    return sb.toString();
  }

  /** Splits a text written by encode into its fields, padded with nulls up to count fields. */
  static String[] decode(String text, int count) {
    List<String> list = new ArrayList<>();
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // A backslash takes the next character literally; a backslash at the very end is kept as an
      // ordinary character.
      if (c == '\\' && i + 1 < text.length()) sb.append(text.charAt(++i));
      else if (c == ';') {
        list.add(sb.toString());
        sb.setLength(0);
      }
      else sb.append(c);
    }
    // The last field is always added, so an empty text gives one empty field. Empty fields come
    // back as "" and only the padding adds nulls; extra fields beyond count are all kept.
    list.add(sb.toString());
    while (list.size() < count) list.add(null);
    return list.toArray(new String[0]);
  }

  private static String toText(Object o) {
    if (o == null) return "";
    if (o instanceof Color) {
      // getRGB packs alpha into the top byte, and %08X prints the int's two's complement, so
      // opaque red gives "#FFFF0000".
      return "#" + String.format("%08X", ((Color)o).getRGB());
    }
    if (o instanceof Font) {
      Font f = (Font)o;
      // A family containing ',' would not split back into three parts in parseFont.
      return f.getFamily() + "," + f.getStyle() + "," + f.getSize2D();
    }
    if (o instanceof float[]) {
      StringBuilder sb = new StringBuilder();
      for (float v : (float[])o) {
        if (sb.length() > 0) sb.append(' ');
        sb.append(v);
      }
      return sb.toString();
    }
    if (o instanceof Boolean) return ((Boolean)o) ? "1" : "0";
    if (o instanceof Enum) return ((Enum)o).name();
    return o.toString();
  }

  static boolean isBlank(String s) {
    return s == null || s.trim().isEmpty();
  }

  static Color parseColor(String s) {
    if (isBlank(s)) return null;
    // Eight hex digits can exceed the int range, so they are parsed as a long and narrowed; true
    // keeps the alpha byte.
    return new Color((int)Long.parseLong(s.substring(1), 16), true);
  }

  static Font parseFont(String s) {
    if (isBlank(s)) return null;
    String[] p = s.split(",");
    // The font is made at size 1 and then derived to the float size, which keeps fractional sizes
    // such as 12.5 that the int constructor cannot hold.
    return new Font(p[0], Integer.parseInt(p[1]), 1).deriveFont(Float.parseFloat(p[2]));
  }

  static float[] parseFloats(String s) {
    if (isBlank(s)) return null;
    // Numbers must be separated by single spaces, as toText writes them.
    String[] p = s.trim().split(" ");
    float[] f = new float[p.length];
    for (int i = 0; i < p.length; i++) f[i] = Float.parseFloat(p[i]);
    return f;
  }

  static boolean parseBoolean(String s) {
    // Only "1", or "true" in any case, gives true; "yes", blank or null give false.
    return "1".equals(s) || "true".equalsIgnoreCase(s);
  }

  static double parseDouble(String s) {
    return isBlank(s) ? 0 : Double.parseDouble(s);
  }

  static int parseInt(String s) {
    // Parsed as a double and truncated toward zero, so "7.9" gives 7 and "-7.9" gives -7; blank
    // gives 0.
    return isBlank(s) ? 0 : (int)Double.parseDouble(s);
  }

  static <E extends Enum<E>> E parseEnum(Class<E> type, String s) {
    if (isBlank(s)) return null;
    try {
      return Enum.valueOf(type, s);
    }
    catch (IllegalArgumentException e) {
      // An unknown name gives null instead of throwing.
      return null;
    }
  }

  /**
   * Texts looked up by key in a resource bundle; a missing key stands for itself. Parameters fill
   * the {0}, {1}, ... places of the text.
   */
  public static class Strings {
    private final String baseName;

    Strings(String baseName) {
      this.baseName = baseName;
    }

    public String get(String key, Object... params) {
      return get(Locale.getDefault(), key, params);
    }

    public String get(Locale locale, String key, Object... params) {
      // Starts as the key itself, which is kept when the bundle or the key is missing.
      String text = key;
      try {
        text = ResourceBundle.getBundle(baseName, locale == null ? Locale.getDefault() : locale).getString(key);
      }
      catch (MissingResourceException e) {
        // The key itself is shown.
      }
      if (params == null || params.length == 0) return text;
      // MessageFormat is applied only when there are parameters, so single quotes in a text are
      // literal without them and act as MessageFormat quotes with them.
      return new MessageFormat(text, locale == null ? Locale.getDefault() : locale).format(params);
    }
  }
}
