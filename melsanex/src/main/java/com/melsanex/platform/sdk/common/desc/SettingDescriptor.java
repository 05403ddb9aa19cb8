/*
 * Base of every setting descriptor. It holds the id the value is stored under, the label, the
 * default and the layout flags. Each subclass builds its control in createInputFX and parses
 * stored values in fromJson. SettingsDescriptor collects descriptors through tabs, groups and rows
 * and finds them by id.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.Settings;

import javafx.scene.Node;

/**
 * Describes one setting: its id, its label (a text key), its default value and how it is edited.
 * createInputFX builds the control that shows the setting's current value and writes changes back
 * into the settings; fromJson turns the stored JSON form back into a value.
 */
public abstract class SettingDescriptor {
  private final String id;
  private final String label;
  /**
   * Fixed at construction. Several subclasses override getDefaultValue to cast it to their own
   * value type, and some build their getters on it.
   */
  private final Object defaultValue;
  /**
   * Unlike the id, label and default, this can be changed after construction.
   */
  private boolean supportsDisable;
  private boolean showLabel = true;
  private int gridWidth;

  public SettingDescriptor(String id, String label, Object defaultValue) {
    // Without the flag, the setting cannot be switched off.
    this(id, label, defaultValue, false);
  }

  /**
   * @param supportsDisable true when the setting can be switched off with an enabled box
   */
  public SettingDescriptor(String id, String label, Object defaultValue, boolean supportsDisable) {
    this.id = id;
    this.label = label;
    this.defaultValue = defaultValue;
    this.supportsDisable = supportsDisable;
  }

  public String getId() {
    return id;
  }

  public String getLabel() {
    return label;
  }

  public Object getDefaultValue() {
    return defaultValue;
  }

  public boolean isSupportsDisable() {
    return supportsDisable;
  }

  public void setSupportsDisable(boolean supportsDisable) {
    this.supportsDisable = supportsDisable;
  }

  /** Whether the form shows the label before the control. */
  public boolean isShowLabel() {
    return showLabel;
  }

  public void setShowLabel(boolean showLabel) {
    this.showLabel = showLabel;
  }

  /** The number of grid columns the control spans in a grid layout group; 0 counts as one. */
  public int getGridWidth() {
    return gridWidth;
  }

  public void setGridWidth(int gridWidth) {
    this.gridWidth = gridWidth;
  }

  /**
   * Builds the control for this setting from its value in the settings.
   * @param readOnly true when the control is shown disabled
   */
  public abstract Node createInputFX(Settings settings, boolean readOnly);

  /** The value of a stored JSON form; a missing form gives the default. */
  public abstract Object fromJson(Object json);
}
