/*
 * Describes a moving-average method setting. MAMethodPane edits the current value, and fromJson
 * passes the stored form to MAMethodInfo.parse together with the default MAMethodInfo.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.MAMethodInfo;
import com.melsanex.platform.sdk.common.Settings;

import app.settings.ui.MAMethodPane;

import javafx.scene.Node;

/**
 * A moving-average method setting, chosen in a MAMethodPane.
 */
public class MAMethodDesc extends SettingDescriptor {

  public MAMethodDesc(String id, String label, MAMethodInfo defaultValue, boolean disable) {
    // disable is passed on as supportsDisable.
    super(id, label, defaultValue, disable);
  }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    return new MAMethodPane(this, settings, readOnly);
  }

  @Override
  public Object fromJson(Object json) {
    return MAMethodInfo.parse(json, (MAMethodInfo)getDefaultValue());
  }
}
