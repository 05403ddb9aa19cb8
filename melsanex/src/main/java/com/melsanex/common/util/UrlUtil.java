/*
 * Percent-encodes query values through URLEncoder in UTF-8; as in form encoding, a space becomes
 * '+'.
 */
package com.melsanex.common.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for URLs.
 */
public class UrlUtil {
  /** Encodes a query value (UTF-8, form encoding); null gives an empty string. */
  public static String encode(String s) {
    return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
  }
}
