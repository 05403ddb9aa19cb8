/*
 * Looks up the texts of this package. get reads the bundle once it is loaded, formats the text
 * with MessageFormat only when arguments are given, and passes any key the bundle lacks to
 * BaseDialog.getString.
 */
package com.melsanex.platform.ui.watchlist;

import controls.BaseDialog;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of this package's wizards, panels and dialogs, read from strings.properties beside
 * this class. A key the file does not hold is looked up as the dialogs look up theirs
 * (BaseDialog.getString), where an unknown key stands for itself.
 */
final class WatchListStrings
{
  private static ResourceBundle strings;

  private WatchListStrings() {}

  /** The text of the key filled with the arguments ({0}, {1}, ...). */
  static String get(String key, Object... args)
  {
    if (key == null) return "";
    try {
      // The bundle is loaded on first use. When it is missing, strings stays null and loading is
      // tried again on the next call.
      if (strings == null) strings = ResourceBundle.getBundle("com.melsanex.platform.ui.watchlist.strings");
      if (strings.containsKey(key)) {
        String s = strings.getString(key);
        // Without arguments the text is returned raw, so quotes and braces in it are not
        // processed.
        return args == null || args.length == 0 ? s : MessageFormat.format(s, args);
      }
    }
    catch (MissingResourceException e) {
      // Without the file every key is looked up as the dialogs look up theirs.
    }
    return BaseDialog.getString(key, args);
  }
}
