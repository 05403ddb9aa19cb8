/*
 * Builds a Settings object from a stored map, as MapSettingDescriptor does when decoding.
 */
package app.settings.types;

import com.melsanex.platform.sdk.common.Settings;

import java.util.Map;

public interface SettingsFactory {
  Settings create(Map data);
}
