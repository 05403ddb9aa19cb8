/*
 * Maps a value to its display text for SettingsTab.setLabelFormatter's cells.
 */
package cu;

/**
 * The text a choice box shows for one of its values.
 */
public interface LabelFormatter<T> {
  String format(T value);
}
