/*
 * A single accessor for settings that editors change on the returned object itself.
 */
package model;

import com.melsanex.platform.sdk.common.Settings;

/**
 * Something that owns a set of settings that editors change in place.
 */
public interface SettingsHolder
{
  Settings getSettings();
}
