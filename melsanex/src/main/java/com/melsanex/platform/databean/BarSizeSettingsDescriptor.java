/*
 * Builds the descriptor for bar size settings as one tab with empty titles holding a time zone
 * picker, a numeric range and an enum choice.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums.BarSizeMethod;
import com.melsanex.platform.sdk.common.desc.SettingsDescriptor;

import app.settings.types.DoubleInfo;
import app.settings.types.EnumDescriptor;
import app.settings.types.EnumInfo;
import app.settings.types.RangeDescriptor;
import app.settings.types.TimeZoneDescriptor;

/** Descriptor for BarSizeSettings */
class BarSizeSettingsDescriptor extends SettingsDescriptor
{
  BarSizeSettingsDescriptor()
  {
    // The three descriptors are added in display order; the method choice defaults to WEEKLY and
    // turns stored text back into a constant with BarSizeMethod.valueOf, which throws
    // IllegalArgumentException for a name outside the enum.
    addTab("", "").add("", 
      new TimeZoneDescriptor("tz", "LBL_TIME_ZONE", CommonUtil.DEFAULT_TZ),  
      new RangeDescriptor("startTime", "LBL_DAYS", new DoubleInfo(3.24E07), 0.0, 99, 1),
      new EnumDescriptor("method", "LBL_METHOD", new EnumInfo(BarSizeMethod.WEEKLY), s -> { return BarSizeMethod.valueOf(s); }, BarSizeMethod.values())
    );
  }

}
