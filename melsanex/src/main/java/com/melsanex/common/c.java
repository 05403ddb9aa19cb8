/*
 * Returns the JVM's current default locale, read anew on every call.
 */
package com.melsanex.common;

import java.util.Locale;

/**
 * The locale that messages are built in.
 */
public class c {
  /** The locale of the running program, which the platform sets at start. */
  public static Locale a() {
    return Locale.getDefault();
  }
}
