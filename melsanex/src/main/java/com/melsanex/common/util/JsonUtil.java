/*
 * Reads typed values out of org.json objects and tells whether a text is JSON. Most getters go
 * through two private readers: text turns a missing, JSON-null or blank value into null, and
 * fields turns a nested object, or a toString text such as "Name[a=1,b=2]", into one JSONObject of
 * fields. The colour, font, insets, size and file getters build their types from what those two
 * return. List readers skip items of the wrong kind.
 */
package com.melsanex.common.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javafx.geometry.Dimension2D;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Helpers for JSON text and for reading the values the platform keeps in JSON objects, each
 * taking the object first. Colours are read as written by the settings (#aarrggbb, or JavaFX's
 * 0xrrggbbaa); fonts and insets as an object of their fields or the text of their toString.
 * A missing key reads as null, or as an empty list for the list readers.
 */
public class JsonUtil {
  /**
   * Captures a word name and a value running up to the next comma or closing bracket, so
   * "size=12]" gives size and 12.
   */
  private static final Pattern FIELD = Pattern.compile("(\\w+)=([^,\\]]*)");

  /** Whether the text is a JSON object or array. */
  public static boolean isJson(String s) {
    if (s == null) return false;
    String t = s.trim();
    // The prefix check turns away plain strings, numbers and literals before any tokenizing is
    // done.
    if (!(t.startsWith("{") || t.startsWith("["))) return false;
    try {
      // Only the first value is read, so text after a complete object or array does not change the
      // answer.
      new JSONTokener(t).nextValue();
      return true;
    } catch (JSONException e) {
      return false;
    }
  }

  /** Whether the text under the key equals the value. */
  public static boolean in(JSONObject json, String key, String value) {
    // The null default makes a missing key read as null, which never equals the given value.
    return json != null && value != null && value.equals(json.optString(key, null));
  }

  /** The first key, when the object has it, else the second. */
  public static String key(JSONObject json, String key, String otherKey) {
    // has is true for a key whose value is JSON null too, so such a key is still picked.
    return json != null && json.has(key) ? key : otherKey;
  }

  /** The texts of the array under the key. */
  public static List<String> getStringList(JSONObject json, String key) {
    List<String> list = new ArrayList<>();
    JSONArray arr = json == null ? null : json.optJSONArray(key);
    // JSON null items stay null entries; numbers and booleans come back as their text.
    for (int i = 0; arr != null && i < arr.length(); i++) list.add(arr.isNull(i) ? null : arr.optString(i));
    return list;
  }

  /** The objects of the array under the key. */
  public static List<JSONObject> getObjList(JSONObject json, String key) {
    return asObjList(json == null ? null : json.optJSONArray(key));
  }

  /** The objects of the array; other items are left out. */
  public static List<JSONObject> asObjList(JSONArray arr) {
    List<JSONObject> list = new ArrayList<>();
    // optJSONObject is null for anything that is not an object, which is how other items are
    // skipped.
    for (int i = 0; arr != null && i < arr.length(); i++) if (arr.optJSONObject(i) != null) list.add(arr.optJSONObject(i));
    return list;
  }

  /** The arrays of the array; other items are left out. */
  public static List<JSONArray> asArrayList(JSONArray arr) {
    List<JSONArray> list = new ArrayList<>();
    for (int i = 0; arr != null && i < arr.length(); i++) if (arr.optJSONArray(i) != null) list.add(arr.optJSONArray(i));
    return list;
  }

  private static String text(JSONObject json, String key) {
    // A missing key, a JSON null and a blank text all read as null, so callers test for one case
    // only.
    if (json == null || !json.has(key) || json.isNull(key)) return null;
    String s = json.optString(key).trim();
    return s.isEmpty() ? null : s;
  }

