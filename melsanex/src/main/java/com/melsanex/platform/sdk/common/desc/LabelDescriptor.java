/*
 * Puts a fixed text on the form. The text, passed through TimeFormatter.getString, is the whole
 * control, and it stores no value.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.sdk.common.Settings;

import javafx.scene.Node;
import javafx.scene.control.Label;

/**
 * A text shown on the form; it holds no setting value.
 */
public class LabelDescriptor extends SettingDescriptor {

  public LabelDescriptor(String text) {
    super("", text, null);
    // The text is already the control, so no separate label is shown before it.
    setShowLabel(false);
  }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    return new Label(TimeFormatter.getString(getLabel()));
  }

  @Override
  public Object fromJson(Object json) {
    // A label holds no setting value, so nothing is restored from JSON.
    return null;
  }
}
