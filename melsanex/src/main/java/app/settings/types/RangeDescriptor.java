/*
 * Describes a numeric setting bounded by a minimum, a maximum and a step. It is edited through a
 * SpinnerPane and stored as a DoubleInfo, decoded with DoubleInfo.parse against the default. The
 * bounds, the step and the roundToStep flag are fixed at construction and exposed only through
 * getters.
 */
package app.settings.types;

import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.SettingDescriptor;

import javafx.scene.Node;

import app.settings.ui.SpinnerPane;

public class RangeDescriptor extends SettingDescriptor {

  private double minValue;
  private double maxValue;
  private double step;
  private boolean roundToStep = false;

  public RangeDescriptor(String id, String name, DoubleInfo defaultValue, double minimum, double maximum, double step) {
    // This shorter form leaves roundToStep false.
    this(id, name, defaultValue, minimum, maximum, step, false);
  }

  public RangeDescriptor(String id, String name, DoubleInfo defaultValue, double minimum, double maximum, double step, boolean roundToStep) {
    super(id, name, defaultValue);
    this.minValue = minimum;
    this.maxValue = maximum;
    this.step = step;
    this.roundToStep = roundToStep;
  }

  public double getMinValue() { return minValue; }
  public double getMaxValue() { return maxValue; }
  public double getStep() { return step; }
  public boolean isRoundToStep() { return roundToStep; }

  @Override
  public Node createInputFX(Settings settings, boolean id_column) {
    return new SpinnerPane(this, settings, id_column);
  }

  @Override
  public Object fromJson(Object def) {
    return DoubleInfo.parse(def, (DoubleInfo)getDefaultValue());
  }
}
