package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.Settings;

import javafx.scene.Node;

/**
 * An order quantity setting. The form sets its step and minimum from the quantity increment of
 * the chart's instrument before the spinner is built.
 */
public class QuantityDescriptor extends SettingDescriptor {
  private double minValue = 1;
  private double maxValue = Double.MAX_VALUE;
  private double step = 1;

  public QuantityDescriptor(String id, String label, double defaultValue) {
    super(id, label, defaultValue);
  }

  @Override
  public Double getDefaultValue() {
    return (Double)super.getDefaultValue();
  }

  /**
   * The bounds and step are copied into the spinner when createInputFX runs, so set them first.
   * Later changes reach only spinners built afterwards.
   */
  public void setMinValue(double minValue) {
    this.minValue = minValue;
  }

  public void setMaxValue(double maxValue) {
    this.maxValue = maxValue;
  }

  public void setStep(double step) {
    this.step = step;
  }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    return DoubleDescriptor.createSpinner(settings, getId(), minValue, maxValue, step, readOnly);
  }

  @Override
  public Object fromJson(Object json) {
    return DoubleDescriptor.toDouble(json, getDefaultValue());
  }
}
