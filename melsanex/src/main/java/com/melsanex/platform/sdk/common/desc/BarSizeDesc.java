/*
 * Declares a bar size setting whose editing is handed to BarSizeEditor and whose stored form is
 * read back by BarSizeInfo.parse against this descriptor's default.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.BarSizeInfo;
import com.melsanex.platform.sdk.common.Settings;

import app.settings.ui.BarSizeEditor;

import javafx.scene.Node;

/**
 * A bar size setting, chosen from the configured bar sizes in a BarSizeEditor row.
 */
public class BarSizeDesc extends SettingDescriptor {

  public BarSizeDesc(String id, String label, BarSizeInfo defaultValue, boolean disable) {
    super(id, label, defaultValue, disable);
  }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    return new BarSizeEditor(this, settings, readOnly);
  }

  @Override
  public Object fromJson(Object json) {
    return BarSizeInfo.parse(json, (BarSizeInfo)getDefaultValue());
  }
}
