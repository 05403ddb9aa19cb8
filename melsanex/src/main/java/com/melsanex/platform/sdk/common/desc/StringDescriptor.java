/*
 * Describes a text setting. The text field starts from the stored value's text, and every edit
 * writes the whole text back.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.Settings;

import javafx.scene.Node;
import javafx.scene.control.TextField;

/**
 * A text setting, edited in a text field.
 */
public class StringDescriptor extends SettingDescriptor {

  public StringDescriptor(String id, String label, String defaultValue) {
    super(id, label, defaultValue);
  }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    Object v = settings.get(getId());
    TextField field = new TextField(v == null ? "" : v.toString());
    field.textProperty().addListener((o, oldValue, newValue) -> settings.set(getId(), newValue));
    field.setDisable(readOnly);
    return field;
  }

  @Override
  public Object fromJson(Object json) {
    // Only null falls back to the default; any other stored form is kept as its text.
    return json == null ? getDefaultValue() : json.toString();
  }
}
