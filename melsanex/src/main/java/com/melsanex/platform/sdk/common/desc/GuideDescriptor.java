/*
 * Describes a guide line setting. The default GuideInfo supplies the colors, width, dash and
 * enabled state through the getters. The numeric bounds, the step and the edit-value flag are kept
 * for GuideSettingRow, and fromJson passes the stored form to GuideInfo.parse with the default.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.GuideInfo;
import com.melsanex.platform.sdk.common.Settings;

import app.settings.ui.GuideSettingRow;

import java.awt.Color;

import javafx.scene.Node;

/**
 * A guide line setting, edited in a GuideSettingRow. The value is kept within the minimum and
 * maximum in steps of the step, and is editable only when the descriptor allows it.
 */
public class GuideDescriptor extends SettingDescriptor {
  private final double minValue;
  private final double maxValue;
  private final double step;
  private final boolean editValue;

  /**
   * disable is passed on as supportsDisable, which marks the setting as one that can be switched
   * off.
   */
  public GuideDescriptor(String id, String label, GuideInfo defaultValue, double minValue, double maxValue, double step, boolean editValue,
      boolean disable) {
    super(id, label, defaultValue, disable);
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.step = step;
    this.editValue = editValue;
  }

  @Override
  public GuideInfo getDefaultValue() {
    return (GuideInfo)super.getDefaultValue();
  }

  /**
   * These read the default guide, not the value currently held in the settings.
   */
  public Color getLineColor() { return getDefaultValue().getLineColor(); }
  public Color getLabelColor() { return getDefaultValue().getLabelColor(); }
  public Color getTextColor() { return getDefaultValue().getTextColor(); }
  public float getWidth() { return getDefaultValue().getWidth(); }
  public float[] getDash() { return getDefaultValue().getDash(); }
  public boolean isEnabled() { return getDefaultValue().isEnabled(); }
  public double getMinValue() { return minValue; }
  public double getMaxValue() { return maxValue; }
  public double getStep() { return step; }

  public boolean supportsEditValue() {
    return editValue;
  }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    return new GuideSettingRow(this, settings, readOnly);
  }

  @Override
  public Object fromJson(Object json) {
    return GuideInfo.parse(json, getDefaultValue());
  }
}
