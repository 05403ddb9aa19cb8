/*
 * Describes a shading setting in one of two forms: a single pair of line keys with a shade type,
 * or a list of line pairs. Either constructor builds the matching default ShadeInfo and keeps its
 * arguments in fields for the getters. fromJson passes the stored form to ShadeInfo.parse with
 * that default.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.Enums;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.ShadeInfo;

import app.settings.ui.ShadeSettingsPane;

import java.awt.Color;
import java.util.List;

import javafx.scene.Node;

/**
 * The shading between two lines of a study (or between several pairs of lines), edited in a
 * ShadeSettingsPane as a color and a display flag.
 */
public class ShadeDescriptor extends SettingDescriptor {
  private final List<String[]> linePairs;
  private final String lineKey1, lineKey2;
  private final Enums.ShadeType shadeType;
  private final Color color;
  private final boolean enabled;

  public ShadeDescriptor(String id, String label, String lineKey1, String lineKey2, Enums.ShadeType shadeType, Color color, boolean enabled,
      boolean disable) {
    super(id, label, new ShadeInfo(lineKey1, lineKey2, shadeType, color, enabled), disable);
    // The single-pair form has no pair list.
    this.linePairs = null;
    this.lineKey1 = lineKey1;
    this.lineKey2 = lineKey2;
    this.shadeType = shadeType;
    this.color = color;
    this.enabled = enabled;
  }

  public ShadeDescriptor(String id, String label, List<String[]> linePairs, Color color, boolean enabled, boolean disable) {
    super(id, label, new ShadeInfo(linePairs, color, enabled), disable);
    this.linePairs = linePairs;
    // The list form leaves the single keys and the shade type null, so these getters return null
    // for it.
    this.lineKey1 = null;
    this.lineKey2 = null;
    this.shadeType = null;
    this.color = color;
    this.enabled = enabled;
  }

  public List<String[]> getLinePairs() { return linePairs; }
  public String getLineKey1() { return lineKey1; }
  public String getLineKey2() { return lineKey2; }
  public Enums.ShadeType getShadeType() { return shadeType; }
  /**
   * These getters return the constructor's values, not the value currently held in the settings.
   */
  public Color getColor() { return color; }
  public boolean isEnabled() { return enabled; }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    return new ShadeSettingsPane(this, settings, readOnly);
  }

  @Override
  public Object fromJson(Object json) {
    return ShadeInfo.parse(json, (ShadeInfo)getDefaultValue());
  }
}
