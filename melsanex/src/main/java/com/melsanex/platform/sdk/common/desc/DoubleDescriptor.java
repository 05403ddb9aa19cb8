package com.melsanex.platform.sdk.common.desc;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.sdk.common.Settings;

import javafx.scene.Node;
import javafx.scene.control.Spinner;

/**
 * A decimal number setting within a minimum and maximum, edited with a spinner.
 */
public class DoubleDescriptor extends SettingDescriptor {
  private final double minValue;
  private final double maxValue;
  private final double step;

  public DoubleDescriptor(String id, String label, double defaultValue, double minValue, double maxValue, double step) {
    // The default is stored boxed as a Double.
    super(id, label, defaultValue);
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.step = step;
  }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    return createSpinner(settings, getId(), minValue, maxValue, step, readOnly);
  }

  /** An editable spinner over the range that writes each new value into the settings. */
  static Spinner<Double> createSpinner(Settings settings, String id, double min, double max, double step, boolean readOnly) {
    Object v = settings.get(id);
    // A value that is not a number, such as null or text, starts the spinner at the minimum
    // instead.
    double value = v instanceof Number ? ((Number)v).doubleValue() : min;
    // UIUtil.editable is given the spinner and a callback that writes each new value under this
    // id.
    Spinner<Double> spinner = UIUtil.editable(new Spinner<>(min, max, value, step), newValue -> settings.set(id, newValue));
    spinner.setDisable(readOnly);
    return spinner;
  }

  @Override
  public Object fromJson(Object json) {
    return toDouble(json, getDefaultValue());
  }

  static Object toDouble(Object json, Object def) {
    // Null or empty input keeps the default.
    if (json == null || json.toString().isEmpty()) return def;
    if (json instanceof Number) return ((Number)json).doubleValue();
    // For example, "2.5" gives 2.5 and an integer 3 gives 3.0; non-numeric text throws
    // NumberFormatException.
    return Double.parseDouble(json.toString());
  }
}
