/*
 * Declares a color setting whose value is a ColorInfo. Editing is handed to ColorEditor, and the
 * stored form is read back by ColorInfo.parse against the default.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.Settings;

import app.settings.ui.ColorEditor;

import java.awt.Color;

import javafx.scene.Node;

/**
 * A color setting with an enabled flag, edited in a ColorEditor row.
 */
public class ColorDescriptor extends SettingDescriptor {

  /** An enabled color that cannot be switched off. */
  public ColorDescriptor(String id, String label, Color defaultValue) {
    // The plain color becomes an enabled ColorInfo, and false is passed as the disable flag.
    this(id, label, new ColorInfo(defaultValue, true), false);
  }

  public ColorDescriptor(String id, String label, ColorInfo defaultValue, boolean disable) {
    super(id, label, defaultValue, disable);
  }

  @Override
  public ColorInfo getDefaultValue() {
    // Both constructors only accept ColorInfo defaults, so this cast holds for values given
    // through them.
    return (ColorInfo)super.getDefaultValue();
  }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    return new ColorEditor(this, settings, readOnly);
  }

  @Override
  public Object fromJson(Object json) {
    return ColorInfo.parse(json, getDefaultValue());
  }
}
