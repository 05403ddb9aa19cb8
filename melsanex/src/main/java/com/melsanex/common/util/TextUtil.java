/*
 * Escapes text for markup by scanning it once and replacing five characters with their entities.
 */
package com.melsanex.common.util;

/**
 * Helpers for text placed into markup.
 */
public class TextUtil {
  /** The text with the markup characters &amp;, &lt;, &gt;, " and ' written as entities. */
  public static String escape(String s) {
    if (s == null) return null;
    StringBuilder sb = new StringBuilder(s.length());
    for (char c : s.toCharArray()) {
      switch (c) {
        // A single pass never escapes its own output again, so "a&<" becomes "a&amp;&lt;" and not
        // "a&amp;amp;...".
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
