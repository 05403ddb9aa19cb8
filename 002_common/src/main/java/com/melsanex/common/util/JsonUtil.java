package com.melsanex.common.util;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Helpers for JSON text and for the values the platform keeps in JSON objects.
 */
public class JsonUtil {
  /** Whether the text is a JSON object or array. */
  public static boolean isJson(String s) {
    if (s == null) return false;
    String t = s.trim();
    if (!(t.startsWith("{") || t.startsWith("["))) return false;
    try {
      new JSONTokener(t).nextValue();
      return true;
    } catch (JSONException e) {
      return false;
    }
  }
}
