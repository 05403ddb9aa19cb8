/*
 * One-method callback that SettingsTab's listener-taking factories call with each new value.
 */
package cu;

/**
 * Told the new value when the user changes a setting's editor (a font, colour or choice).
 */
public interface FontChangeListener<T> {
  void changed(T value);
}
