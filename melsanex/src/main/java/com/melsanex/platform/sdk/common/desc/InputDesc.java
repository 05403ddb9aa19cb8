/*
 * Describes a study input setting whose default InputInfo holds the chosen input and an enabled
 * flag. InputSelectorPane edits it against the inputs array. fromJson swaps the parsed value for
 * the matching input object, so the stored value is the same object the chart offers.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.InputInfo;
import com.melsanex.platform.sdk.common.Settings;

import app.settings.ui.InputSelectorPane;

import javafx.scene.Node;

/**
 * The input of a study, chosen from the inputs the chart offers in an InputSelectorPane, with an
 * enabled flag. The inputs are filled in for the chart before the form is built.
 */
public class InputDesc extends SettingDescriptor {
  private Object[] inputs;

  public InputDesc(String id, String label, InputInfo defaultValue, Object[] inputs, boolean disable) {
    super(id, label, defaultValue, disable);
    this.inputs = inputs;
  }

  public Object[] getInputs() {
    return inputs;
  }

  public void setInputs(Object[] inputs) {
    this.inputs = inputs;
  }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    return new InputSelectorPane(this, settings, readOnly);
  }

  /** The stored text is matched back to the input with that text, when there is one. */
  @Override
  public Object fromJson(Object json) {
    InputInfo info = InputInfo.parse(json, (InputInfo)getDefaultValue());
    // When there are no inputs or nothing was parsed, the parsed info is returned without
    // matching.
    if (info == null || info.getValue() == null || inputs == null) return info;
    for (Object input : inputs) {
      // Inputs are compared by their toString. The first match wins and keeps the parsed enabled
      // flag.
      if (input != null && input.toString().equals(info.getValue())) return new InputInfo(input, info.isEnabled());
    }
    return info;
  }
}
