/*
 * Lists every order book setting key with its starting value for the Settings mapping: order entry
 * defaults, which panels and columns show, row and grid layout, size limits, alignments and
 * colors. OrderBookSettings holds one shared instance of it.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.common.Enums.ExitAttach;
import com.melsanex.platform.common.Enums.OrderExpiry;
import com.melsanex.platform.common.Enums.TIF;
import com.melsanex.platform.sdk.common.ColorInfo;

import config.BottomPanelData;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import org.json.JSONObject;

/** Keys and defaults of OrderBookSettings. */
class OrderBookSettingsDefinition extends Settings.Definition
{
  @Override
  protected void doMapping()
  {
    map("quantity", 0.0f);
    map("exitStrategy", (String)null);
    // Without a saved TIF the panel falls back to the instrument's default.
    map("tif", TIF.class);
    // Like tif, orderExpiry and bottomPanel below are mapped by their class rather than by a
    // value.
    map("orderExpiry", OrderExpiry.class);
    map("attachMethod", ExitAttach.ENTRY_PRICE);
    map("bidTable", (JSONObject)null);
    map("askTable", (JSONObject)null);
    map("tb", true);
    map("qs", true);
    map("loc", Align.RIGHT);
    map("totals", true);
    map("showSpread", true);
    map("showPl", true);
    map("showExitStrategies", true);
    map("showButtons", true);
    // The buttons shown by default, given by their ids.
    map("buttons", CommonUtil.toList(new String[] { "buyMkt", "sellMkt", "flattenAll", "cancelAll", "reverse" }));
    map("bottomPanel", BottomPanelData.class);
    map("bottomPanelEnabled", false);
    map("mmColumn", true);
    map("valueColumn", true);
    map("sumColumn", true);
    map("expandMMs", false);
    map("showMMColors", false);
    // Market maker rows cycle through these colors, kept as JavaFX colors.
    map("mmColors", new ArrayList<javafx.scene.paint.Color>());
    // Several limits come as a value plus a separate flag, such as maxRows with maxRowsEnabled or
    // fixedRowHeight with fixedRowHeightEnabled; each flag starts off, so the value is kept but
    // not in force until the flag is set.
    map("maxRows", 100);
    map("maxRowsEnabled", false);
    map("updateInterval", 100);
    map("highlight", true);
    map("stripe", true);
    map("grid", false);
    map("gridColor", UIUtil.rgb(100, 100, 100));
    map("gridv", 1);
    map("gridh", 1);
    map("fixedRowHeight", 24);
    map("fixedRowHeightEnabled", false);
    map("tableFont", (Font)null);
    map("showBidAskTotals", true);
    map("showBidAskHist", true);
    // Null histogram fills mean the cells use the theme's buy and sell fills.
    map("bidHistFill", (Color)null);
    map("askHistFill", (Color)null);
    // fixedMaxSize and maxSize both start at 1000, and OrderBookSettings reads them as floats.
    map("fixedMaxSize", 1000);
    map("fixedMaxSizeEnabled", false);
    map("maxSize", 1000);
    map("maxSizeEnabled", false);
    map("maxVisible", true);
    map("bidPriceColor", (Color)null);
    map("askPriceColor", (Color)null);
    map("bidPriceAlign", Align.MIDDLE);
    map("askPriceAlign", Align.MIDDLE);
    map("bidAlign", Align.RIGHT);
    map("askAlign", Align.LEFT);
    // The bid and ask column fills are given as RGB components through UIUtil.rgb.
    map("bidColFill", new ColorInfo(UIUtil.rgb(48, 93, 133), false));
    map("askColFill", new ColorInfo(UIUtil.rgb(156, 43, 43), false));
  }
}