  /** A colour written as #aarrggbb, #rrggbb or 0xrrggbbaa. */
  private static Color parseColor(String s) {
    if (s == null) return null;
    try {
      if (s.startsWith("0x")) {
        long v = Long.parseLong(s.substring(2), 16);
        // With "0x" counted, a text longer than 8 characters has 8 hex digits read as r, g, b, a:
        // "0xff000080" gives red 255 and alpha 128. Shorter texts are read as opaque rrggbb.
        return s.length() > 8 ? new Color((int)(v >> 24) & 0xff, (int)(v >> 16) & 0xff, (int)(v >> 8) & 0xff, (int)v & 0xff) : new Color((int)v);
      }
      String hex = s.startsWith("#") ? s.substring(1) : s;
      // Eight digits are parsed as a long and then cast, because Integer.parseInt fails on values
      // above 7fffffff; Color(int, true) then takes alpha from the top byte, so "#80ff0000" is red
      // at alpha 128.
      return hex.length() > 6 ? new Color((int)Long.parseLong(hex, 16), true) : new Color(Integer.parseInt(hex, 16));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  public static Color getColor(JSONObject json, String key) {
    return parseColor(text(json, key));
  }

  public static javafx.scene.paint.Color getColorFX(JSONObject json, String key) {
    return toFX(getColor(json, key));
  }

  private static javafx.scene.paint.Color toFX(Color c) {
    // AWT alpha runs from 0 to 255 and JavaFX opacity from 0 to 1, so alpha 128 becomes about 0.5.
    return c == null ? null : javafx.scene.paint.Color.rgb(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha() / 255.0);
  }

  /** The colours of the array under the key; unreadable items are left out. */
  public static List<javafx.scene.paint.Color> getFXColors(JSONObject json, String key) {
    List<javafx.scene.paint.Color> list = new ArrayList<>();
    JSONArray arr = json == null ? null : json.optJSONArray(key);
    for (int i = 0; arr != null && i < arr.length(); i++) {
      // Non-string items are read through their text; any that do not parse give null and are
      // dropped.
      javafx.scene.paint.Color c = toFX(parseColor(arr.optString(i)));
      if (c != null) list.add(c);
    }
    return list;
  }

  /** The fields of an object, or the key=value pairs of a toString text such as "Font[name=A,size=12]". */
  private static JSONObject fields(JSONObject json, String key) {
    if (json == null || !json.has(key) || json.isNull(key)) return null;
    JSONObject obj = json.optJSONObject(key);
    // A nested object is used as it is; only a text value is scanned for name=value pairs.
    if (obj != null) return obj;
    obj = new JSONObject();
    Matcher m = FIELD.matcher(json.optString(key));
    while (m.find()) obj.put(m.group(1), m.group(2).trim());
    // A text with no name=value pairs reads as null, as a missing key does.
    return obj.isEmpty() ? null : obj;
  }

  public static Font getFont(JSONObject json, String key) {
    JSONObject f = fields(json, key);
    if (f == null) return null;
    String style = f.optString("style", "plain").toLowerCase();
    // Style accepts words or AWT's numbers: 1 is bold, 2 italic, 3 both. Lowercasing lets
    // "BOLDITALIC" match both words and give BOLD | ITALIC.
    int s = (style.contains("bold") || style.equals("1") || style.equals("3") ? Font.BOLD : 0)
        | (style.contains("italic") || style.equals("2") || style.equals("3") ? Font.ITALIC : 0);
    // The name falls back to a family field and then to Dialog; the size falls back to 12.
    return new Font(f.optString("name", f.optString("family", Font.DIALOG)), s, f.optInt("size", 12));
  }

  public static Insets getInsets(JSONObject json, String key) {
    JSONObject f = fields(json, key);
    // optInt reads a missing side as 0, so a text with only top=4 gives insets 4, 0, 0, 0.
    return f == null ? null : new Insets(f.optInt("top"), f.optInt("left"), f.optInt("bottom"), f.optInt("right"));
  }

  public static Dimension2D getDimension2D(JSONObject json, String key) {
    JSONObject f = fields(json, key);
    // optDouble gives NaN for a missing width or height.
    return f == null ? null : new Dimension2D(f.optDouble("width"), f.optDouble("height"));
  }

  public static File getFile(JSONObject json, String key) {
    String s = text(json, key);
    return s == null ? null : new File(s);
  }

  /** A dash pattern written as an array of lengths or as "5,3"; null for a solid line. */
  public static float[] getDash(JSONObject json, String key) {
    if (json == null || !json.has(key) || json.isNull(key)) return null;
    JSONArray arr = json.optJSONArray(key);
    // A text such as "5,3" is wrapped in brackets and parsed as the array [5, 3].
    if (arr == null) arr = new JSONArray("[" + json.optString(key) + "]");
    if (arr.isEmpty()) return null;
    float[] dash = new float[arr.length()];
    // optDouble gives NaN for an item that is not a number.
    for (int i = 0; i < dash.length; i++) dash[i] = (float)arr.optDouble(i);
    return dash;
  }
}
