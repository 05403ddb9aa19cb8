/*
 * Describes a study input chosen in a plain combo box. The combo lists the inputs array and writes
 * the picked object into the settings, and fromJson maps stored text back to one of those objects.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.Settings;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;

/**
 * The input of a study, chosen in a combo box from the inputs the chart offers. The inputs are
 * filled in for the chart before the form is built.
 */
public class InputDescriptor extends SettingDescriptor {
  private Object[] inputs;

  public InputDescriptor(String id, String label, Object defaultValue, Object[] inputs) {
    super(id, label, defaultValue);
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
    ComboBox<Object> combo = new ComboBox<>();
    if (inputs != null) combo.getItems().setAll(inputs);
    combo.setValue(settings.getInput(getId()));
    combo.valueProperty().addListener((o, oldValue, newValue) -> {
      // A null selection is not written, so clearing the box leaves the last input in the
      // settings.
      if (newValue != null) settings.set(getId(), newValue);
    });
    combo.setDisable(readOnly);
    return combo;
  }

  /** The stored text is matched back to the input with that text, when there is one. */
  @Override
  public Object fromJson(Object json) {
    if (json == null || json.toString().isEmpty()) return getDefaultValue();
    if (inputs != null) {
      for (Object input : inputs) {
        if (input != null && input.toString().equals(json.toString())) return input;
      }
    }
    // When no input matches, or setInputs has not run yet, the stored text itself becomes the
    // value as a String.
    return json.toString();
  }
}
