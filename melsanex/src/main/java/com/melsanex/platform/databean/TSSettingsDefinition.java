/*
 * Declares every key of TSSettings with its default value, in the order doMapping is called. A
 * getter in TSSettings casts the stored value, so each default must keep the type its getter
 * expects: Number for counts and sizes, the enums for formats, FontInfo for the side fonts.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.common.Enums.TSPriceFormat;
import com.melsanex.platform.common.Enums.TSTimeFormat;
import com.melsanex.platform.sdk.common.FontInfo;

import java.awt.Color;
import java.awt.Font;

/** Keys and defaults of TSSettings. */
class TSSettingsDefinition extends Settings.Definition
{
  @Override
  protected void doMapping()
  {
    // rows and loc are mapped here but have no getter in TSSettings.
    map("rows", 1000);
    map("locked", false);
    map("stripe", true);
    map("grid", false);
    map("gridColor", UIUtil.rgb(100, 100, 100));
    // The vertical and horizontal grid widths both default to 1 and are only drawn when grid is
    // on.
    map("gridv", 1);
    map("gridh", 1);
    map("loc", Align.RIGHT);
    map("priceFormat", TSPriceFormat.FULL);
    map("timeFormat", TSTimeFormat.HH_MM_SS);
    map("fixedRowHeight", 20);
    map("fixedRowHeightEnabled", false);
    map("tableFont", (Font)null);
    // A null text color leaves the cells in the table's own color.
    map("textColor", (Color)null);
    // An end time of 0 means none; ticks after an enabled end time are not shown.
    map("endTime", 0L);
    map("endTimeEnabled", false);
    map("aggregate", false);
    map("aggPeriod", 1000);
    map("aggOid", false);
    // Disabled fonts leave the rows in the table font; an enabled font without a color takes the
    // up or down color of its side.
    map("atAskFont", new FontInfo(null, null, null, false));
    map("atBidFont", new FontInfo(null, null, null, false));
    map("aboveAskFont", new FontInfo(null, null, null, false));
    map("belowBidFont", new FontInfo(null, null, null, false));
    // With bigSizeEnabled, trades at least bigSize can use the two big fonts; bigSizeOnly narrows
    // the table to those trades.
    map("bigSizeEnabled", false);
    map("bigSizeOnly", false);
    map("bigSize", 100);
    map("atAskBigFont", new FontInfo(null, null, null, false));
    map("atBidBigFont", new FontInfo(null, null, null, false));
  }
}
