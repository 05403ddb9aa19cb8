/*
 * Typed access to the DOM's settings: each getter looks one key up through the inherited get, is
 * or color and casts the result to the type that key holds. Keys, defaults and types come from the
 * one static definition that getDefinition returns. A getter and the value stored under its key
 * must agree on type, or the cast fails when the getter is called.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.FontInfo;

import javafx.scene.paint.Color;

import org.json.JSONObject;

import panel.BottomPanelFormat;

/**
 * Settings of the DOM: its columns, colors, alignments, dividers and order behaviour. The keys and
 * their defaults are declared by GuideEditorDialog; the getters read the current values, and the
 * colors, kept as AWT colors so that they save as numbers, are handed to the cells as JavaFX
 * colors.
 */
public class DOMSettings extends Settings
{
  public DOMSettings()
  {
  }

  public DOMSettings(JSONObject jobj)
  {
    // Fills the values from saved JSON through the inherited fromJSON. The definition it relies on
    // is already in place, because def is a static field set when the class initializes, before
    // any constructor runs.
    fromJSON(jobj);
  }

  /** The bottom panel a DOM shows until the user changes it. */
  public static BottomPanelFormat getDefaultBottomPanel()
  {
    // Built from an empty JSONObject on every call, so each caller gets its own object and changes
    // to it reach no other DOM.
    return new BottomPanelFormat(new JSONObject());
  }

