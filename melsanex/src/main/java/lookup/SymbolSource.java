/*
 * Gives every symbol source a text lookup that never fails.
 */
package lookup;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A source of symbols that reports its progress in text from SymbolSource.properties.
 */
public interface SymbolSource
{
  /**
   * Returns the text for the key, or the key itself when there is none.
   */
  default String getString(String key)
  {
    // The bundle name is the class name, lookup.SymbolSource; a missing bundle and a missing key
    // both raise MissingResourceException, so either case gives back the key.
    try { return ResourceBundle.getBundle(SymbolSource.class.getName()).getString(key); }
    catch (MissingResourceException e) { return key; }
  }
}
