/*
 * Describes a setting limited to a set of enum constants. It keeps the allowed constants and an
 * EnumParser that turns stored text back into a constant, creates an EnumSettingRow as its editor,
 * and decodes stored values through EnumInfo.parse with the default value as fallback. Its
 * constructors either derive the parser and constants from the default value's enum class or take
 * them from the caller.
 */
package app.settings.types;

import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.SettingDescriptor;

import javafx.scene.Node;

import app.settings.ui.EnumSettingRow;

public class EnumDescriptor extends SettingDescriptor {
  private Enum[] constants;
  private EnumParser parser;

  // Converts the enum name to the enum.  Honors short codes
  static Enum parseEnum(Class enumClass, String name) {
    try {
      try {
        // A constant whose shortCode property equals the name wins before the plain name lookup.
        // If reading the property fails, the error is printed and the name lookup still runs.
        for (Enum ev : (Enum[]) enumClass.getEnumConstants()) {
          Object sc = com.melsanex.common.CommonUtil.getProperty(ev, "shortCode");
          if (com.melsanex.common.CommonUtil.isEqual(name, sc))
            return ev;
        }
      }
      catch(Exception e) { e.printStackTrace(); }
      return Enum.valueOf(enumClass, name);
    }
    catch (Exception e) {
      com.melsanex.common.CommonUtil.logger.warning("EnumDesc::fromString() error decoding enum: " + name + " type: " + enumClass + " error: " + e.getMessage());
      // Unknown names are logged and give null rather than an exception.
      return null;
    }
  }

  public EnumDescriptor(String id, String name, Enum defaultValue) {
    this(id, name, defaultValue, false);
  }

  public EnumDescriptor(String id, String name, Enum defaultValue, boolean disable) {
    super(id, name, new EnumInfo(defaultValue));
    // The default value must be non-null here, because its class supplies the constants.
    final Class<? extends Enum> enumClass = defaultValue.getDeclaringClass();
    parser = s -> parseEnum(enumClass, s);
    constants = enumClass.getEnumConstants();
    setSupportsDisable(disable);
  }

  public EnumDescriptor(String id, String name, EnumInfo defaultValue, boolean disable) {
    this(id, name, defaultValue, (s) -> parseEnum(defaultValue.getValue().getDeclaringClass(), s),  (Enum[])defaultValue.getValue().getDeclaringClass().getEnumConstants(), disable);
  }

  public EnumDescriptor(String id, String name, EnumInfo defaultValue, EnumParser parser, Enum[] values) {
    this(id, name, defaultValue, parser, values, false);
  }

  public EnumDescriptor(String id, String name, EnumInfo defaultValue, EnumParser parser, Enum[] values, boolean disable) {
    super(id, name, defaultValue);
    setSupportsDisable(disable);
    this.parser = parser;
    this.constants = values;
  }

  public EnumParser getParser() { return parser; }

  public Enum[] getConstants() { return constants; }

  @Override
  public Node createInputFX(Settings settings, boolean id_column) {
    return new EnumSettingRow(this, settings, id_column);
  }

  @Override
  public Object fromJson(Object def) {
    return EnumInfo.parse(def, (EnumInfo)getDefaultValue(), parser);
  }
}
