/*
 * A single callback that is handed the source, so one listener can serve several objects.
 */
package app.bean;

/**
 * Told by a ChangeNotifier that the settings of its source object have changed.
 */
public interface SettingsListener {
  void changed(Object source);
}
