/*
 * Describes a time-of-day span setting whose default TimeFrame is built from the constructor's
 * start, end and enabled values. TimeFrameEditor edits the current value, and fromJson passes the
 * stored form to TimeFrame.parse with the default.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.TimeFrame;

import app.settings.ui.TimeFrameEditor;

import javafx.scene.Node;

/**
 * A span of the day (start and end in milliseconds since midnight), edited in a TimeFrameEditor.
 */
public class TimeFrameDescriptor extends SettingDescriptor {

  /**
   * For 09:30 to 16:00, startTime is 34200000 and endTime is 57600000.
   */
  public TimeFrameDescriptor(String id, String label, int startTime, int endTime, boolean enabled, boolean disable) {
    super(id, label, new TimeFrame(startTime, endTime, enabled), disable);
  }

  /**
   * These read the default, not the value currently held in the settings.
   */
  public int getStartTime() { return ((TimeFrame)getDefaultValue()).getStartTime(); }
  public int getEndTime() { return ((TimeFrame)getDefaultValue()).getEndTime(); }
  public boolean isEnabled() { return ((TimeFrame)getDefaultValue()).isEnabled(); }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    return new TimeFrameEditor(this, settings, readOnly);
  }

  @Override
  public Object fromJson(Object json) {
    return TimeFrame.parse(json, (TimeFrame)getDefaultValue());
  }
}
