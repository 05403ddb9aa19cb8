package app.settings.types;

import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.FileInfo;
import com.melsanex.platform.sdk.common.MarkerInfo;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.BooleanDescriptor;
import com.melsanex.platform.sdk.common.desc.ColorDescriptor;
import com.melsanex.platform.sdk.common.desc.DateTimeDescriptor;
import com.melsanex.platform.sdk.common.desc.DoubleDescriptor;
import com.melsanex.platform.sdk.common.desc.FileDesc;
import com.melsanex.platform.sdk.common.desc.FontDescriptor;
import com.melsanex.platform.sdk.common.desc.IntegerDescriptor;
import com.melsanex.platform.sdk.common.desc.MarkerDescriptor;
import com.melsanex.platform.sdk.common.desc.SettingDescriptor;
import com.melsanex.platform.sdk.common.desc.StringDescriptor;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.Date;
import java.util.TimeZone;

/**
 * Factory for creating various types of {@link SettingDescriptor}s.
 */
public interface SettingFactory {
  /**
   * Every descriptor built here has "" as its display name.
   */
  default SettingDescriptor newStringSetting(String id, String value) {
    return new StringDescriptor(id, "", value);
  }

  default SettingDescriptor newMapSetting(String id, Settings defaultValue, SettingsFactory factory) {
    return new MapSettingDescriptor(id, "", defaultValue, factory);
  }

  default SettingDescriptor newDateTimeSetting(String id, Date defaultValue) {
    // A null date is stored as 0, the epoch itself.
    long time = defaultValue == null ? 0 : defaultValue.getTime();
    return new DateTimeDescriptor(id, "", time);
  }

  default SettingDescriptor newBooleanSetting(String id, boolean value) {
    return new BooleanDescriptor(id, "", value);
  }

  default SettingDescriptor newBooleanSetting(String id, Boolean value) {
    return new BooleanDescriptor(id, "", value);
  }

  default SettingDescriptor newColorSetting(String id, Color defaultValue) {
    return new ColorDescriptor(id, "", defaultValue);
  }

  default SettingDescriptor newColorSetting(String id, ColorInfo defaultValue) {
    return new ColorDescriptor(id, "", defaultValue, true);
  }

  default SettingDescriptor newFontSetting(String id, Font value) {
    return new FontDescriptor(id, "", value);
  }

  default SettingDescriptor newTimeZoneSetting(String id, TimeZone value) {
    return new TimeZoneDescriptor(id, "", value);
  }

  default SettingDescriptor newMarkerSetting(String id, MarkerInfo defaultValue) {
    return new MarkerDescriptor(id, "", defaultValue, true);
  }

  default SettingDescriptor newDoubleSetting(String id, double defaultValue) {
    return new DoubleDescriptor(id, "", defaultValue, -Double.MAX_VALUE, Double.MAX_VALUE, 1.0e-10D);
  }

  default SettingDescriptor newIntegerSetting(String id, int defaultValue) {
    // Covers the whole int range in steps of 1.
    return new IntegerDescriptor(id, "", defaultValue, Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
  }

  /**
   * @param defaultValue used as the default value as well as a prototype for the type of enum
   * @see #newEnumSetting(String, Class, Enum)
   */
  default SettingDescriptor newEnumSetting(String id, Enum defaultValue) {
    // getDeclaringClass is used so a constant with its own body still resolves to its enum type;
    // defaultValue must not be null.
    return newEnumSetting(id, defaultValue.getDeclaringClass(), defaultValue);
  }

  /**
   * Create a setting descriptor that restricts it's values to the provided enum type,
   * without a default value.
   * @see #newEnumSetting(String, Class, Enum)
   */
  default SettingDescriptor newEnumSetting(String id, Class enumClass) {
    // No default, so the stored EnumInfo holds a null value.
    return newEnumSetting(id, enumClass, null);
  }

  /**
   * Create a setting descriptor that restricts it's values to the provided enum type
   * with the given default value.
   * @param id id of this input
   * @param enumClass type of the enum to use
   * @param defaultValue the default value, may be null
   * @return a setting descriptor that is restricted to the values of the enum
   */
  @SuppressWarnings("unchecked")
  default SettingDescriptor newEnumSetting(String id, Class enumClass, Enum defaultValue) {
    // This parser accepts only exact-case names, not short codes; an unknown name is logged and
    // yields null.
    return new EnumDescriptor(id, "", new EnumInfo(defaultValue), (name) -> {
      try {
        return Enum.valueOf(enumClass, name); // must have the same case as the enum declaration
      }
      catch (Exception e) {
        com.melsanex.common.CommonUtil.logger.warning("Settings::map() error decoding enum: " + name + " type: " + enumClass + " error: " + e.getMessage());
      }
      return null;
    }, (Enum[])enumClass.getEnumConstants());
  }

  default SettingDescriptor newFileSetting(String id, File defaultValue) { return new FileDesc(id, "", new FileInfo(defaultValue)); }

}
