/*
 * Back-adjusts each bar in place and passes it to the next operation in the chain. The difference
 * methods add offset to open, high, low and close, and RATIO multiplies them by ratio. A null or
 * NONE method forwards the bar unchanged. Bars must be bars.Bar2, or the cast throws.
 */
package com.melsanex.platform.service;

import com.melsanex.platform.common.Enums;
import com.melsanex.platform.sdk.common.Bar;
import com.melsanex.platform.sdk.common.BarOperation;

class BackAdjustOperation implements BarOperation
{
  bars.Bar2 currentBar;
  float offset;
  float ratio;
  Enums.BackAdjustMethod method;
  BarOperation next;

  @Override
  public void onBar(Bar bar) 
  {
    currentBar = (bars.Bar2)bar;
    if (method == null || method == Enums.BackAdjustMethod.NONE)
      next.onBar(bar);
    else {
      bars.Bar2 wb = (bars.Bar2)bar;
      switch (method) {
        case DIFFERENCE:
        case CUM_DIFF:
          if (offset != 0) {
            wb.setOpen(wb.getOpen() + offset);
            wb.setHigh(wb.getHigh() + offset);
            wb.setLow(wb.getLow() + offset);
            wb.setClose(wb.getClose() + offset);
          }
          break;
        case RATIO:
          // A ratio of zero is treated as no adjustment, because multiplying by zero would turn
          // every price into 0.
          if (ratio != 0) {
            wb.setOpen(wb.getOpen() * ratio);
            wb.setHigh(wb.getHigh() * ratio);
            wb.setLow(wb.getLow() * ratio);
            wb.setClose(wb.getClose() * ratio);
          }
          break;
      }
      next.onBar(bar);
    }
  }
  
}