  /**
   * Ask-side column settings. Align getters cast the stored value, and ColorInfo getters hand back
   * the stored object. Color getters go through color(key), so callers get a JavaFX Color. A value
   * of another type under a key throws ClassCastException here, not when it is stored.
   */
  public Align getAskAlign() { return (Align)get("askAlign"); }
  public ColorInfo getAskColFill() { return (ColorInfo)get("askColFill"); }
  public Color getAskColor() { return color("askColor"); }
  public Align getAskCountAlign() { return (Align)get("askCountAlign"); }
  public Color getAskCountHistFill() { return color("askCountHistFill"); }
  public Color getAskCountText() { return color("askCountText"); }
  public Align getAskCountTextAlign() { return (Align)get("askCountTextAlign"); }
  public Align getAskDeltaAlign() { return (Align)get("askDeltaAlign"); }
  public ColorInfo getAskDeltaFill() { return (ColorInfo)get("askDeltaFill"); }
  public Color getAskDeltaText() { return color("askDeltaText"); }
  public Color getAskHistFill() { return color("askHistFill"); }
  public Color getAskHistMBOFill() { return color("askHistMBOFill"); }
  public ColorInfo getAskPrice() { return (ColorInfo)get("askPrice"); }
  public Color getAskPullText() { return color("askPullText"); }
  public Color getAskText() { return color("askText"); }
  public Align getAskTextAlign() { return (Align)get("askTextAlign"); }
  public Align getAskVolAlign() { return (Align)get("askVolAlign"); }
  public Color getAskVolText() { return color("askVolText"); }
  public Align getAskVolTextAlign() { return (Align)get("askVolTextAlign"); }
  /**
   * The at-ask and at-bid columns follow the same pattern as the ask and bid ones: a column fill,
   * a highlight, a histogram fill, a text color and a text alignment each.
   */
  public Align getAtAskAlign() { return (Align)get("atAskAlign"); }
  public ColorInfo getAtAskColFill() { return (ColorInfo)get("atAskColFill"); }
  public ColorInfo getAtAskHighlight() { return (ColorInfo)get("atAskHighlight"); }
  public Color getAtAskHistFill() { return color("atAskHistFill"); }
  public Color getAtAskText() { return color("atAskText"); }
  public Align getAtAskTextAlign() { return (Align)get("atAskTextAlign"); }
  public Align getAtBidAlign() { return (Align)get("atBidAlign"); }
  public ColorInfo getAtBidColFill() { return (ColorInfo)get("atBidColFill"); }
  public ColorInfo getAtBidHighlight() { return (ColorInfo)get("atBidHighlight"); }
  public Color getAtBidHistFill() { return color("atBidHistFill"); }
  public Color getAtBidText() { return color("atBidText"); }
  public Align getAtBidTextAlign() { return (Align)get("atBidTextAlign"); }
  /**
   * avgEntry and theoAvg are read as ColorInfo, while their Long counterparts are read through
   * color() as plain Colors, so the two keys of each pair hold different types.
   */
  public ColorInfo getAvgEntry() { return (ColorInfo)get("avgEntry"); }
  public Color getAvgEntryLong() { return color("avgEntryLong"); }
  public Align getBidAlign() { return (Align)get("bidAlign"); }
  public Align getBidAskAlign() { return (Align)get("bidAskAlign"); }
  public Align getBidAskTextAlign() { return (Align)get("bidAskTextAlign"); }
  public ColorInfo getBidColFill() { return (ColorInfo)get("bidColFill"); }
  public Color getBidColor() { return color("bidColor"); }
  public Align getBidCountAlign() { return (Align)get("bidCountAlign"); }
  public Color getBidCountHistFill() { return color("bidCountHistFill"); }
  public Color getBidCountText() { return color("bidCountText"); }
  public Align getBidCountTextAlign() { return (Align)get("bidCountTextAlign"); }
  public Align getBidDeltaAlign() { return (Align)get("bidDeltaAlign"); }
  public ColorInfo getBidDeltaFill() { return (ColorInfo)get("bidDeltaFill"); }
  public Color getBidDeltaText() { return color("bidDeltaText"); }
  /**
   * The bid, center, high, low and offset dividers and rangeLines are read as BorderInfo, the type
   * their keys must hold.
   */
  public BorderInfo getBidDivider() { return (BorderInfo)get("bidDivider"); }
  public Color getBidHistFill() { return color("bidHistFill"); }
  public Color getBidHistMBOFill() { return color("bidHistMBOFill"); }
  public ColorInfo getBidPrice() { return (ColorInfo)get("bidPrice"); }
  public Color getBidPullText() { return color("bidPullText"); }
  public Color getBidText() { return color("bidText"); }
  public Align getBidTextAlign() { return (Align)get("bidTextAlign"); }
  public Align getBidVolAlign() { return (Align)get("bidVolAlign"); }
  public Color getBidVolText() { return color("bidVolText"); }
  public Align getBidVolTextAlign() { return (Align)get("bidVolTextAlign"); }
  public BorderInfo getCenterDivider() { return (BorderInfo)get("centerDivider"); }
  public Align getDeltaVolAlign() { return (Align)get("deltaVolAlign"); }
  public Align getDeltaVolTextAlign() { return (Align)get("deltaVolTextAlign"); }
  public BorderInfo getHighDivider() { return (BorderInfo)get("highDivider"); }
  /**
   * The high, low, open, last, settle and previous-close price markers are ColorInfo values, read
   * as stored.
   */
  public ColorInfo getHighPrice() { return (ColorInfo)get("highPrice"); }
  public ColorInfo getLastPrice() { return (ColorInfo)get("lastPrice"); }
  public ColorInfo getLastPriceRow() { return (ColorInfo)get("lastPriceRow"); }
  public BorderInfo getLowDivider() { return (BorderInfo)get("lowDivider"); }
  public ColorInfo getLowPrice() { return (ColorInfo)get("lowPrice"); }
  public Color getLtqAtAskFill() { return color("ltqAtAskFill"); }
  public Color getLtqAtBidFill() { return color("ltqAtBidFill"); }
  /**
   * The value may be stored as any Number, such as an Integer or a Double read back from JSON, and
   * intValue truncates it: 12.9 gives 12. A null value throws NullPointerException at the intValue
   * call.
   */
  public int getMboFilter() { return ((Number)get("mboFilter")).intValue(); }
  public FontInfo getMboFont() { return (FontInfo)get("mboFont"); }
  public BorderInfo getOffsetDivider() { return (BorderInfo)get("offsetDivider"); }
  public ColorInfo getOpenPrice() { return (ColorInfo)get("openPrice"); }
  public ColorInfo getOpenRange() { return (ColorInfo)get("openRange"); }
  /**
   * Read the same way as mboFilter: an int taken from whatever Number is stored.
   */
  public int getOrMillis() { return ((Number)get("orMillis")).intValue(); }
  public ColorInfo getPiqMarker() { return (ColorInfo)get("piqMarker"); }
  public ColorInfo getPocBarColor() { return (ColorInfo)get("pocBarColor"); }
  public ColorInfo getPrevClosePrice() { return (ColorInfo)get("prevClosePrice"); }
  public ColorInfo getPriceAskFill() { return (ColorInfo)get("priceAskFill"); }
  public ColorInfo getPriceBidFill() { return (ColorInfo)get("priceBidFill"); }
  public Align getPriceColAlign() { return (Align)get("priceColAlign"); }
  public ColorInfo getPriceColFill() { return (ColorInfo)get("priceColFill"); }
  public ColorInfo getPriceSessionFill() { return (ColorInfo)get("priceSessionFill"); }
  public Color getPriceText() { return color("priceText"); }
  public ColorInfo getRangeFill() { return (ColorInfo)get("rangeFill"); }
  public BorderInfo getRangeLines() { return (BorderInfo)get("rangeLines"); }
  public ColorInfo getSettlePrice() { return (ColorInfo)get("settlePrice"); }
  public ColorInfo getTheoAvg() { return (ColorInfo)get("theoAvg"); }
  public Color getTheoAvgLong() { return color("theoAvgLong"); }
  public Color getVaBarColor() { return color("vaBarColor"); }
  public Color getVolBarColor() { return color("volBarColor"); }
  public Align getVolTextAlign() { return (Align)get("volTextAlign"); }
  public Align getVolumeAlign() { return (Align)get("volumeAlign"); }
  /**
   * Boolean flags are read through the inherited is(key).
   */
  public boolean isFormatMK() { return is("formatMK"); }
  public boolean isCumLastSize() { return is("cumLastSize"); }
  public boolean isLtqShowAtBidAskFill() { return is("ltqShowAtBidAskFill"); }
  public boolean isMboFilterEnabled() { return is("mboFilterEnabled"); }
  public boolean isOffsetMBO() { return is("offsetMBO"); }
  public boolean isShowAtBidAskHist() { return is("showAtBidAskHist"); }
  public boolean isShowBidAskHist() { return is("showBidAskHist"); }
  public boolean isShowBidAskTotals() { return is("showBidAskTotals"); }
  public boolean isShowBidAskVol() { return is("showBidAskVol"); }
  public boolean isShowEntryQty() { return is("showEntryQty"); }
  public boolean isShowFilledOrders() { return is("showFilledOrders"); }
  public boolean isShowLastSize() { return is("showLastSize"); }
  public boolean isShowMBO() { return is("showMBO"); }
  public boolean isShowTheoQty() { return is("showTheoQty"); }
  public boolean isShowValueArea() { return is("showValueArea"); }
  public boolean isShowVolumeLabel() { return is("showVolumeLabel"); }
  public boolean isUsePips() { return is("usePips"); }

  @Override
  protected Definition getDefinition() { return def; }

  /**
   * One definition object, shared by every DOMSettings, so all DOMs share the same keys and
   * defaults.
   */
  private static Definition def = new GuideEditorDialog();
}
