/*
 * Uses ErrorCode's loader and formatter, so missing files, apostrophes and number formatting
 * behave as they do for error codes; here the keys are free strings, not enum names.
 */
package com.melsanex.platform.common;

import java.util.Properties;

/**
 * Texts of log lines, e-mails and journal entries, read from LogMessages.properties beside this
 * class. {0}, {1}, ... in a text are replaced by the arguments.
 */
public class LogMessages {
  private static final Properties texts = ErrorCode.load("LogMessages.properties");

  /** The text of the key filled with the arguments; an unknown key stands for itself. */
  public static String get(String key, Object... args) {
    return ErrorCode.format(texts, key, args);
  }
}
