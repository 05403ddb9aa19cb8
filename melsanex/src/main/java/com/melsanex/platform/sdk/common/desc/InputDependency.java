/*
 * Base for links between one source setting and its dependent settings. Subclasses fill
 * dependentFields and implement onSourceUpdated. isSource tells which setting's change should
 * trigger an update, and areConditionsMet gates the dependents. SettingsDescriptor.getDependencies
 * finds a dependency through its dependentFields list.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Ties the controls of dependent settings to the value of a source setting. The form calls
 * onSourceUpdated with the controls keyed by setting id once it is built and again whenever the
 * settings change. When the conditions are not met, a dependency that hides controls keeps the
 * dependent settings off the form.
 */
public abstract class InputDependency {
  private final String source;
  /**
   * Subclasses add the dependent setting ids here. getDependentFields returns this same list, not
   * a copy.
   */
  protected List<String> dependentFields = new ArrayList<>();
  /**
   * Set only through setSettingsDescriptor. addDependency in SettingsDescriptor does not set it,
   * so it stays null until a caller does.
   */
  private SettingsDescriptor settingsDescriptor;
  private boolean hideControl;

  public InputDependency(String source) {
    this.source = source;
  }

  /** The id of the setting the others depend on. */
  public String getSource() {
    return source;
  }

  /** Whether the setting with the id is a source of this dependency, so that its changes update the dependents. */
  public boolean isSource(String id) {
    // A dependency with no source matches no id, and a null id never matches.
    return source != null && source.equals(id);
  }

  public List<String> getDependentFields() {
    return dependentFields;
  }

  public SettingsDescriptor getSettingsDescriptor() {
    return settingsDescriptor;
  }

  public void setSettingsDescriptor(SettingsDescriptor settingsDescriptor) {
    this.settingsDescriptor = settingsDescriptor;
  }

  public boolean isHideControl() {
    return hideControl;
  }

  public void setHideControl(boolean hideControl) {
    this.hideControl = hideControl;
  }

  /** True when the dependent settings apply with the current values; without conditions, always. */
  public boolean areConditionsMet(Settings settings) {
    return true;
  }

  /**
   * Updates the dependent controls after the source changed.
   * @param dependentNodes the controls of the form keyed by setting id
   */
  public abstract void onSourceUpdated(Settings settings, Map dependentNodes);
}
