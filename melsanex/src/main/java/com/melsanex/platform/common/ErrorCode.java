/*
 * Each constant's name is its key into the shared texts, which are read once when the enum class
 * initializes. get and format both fill that text through the static format helper, which
 * LogMessages also uses with its own properties.
 */
package com.melsanex.platform.common;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;

/**
 * Error codes of the platform. The text of each code is read from ErrorCode.properties beside this
 * class; {0}, {1}, ... in the text are replaced by the parameters the exception carries.
 */
public enum ErrorCode {
  E_CALL_ACTION, E_CANCEL_ORDER, E_CONNECTION_FAILED, E_CONNECTION_INVALID_CREDENTIALS, E_CONNECTION_TIMEOUT,
  E_CONNECT_DATA_SERVER, E_CQG_API_ACCESS_FEE, E_DATA_TIMEOUT, E_GET_HISTORICAL_DATA, E_GET_TICK_DATA,
  E_INVALID_SYMBOL, E_LOAD_ACCOUNTS, E_LOAD_LIBRARY_OSX, E_LOAD_LIBRARY_VS8, E_LOAD_ORDERS, E_MODIFY_ORDER,
  E_ORDER_TIMEOUT, E_PLACE_ORDER, E_PLACE_ORDERS, E_RITHMIC_CONNECT_ERROR, E_TIMEOUT_LOAD_TICK_DATA,
  E_WORKSPACE_QUIT, E_WORKSPACE_WORK_OFFLINE;

  private static final Properties texts = load("ErrorCode.properties");

  /** Reads a resource of this package; a missing resource leaves the keys as their own text. */
  static Properties load(String name) {
    Properties p = new Properties();
    try (InputStream in = ErrorCode.class.getResourceAsStream(name)) {
      if (in != null) p.load(in);
    }
    catch (Exception e) {
      // A read error is printed instead of thrown, so the enum still initializes with whatever was
      // read.
      e.printStackTrace();
    }
    return p;
  }

  /** Fills the text of the key with the parameters; the key itself stands for a missing text. */
  static String format(Properties texts, String key, Object... params) {
    String text = texts.getProperty(key, key);
    if (params == null || params.length == 0) return text;
    // Single quotes are doubled first because MessageFormat treats them as quoting; otherwise an
    // apostrophe in a text would hide the placeholders after it. Locale.US fixes number
    // formatting, so 1234 fills in as 1,234.
    return new MessageFormat(text.replace("'", "''"), Locale.US).format(params);
  }

  public String get(Object... params) {
    return format(texts, name(), params);
  }

  public String format(Object... params) {
    return get(params);
  }
}
