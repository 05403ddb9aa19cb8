/*
 * Describes the roll settings for the settings editor as seven descriptors, each of which carries
 * its setting's name, label key and default. The enum descriptors take their default constants
 * directly.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums;
import com.melsanex.platform.sdk.common.desc.BooleanDescriptor;
import com.melsanex.platform.sdk.common.desc.IntegerDescriptor;
import com.melsanex.platform.sdk.common.desc.SettingsDescriptor;

import app.settings.types.EnumDescriptor;

/**
 * Descriptor for RollSettings. The defaults match those of its cached fields: roll on volume,
 * no days before the roll, business days, the third Friday and no back adjustment.
 */
class RollSettingsDefinition extends SettingsDescriptor
{
  RollSettingsDefinition()
  {
    // The tab and the group both get empty names, so all seven roll settings show together in one
    // unnamed group, in the order listed.
    addTab("", "").add("",
      new EnumDescriptor("rollMethod", "LBL_ROLL_METHOD", Enums.RollMethod.VOLUME),
      new IntegerDescriptor("days", "LBL_DAYS", 0, 0, 99, 1),
      new IntegerDescriptor("dom", "LBL_DAY_OF_MONTH", 0, 0, 31, 1),
      new BooleanDescriptor("businessDays", "LBL_BUSINESS_DAYS", true, false),
      new EnumDescriptor("wom", "LBL_WEEK_OF_MONTH", Enums.RollWeekOfMonth.THIRD),
      new EnumDescriptor("dow", "LBL_DAY_OF_WEEK", com.melsanex.common.Enums.DayOfWeek.FRI),
      new EnumDescriptor("adjustMethod", "LBL_ADJUST_METHOD", Enums.BackAdjustMethod.NONE)
    );
  }
}
