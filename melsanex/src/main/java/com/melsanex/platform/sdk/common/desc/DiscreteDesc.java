/*
 * Declares a setting whose value is one of a fixed list of name-value pairs. The value is held as
 * a StringInfo and chosen in a DiscreteEditor, which gets this descriptor and so can read the list
 * through getValues.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.NVP;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.StringInfo;

import app.settings.ui.DiscreteEditor;

import java.util.List;

import javafx.scene.Node;

/**
 * A setting whose value is one of a list of named values, chosen in a DiscreteEditor row.
 */
public class DiscreteDesc extends SettingDescriptor {
  /**
   * Kept as given, not copied, so later changes to the caller's list show up in the choices.
   */
  private final List<NVP> values;

  public DiscreteDesc(String id, String label, StringInfo defaultValue, List<NVP> values, boolean disable) {
    super(id, label, defaultValue, disable);
    this.values = values;
  }

  public List<NVP> getValues() {
    return values;
  }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    return new DiscreteEditor(this, settings, readOnly);
  }

  @Override
  public Object fromJson(Object json) {
    // StringInfo.parse keeps the default when no text is stored and builds the result through the
    // default's class.
    return StringInfo.parse(json, (StringInfo)getDefaultValue());
  }
}
