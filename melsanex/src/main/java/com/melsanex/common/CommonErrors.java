/*
 * Maps each error code to a text loaded once, when the enum is first used, from a properties file
 * beside it; get fills in the parameters.
 */
package com.melsanex.common;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;

/**
 * Error codes of the shared library. The text of each code is read from CommonErrors.properties
 * beside this class; {0}, {1}, ... are replaced by the parameters.
 */
public enum CommonErrors {
  E_HTTP_DELETE, E_HTTP_GET_CODE, E_HTTP_POST;

  private static final Properties texts = new Properties();
  static {
    try (InputStream in = CommonErrors.class.getResourceAsStream("CommonErrors.properties")) {
      if (in != null) texts.load(in);
    } catch (Exception e) {
      CommonUtil.logger.warning("CommonErrors: " + CommonUtil.messageOf(e));
    }
  }

  public String get(Object... params) {
    // A code missing from the file, or a file that failed to load, shows the code's own name.
    String text = texts.getProperty(name(), name());
    // Without parameters the text is returned as stored, with no formatting.
    if (params == null || params.length == 0) return text;
    // Apostrophes are doubled so MessageFormat prints them instead of treating them as quotes; for
    // example "can't read {0}" keeps its apostrophe.
    return new MessageFormat(text.replace("'", "''"), c.a()).format(params);
  }
}
