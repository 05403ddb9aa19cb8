/*
 * Describes an exit point setting whose default ExitPoint is built from the constructor's pips,
 * lots and enabled values. The getters read those defaults back, ExitPointSettingRow edits the
 * current value, and fromJson passes the stored form to ExitPoint.parse together with that
 * default.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.ExitPoint;
import com.melsanex.platform.sdk.common.Settings;

import app.settings.ui.ExitPointSettingRow;

import javafx.scene.Node;

/**
 * An exit point setting (pips and lots), edited in an ExitPointSettingRow.
 */
public class ExitPointDescriptor extends SettingDescriptor {

  public ExitPointDescriptor(String id, String label, int pips, int lots, boolean enabled, boolean disable) {
    super(id, label, new ExitPoint(pips, lots, enabled), disable);
  }

  /**
   * Reads the default, not the value currently held in the settings.
   */
  public int getPips() {
    return ((ExitPoint)getDefaultValue()).getPips();
  }

  public int getLots() {
    return ((ExitPoint)getDefaultValue()).getLots();
  }

  public boolean isEnabled() {
    return ((ExitPoint)getDefaultValue()).isEnabled();
  }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    return new ExitPointSettingRow(this, settings, readOnly);
  }

  @Override
  public Object fromJson(Object json) {
    return ExitPoint.parse(json, (ExitPoint)getDefaultValue());
  }
}
