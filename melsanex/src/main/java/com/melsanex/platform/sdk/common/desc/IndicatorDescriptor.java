/*
 * Describes a study's axis value label setting. IndicatorSettingRow edits it, and fromJson passes
 * the stored form to IndicatorInfo.parse with the default IndicatorInfo.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.IndicatorInfo;
import com.melsanex.platform.sdk.common.Settings;

import app.settings.ui.IndicatorSettingRow;

import javafx.scene.Node;

/**
 * The value label of a study on the axis, edited in an IndicatorSettingRow.
 */
public class IndicatorDescriptor extends SettingDescriptor {

  public IndicatorDescriptor(String id, String label, IndicatorInfo defaultValue, boolean disable) {
    super(id, label, defaultValue, disable);
  }

  @Override
  public IndicatorInfo getDefaultValue() {
    return (IndicatorInfo)super.getDefaultValue();
  }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    return new IndicatorSettingRow(this, settings, readOnly);
  }

  @Override
  public Object fromJson(Object json) {
    return IndicatorInfo.parse(json, getDefaultValue());
  }
}
