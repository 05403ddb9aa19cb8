/*
 * Declares the starting value of every setting in one settings definition: doMapping calls map
 * once per key with its default, and calls mapOldNames for a few keys that also answer to an
 * earlier name. Cell classes such as AskCell and AskCountCell read keys with these names, either
 * through getters of the same name or by key string. When a colour is null, or a ColorInfo is
 * disabled, those cells fall back to a row or theme fill. That is why many colour defaults below
 * are null or disabled.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.Colors2;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.common.Enums.ExitAttach;
import com.melsanex.platform.common.Enums.OrderExpiry;
import com.melsanex.platform.common.Enums.TIF;
import com.melsanex.platform.common.FontProvider;
import com.melsanex.platform.common.themes.Colors;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.FontInfo;

import brand.BrandConfig;

import panel.BottomPanelFormat;

import java.awt.Color;
import java.awt.Font;

import org.json.JSONObject;

class GuideEditorDialog extends Settings.Definition {
    @Override
    protected void doMapping() {
        // A bare null would not select one overload of map, so each null default below is cast
        // (String, JSONObject, Font, Color, float[]) to fix which overload Java binds.
        map("quantity", 0.0f);
        map("exitStrategy", (String)null);
        map("tif", TIF.GTC);
        map("attachMethod", ExitAttach.ENTRY_PRICE);
        map("table", (org.json.JSONObject)null);
        map("rows", 1000);
        // maxDepth comes with a separate maxDepthEnabled switch; the same value-plus-switch
        // pairing recurs for fixedRowHeight, mboFilter, fixedMaxSize, maxBidAskSize, drMillis and
        // mdLevels.
        map("maxDepth", 50);
        map("maxDepthEnabled", false);
        map("stripe", true);
        map("loc", Align.RIGHT);
        // orderExpiry is given its enum class rather than a constant, so no starting value is
        // chosen here.
        map("orderExpiry", OrderExpiry.class);
        map("scalePrice", false);
        map("locked", true);
        map("orderTicket", false);
        // Each mapOldNames call comes after the map call for its key (orderTicket, grid, totals,
        // entryExit, qs), so the current key is registered before the earlier name is tied to it;
        // keep that order when adding one.
        mapOldNames("orderTicket", "showOrderTicket");
        map("doubleClickOrder", false);
        map("usePips", false);
        map("showAccountChoice", true);
        map("grid", false);
        mapOldNames("grid", "showGrid");
        map("gridColor",  UIUtil.rgb(100,100,100));
        map("gridv",  1);
        map("gridh",  1);
        map("totals", true);
        mapOldNames("totals", "showTotals");
        map("entryExit", false);
        map("showExitStrategies", true);
        mapOldNames("entryExit", "showEntryExit");
        map("pl", true);
        map("qs", true);
        map("tb", true);
        mapOldNames("qs", "showQS");
        map("bidAsk", true);
        map("histogram", true);
        map("recenterOffset", 10);
        map("recenterEnabled", true);
        map("recenterAll", false);
        map("noRecenterOnMouse", false);
        map("singleOrderColumn", true);
        map("showFilledOrders", false);
        map("updateInterval", 100);
        map("showSpread", true);
        map("showPl", true);
        map("fixedRowHeight", 24);
        map("fixedRowHeightEnabled", false);
        map("tableFont", (Font)null);
        map("showOrderBrackets", true);
        map("formatMK", true);
        map("bidDivider", new BorderInfo(1f, UIUtil.rgb(232, 232, 25), true));
        map("centerDivider", new BorderInfo(4f, null, false));
        map("highDivider", new BorderInfo(4f, Colors.getHighPrice(), false));
        map("lowDivider", new BorderInfo(4f, Colors.getLowPrice(), false));
        map("offsetDivider", new BorderInfo(2f, null, false));
        map("priceColAlign", Align.RIGHT);
        // ColorInfo values carry an enabled state that the cells test with isEnabled(); when it is
        // off, AskCell and AskDeltaCell draw the row background instead of the stored colour.
        map("priceColFill", new ColorInfo(UIUtil.rgb(50,50,50), false));
        map("priceText", (Color)null);
        map("priceSessionFill", new ColorInfo(UIUtil.rgb(192,192,192), false));
        map("priceAskFill", new ColorInfo(UIUtil.rgb(0,0,255), false));
        map("priceBidFill", new ColorInfo(UIUtil.rgb(255,0,0), false));
        map("avgEntry", new ColorInfo(UIUtil.rgb(240,0,0), false));
        map("avgEntryLong", Colors.getBuy());
        map("showEntryQty", true);
        map("theoAvg", new ColorInfo(UIUtil.rgb(240,0,0), false));
        map("theoAvgLong", Colors.getBuy());
        map("showTheoQty", true);
        map("bidPrice", new ColorInfo(UIUtil.rgb(128,128,128), true));
        map("askPrice", new ColorInfo(UIUtil.rgb(128,128,128), true));
        map("lastPrice", new ColorInfo(Colors2.WHITE, true));
        map("lastPriceRow", new ColorInfo(Colors2.WHITE, false));
        map("highPrice", new ColorInfo(UIUtil.rgb(60,60,150), false));
        map("lowPrice", new ColorInfo(UIUtil.rgb(150,60,60), false));
        map("openPrice", new ColorInfo(UIUtil.rgb(0,204,0), false));
        map("prevClosePrice", new ColorInfo(UIUtil.rgb(165,42,42), false));
        map("settlePrice", new ColorInfo(Colors2.GREEN, false));
        map("showLastSize", false);
        map("cumLastSize", true);
        map("allowPriceColTrades", false);
        map("openRange", new ColorInfo(Colors2.GREEN, false));
        // The 300000 in orMillis equals five minutes when counted in milliseconds.
        map("orMillis", 300000);
        map("volumeAlign", Align.RIGHT);
        map("bidVolAlign", Align.RIGHT);
        map("askVolAlign", Align.LEFT);
        map("deltaVolAlign", Align.LEFT);
        map("volTextAlign", Align.RIGHT);
        map("bidVolTextAlign", Align.RIGHT);
        map("askVolTextAlign", Align.LEFT);
        map("deltaVolTextAlign", Align.LEFT);
        map("bidVolText", (Color)null);
        map("askVolText", (Color)null);
        map("volRTH", false);
        map("showBidAskVol", false);
        // askColor, and bidHistFill and askHistFill further down, default to null; AskVolumeCell
        // and AskCell then use the theme sell fill for the ask bars.
        map("volBarColor", UIUtil.rgb(80,89,103));
        map("bidColor", (Color)null);
        map("askColor", (Color)null);
        map("vaBarColor", (Color)null);
        // rangeFill starts disabled and showValueArea false, so AskVolumeCell keeps the striped
        // row background in value-area rows until both are switched on.
        map("rangeFill", new ColorInfo(UIUtil.withAlpha(Colors2.GRAY, 160), false));
        map("pocBarColor", new ColorInfo(UIUtil.withAlpha(Colors2.ORANGE, 160), false));
        map("showValueArea", false);
        map("showVolumeLabel", true);
        map("rangePer", 70);
        map("rangeLines", new BorderInfo(2f, null, false));
        // AskCountCell reads askCountHistFill by this exact key, so renaming it breaks that
        // lookup; a null value there gives the theme sell fill.
        map("bidCountHistFill", (Color)null);
        map("askCountHistFill", (Color)null);
        map("bidCountAlign", Align.RIGHT);
        map("askCountAlign", Align.LEFT);
        map("bidCountTextAlign", Align.RIGHT);
        map("askCountTextAlign", Align.LEFT);
        map("showCountTotals", true);
        map("showCountHist", true);
        map("bidCountText", (Color)null);
        map("askCountText", (Color)null);
        map("bidColFill", new ColorInfo(UIUtil.rgb(48,93,133), true));
        map("askColFill", new ColorInfo(UIUtil.rgb(156,43,43), true));
        map("bidText", (Color)null);
        map("askText", (Color)null);
        map("showBidAskTotals", true);
        map("showBidAskHist", true);
        map("bidHistFill", (Color)null);
        map("askHistFill", (Color)null);
        map("bidAlign", Align.RIGHT);
        map("askAlign", Align.LEFT);
        map("bidAskAlign", Align.LEFT);
        map("bidTextAlign", Align.RIGHT);
        map("askTextAlign", Align.LEFT);
        map("bidAskTextAlign", Align.LEFT);
        map("showMBO", true);
        map("offsetMBO", false);
        // A null askHistMBOFill makes AskCell colour its per-order segments with
        // Colors.getSellFX().
        map("bidHistMBOFill", (Color)null);
        map("askHistMBOFill", (Color)null);
        // As AskCell shows, the 10 in mboFilter reaches the renderer only while mboFilterEnabled
        // is true; otherwise the renderer gets a filter of 0.
        map("mboFilter", 10);
        map("mboFilterEnabled", false);
        map("mboFont", new FontInfo(FontProvider.getFont9(), Colors2.YELLOW, false));
        // piqMarker starts enabled, so AskCell collects queue positions of sell limit orders
        // unless the user turns it off.
        map("piqMarker", new ColorInfo(Colors2.YELLOW, true));
        map("fixedMaxSize", 1000);
        map("fixedMaxSizeEnabled", false);
        map("maxBidAskSize", 1000);
        map("maxBidAskSizeEnabled", false);
        map("maxBidAskVisible", false);
        map("atAskAlign", Align.LEFT);
        map("atBidAlign", Align.RIGHT);
        map("atAskTextAlign", Align.LEFT);
        map("atBidTextAlign", Align.RIGHT);
        map("atAskColFill", new ColorInfo(Colors2.BLUE, false));
        map("atBidColFill", new ColorInfo(Colors2.RED, false));
        map("atAskHighlight", new ColorInfo(Colors2.GREEN, true));
        map("atBidHighlight", new ColorInfo(Colors2.RED, true));
        map("atAskHistFill", (Color)null);
        map("atBidHistFill", (Color)null);
        map("atAskText", (Color)null);
        map("atBidText", (Color)null);
        map("showAtBidAskHist", false);
        map("atBidAskInterval", 2500);
        map("bidDeltaAlign", Align.RIGHT);
        map("askDeltaAlign", Align.LEFT);
        map("bidDeltaFill", new ColorInfo(Colors2.BLUE, false));
        map("askDeltaFill", new ColorInfo(Colors2.RED, false));
        map("bidDeltaText", (Color)null);
        map("bidPullText", (Color)null);
        map("askDeltaText", (Color)null);
        map("askPullText", (Color)null);
        map("drMillis", 0);
        map("drEnabled", false);
        map("mdLevels", 20);
        map("mdEnabled", true);
        map("ltqShowAtBidAskFill", true);
        map("ltqAtAskFill", Colors2.GREEN);
        map("ltqAtBidFill", Colors2.RED);
        map("notesAlign", Align.LEFT);
        map("notesShowGuide", false);
        map("notesShowIndicator", true);
        map("notesGuideUnderlay", false);
        map("notesGuideLbl", true);
        map("notesGuideFont", BrandConfig.getDefaultFont());
        map("notesGuideWidth", 1f);
        map("notesGuideDash", (float[])null);
        map("notesGuideAlign", Align.LEFT);
        map("showButtons", true);
        // The button bar defaults to five ids in this order; CommonUtil.toList turns the array
        // into the list stored under the key.
        map("buttons", CommonUtil.toList(new String[] { "buyMkt", "sellMkt", "flattenAll", "cancelAll", "reverse" }));

        // The third argument converts a stored JSONObject into a BottomPanelFormat; optJSONObject
        // returns null when the key is missing or not an object, and in that case the constructor
        // receives null.
        map("bottomPanel", DOMSettings.getDefaultBottomPanel(), (o, v) -> new BottomPanelFormat(o.optJSONObject(v)));
        map("bottomPanelEnabled", true);
    }
}
