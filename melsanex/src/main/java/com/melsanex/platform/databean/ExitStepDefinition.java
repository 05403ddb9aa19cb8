/*
 * Declares an exit step's keys. qtyPer is a percentage of the trade quantity and both offsets
 * count ticks, as ExitTrigger reads them; the stop and target types are given no default.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums.ExitStop;
import com.melsanex.platform.common.Enums.ExitTarget;

/** Keys and defaults of an ExitStep: the whole quantity, offsets of 10, stop and target enabled. */
class ExitStepDefinition extends Settings.Definition
{
  @Override
  protected void doMapping()
  {
    map("qtyPer", 100.0);
    map("stopOffset", 10.0);
    map("stopType", ExitStop.class);
    map("stopEnabled", true);
    map("targetOffset", 10.0);
    map("targetType", ExitTarget.class);
    map("targetEnabled", true);
  }
}
