/*
 * Describes a text setting whose value is a StringInfo. It is edited in a TextStyleEditor and
 * decoded with StringInfo.parse against the default. It carries trimmed and required flags and a
 * text string, all fixed at construction and exposed through getters.
 */
package app.settings.types;

import app.settings.ui.TextStyleEditor;

import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.StringInfo;
import com.melsanex.platform.sdk.common.desc.SettingDescriptor;

import javafx.scene.Node;

public class StringOptionDescriptor extends SettingDescriptor {

  private boolean trimmed;
  private boolean required;
  private String text;

  public StringOptionDescriptor(String id, String name, StringInfo defaultValue) {
    // The short form has both flags off, empty text and no disable support.
    this(id, name, defaultValue, false, false, "", false);
  }

  public StringOptionDescriptor(String id, String name, StringInfo defaultValue, boolean trimmed, boolean required, String text, boolean disable) {
    super(id, name, defaultValue);
    setSupportsDisable(disable);
    this.trimmed = trimmed;
    this.required = required;
    this.text = com.melsanex.common.CommonUtil.trim(text);
  }

  public boolean isTrimmed() { return trimmed; }
  public boolean isRequired() { return required; }
  public String getText() { return text; }

  @Override
  public Node createInputFX(Settings settings, boolean id_column) {
    return new TextStyleEditor(this, settings, id_column);
  }

  @Override
  public Object fromJson(Object o) {
    return StringInfo.parse(o, (StringInfo)getDefaultValue());
  }
}
