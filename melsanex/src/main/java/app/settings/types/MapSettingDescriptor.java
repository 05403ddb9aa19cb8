/*
 * Describes a setting whose value is a nested Settings object, built from a stored map by a
 * SettingsFactory. It offers no editor node. With no data or no factory it returns the default
 * value.
 */
package app.settings.types;

import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.SettingDescriptor;

import java.util.Map;

import javafx.scene.Node;

public class MapSettingDescriptor extends SettingDescriptor {

  private SettingsFactory factory;

  public MapSettingDescriptor(String id, String name, Settings defaultValue, SettingsFactory factory) {
    super(id, name, defaultValue, false);
    this.factory = factory;
  }

  @Override
  public Node createInputFX(Settings settings, boolean id_column) {
    return null;
  }

  @Override
  public Object fromJson(Object data) {
    if (data != null && factory != null)
      return factory.create((Map)data);
    return getDefaultValue();
  }
}
