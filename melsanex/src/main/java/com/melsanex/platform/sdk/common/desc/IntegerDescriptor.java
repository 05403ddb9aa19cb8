/*
 * Describes a bounded whole-number setting. createInputFX builds a spinner over the minimum,
 * maximum and step, starting at the stored value and writing edits back. fromJson turns numbers or
 * numeric text into an int.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.sdk.common.Settings;

import javafx.scene.Node;
import javafx.scene.control.Spinner;

/**
 * A whole number setting within a minimum and maximum, edited with a spinner.
 */
public class IntegerDescriptor extends SettingDescriptor {
  private final int minValue;
  private final int maxValue;
  private final int step;

  public IntegerDescriptor(String id, String label, int defaultValue, int minValue, int maxValue, int step) {
    super(id, label, defaultValue);
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.step = step;
  }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    Spinner<Integer> spinner = UIUtil.editable(new Spinner<>(minValue, maxValue, settings.getInteger(getId()), step), v -> settings.set(getId(), v));
    spinner.setDisable(readOnly);
    return spinner;
  }

  @Override
  public Object fromJson(Object json) {
    if (json == null || json.toString().isEmpty()) return getDefaultValue();
    if (json instanceof Number) return ((Number)json).intValue();
    // Fractions are cut toward zero: "2.7" gives 2 and "-2.7" gives -2. Text that is not a number
    // throws NumberFormatException.
    return (int)Double.parseDouble(json.toString());
  }
}
