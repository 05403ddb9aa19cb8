/*
 * Declares a time setting held as epoch milliseconds in a Long, edited by DateTimeEditor, with a
 * flag for date-only editing. fromJson reads a null stored value as null, which is how
 * Settings.toJson keeps a switched off date.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.Settings;

import app.settings.ui.DateTimeEditor;

import javafx.scene.Node;

/**
 * A point in time (epoch milliseconds), or a date only, edited in a DateTimeEditor row. A null
 * value stands for a switched off setting.
 */
public class DateTimeDescriptor extends SettingDescriptor {
  private final boolean dateOnly;

  public DateTimeDescriptor(String id, String label, long defaultValue) {
    this(id, label, defaultValue, false);
  }

  public DateTimeDescriptor(String id, String label, long defaultValue, boolean dateOnly) {
    // No disable flag is passed to the base constructor here.
    super(id, label, defaultValue);
    this.dateOnly = dateOnly;
  }

  @Override
  public Long getDefaultValue() {
    return (Long)super.getDefaultValue();
  }

  public boolean isDateOnly() {
    return dateOnly;
  }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    return new DateTimeEditor(this, settings, readOnly);
  }

  @Override
  public Object fromJson(Object json) {
    // A null must stay null rather than fall back to the default, or a switched off date would
    // turn back on when loaded.
    if (json == null) return null;
    if (json.toString().isEmpty()) return getDefaultValue();
    if (json instanceof Number) return ((Number)json).longValue();
    // Numeric text becomes that long; any other text throws NumberFormatException.
    return Long.valueOf(json.toString());
  }
}
