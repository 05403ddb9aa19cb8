/*
 * Describes a study path style setting. The color and advanced-panel flags are fixed at
 * construction and read back through their getters, PathStylePane edits the current value, and
 * fromJson passes the stored form to PathInfo.parse with the default PathInfo.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.PathInfo;
import com.melsanex.platform.sdk.common.Settings;

import app.settings.ui.PathStylePane;

import javafx.scene.Node;

/**
 * The style of a study's path, edited in a PathStylePane, with a button to the full path dialog
 * when the advanced panel is supported.
 */
public class PathDescriptor extends SettingDescriptor {
  private final boolean supportsColor;
  private final boolean supportsAdvancedPanel;

  public PathDescriptor(String id, String label, PathInfo defaultValue, boolean supportsColor, boolean supportsAdvancedPanel, boolean disable) {
    super(id, label, defaultValue, disable);
    this.supportsColor = supportsColor;
    this.supportsAdvancedPanel = supportsAdvancedPanel;
  }

  @Override
  public PathInfo getDefaultValue() {
    return (PathInfo)super.getDefaultValue();
  }

  public boolean isSupportsColor() {
    return supportsColor;
  }

  public boolean isSupportsAdvancedPanel() {
    return supportsAdvancedPanel;
  }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    return new PathStylePane(this, settings, readOnly);
  }

  @Override
  public Object fromJson(Object json) {
    return PathInfo.parse(json, getDefaultValue());
  }
}
