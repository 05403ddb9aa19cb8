/*
 * parseLine and write undo each other for a single line: write quotes only the fields that need
 * it, and parseLine removes the quotes and the doubling. writeHeader and readHeader are built on
 * these two, so a header written from a map reads back as the same map.
 */
package com.melsanex.platform.common;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes comma-separated lines. A field that holds a comma, a quote or a line break is
 * written between quotes, with its quotes doubled.
 *
 * A file whose columns are named starts with a header line: its first field is "#", and the field
 * at column i (from 1) is the name of the values at column i of the records below it.
 */
public class CsvUtil {
  /** The fields of one line; an empty or null line gives an empty list. */
  public static List<String> parseLine(String line) {
    List<String> fields = new ArrayList<>();
    if (line == null || line.isEmpty()) return fields;
    StringBuilder sb = new StringBuilder();
    boolean quoted = false;
    // Traced: for the line a,"b,""c""" the fields are a and b,"c". The comma inside the quotes
    // stays part of the field.
    for (int i = 0; i < line.length(); i++) {
      char c = line.charAt(i);
      if (quoted) {
        if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
          sb.append('"');
          i++;
        }
        else if (c == '"') quoted = false;
        else sb.append(c);
      }
      else if (c == '"') quoted = true;
      else if (c == ',') {
        fields.add(sb.toString());
        sb.setLength(0);
      }
      else sb.append(c);
    }
    // The last field is added after the loop, so a,b gives two fields and a trailing comma gives a
    // final empty field.
    fields.add(sb.toString());
    return fields;
  }

  /** Writes the fields as one line; a null field is written empty. */
  public static void write(PrintWriter out, Object... fields) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < fields.length; i++) {
      if (i > 0) sb.append(',');
      sb.append(quote(fields[i] == null ? "" : fields[i].toString()));
    }
    out.println(sb);
  }

  /** Writes the header line of the columns the map numbers. */
  public static void writeHeader(PrintWriter out, Map<String, Integer> fieldMap) {
    int n = 0;
    for (int k : fieldMap.values()) n = Math.max(n, k);
    // Column numbers that are absent from the map stay null and are written empty: price at 1 and
    // size at 3 give #,price,,size. A column numbered 0 would replace the #.
    Object[] names = new Object[n + 1];
    names[0] = "#";
    for (Map.Entry<String, Integer> e : fieldMap.entrySet()) names[e.getValue()] = e.getKey();
    write(out, names);
  }

  /** The column of each name of a header line; null when the line is no header. */
  public static Map<String, Integer> readHeader(String line) {
    List<String> fields = parseLine(line);
    if (fields.isEmpty() || !"#".equals(fields.get(0))) return null;
    Map<String, Integer> map = new LinkedHashMap<>();
    for (int i = 1; i < fields.size(); i++) {
      // Empty names are skipped, which matches the gaps writeHeader leaves. A repeated name keeps
      // its last column.
      if (!fields.get(i).isEmpty()) map.put(fields.get(i), i);
    }
    return map;
  }

  private static String quote(String s) {
    // Only these four characters force quoting; a"b is written as "a""b".
    if (s.indexOf(',') < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0 && s.indexOf('\r') < 0) return s;
    return '"' + s.replace("\"", "\"\"") + '"';
  }
}
