/*
 * Adds nothing to BarDescriptor; it edits and restores these bars like any bar setting, under a
 * type of its own.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.BarInfo;

/**
 * Price bars drawn by a study in place of the chart's bars, edited like other study bars.
 */
public class PriceBarDescriptor extends BarDescriptor {

  public PriceBarDescriptor(String id, String label, BarInfo defaultValue, boolean disable) {
    super(id, label, defaultValue, disable);
  }
}
