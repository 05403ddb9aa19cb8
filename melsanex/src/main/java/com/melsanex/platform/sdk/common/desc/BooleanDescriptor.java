/*
 * Declares a yes/no setting shown as a check box that writes every toggle straight into the
 * Settings; fromJson reads the stored form leniently.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.Settings;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;

/**
 * A yes/no setting, edited with a check box.
 */
public class BooleanDescriptor extends SettingDescriptor {

  public BooleanDescriptor(String id, String label, Boolean defaultValue) {
    this(id, label, defaultValue, false);
  }

  public BooleanDescriptor(String id, String label, Boolean defaultValue, boolean disable) {
    super(id, label, defaultValue, disable);
  }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    CheckBox box = new CheckBox();
    // getBoolean also accepts text, so a stored "1" shows as checked.
    box.setSelected(settings.getBoolean(getId()));
    box.selectedProperty().addListener((o, oldValue, newValue) -> settings.set(getId(), newValue));
    box.setDisable(readOnly);
    return box;
  }

  @Override
  public Object fromJson(Object json) {
    // Null or empty input keeps the default, which may itself be null.
    if (json == null || json.toString().isEmpty()) return getDefaultValue();
    if (json instanceof Boolean) return json;
    // Boolean.parseBoolean ignores case, so "1", "true" and "TRUE" give true and anything else,
    // such as "yes", gives false.
    return "1".equals(json.toString()) || Boolean.parseBoolean(json.toString());
  }
}
