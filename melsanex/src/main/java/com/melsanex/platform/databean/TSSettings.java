/*
 * Reads the time and sales settings by key from the Settings base, casting each stored value to
 * the type its getter returns. Keys, defaults and their meaning live in the shared
 * TSSettingsDefinition, so one definition serves every instance.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums.TSPriceFormat;
import com.melsanex.platform.common.Enums.TSTimeFormat;
import com.melsanex.platform.sdk.common.FontInfo;

import java.awt.Color;
import java.awt.Font;

import org.json.JSONObject;

/**
 * Settings of a time and sales window: rows, grid, formats, the aggregation filter and the fonts
 * of trades at, above and below the bid and ask. Keys and defaults are declared by
 * TSSettingsDefinition.
 */
public class TSSettings extends Settings
{
  public TSSettings()
  {
  }

  public TSSettings(JSONObject jobj)
  {
    fromJSON(jobj);
  }

  public boolean isLocked() { return is("locked"); }
  public boolean isStripe() { return is("stripe"); }
  public boolean isGrid() { return is("grid"); }
  public Color getGridColor() { return (Color)get("gridColor"); }
  /**
   * Numbers are read through Number, so the value works whether it was stored as an Integer, a
   * Long or another numeric type.
   */
  public int getGridV() { return ((Number)get("gridv")).intValue(); }
  public int getGridH() { return ((Number)get("gridh")).intValue(); }
  public TSPriceFormat getPriceFormat() { return (TSPriceFormat)get("priceFormat"); }
  public TSTimeFormat getTimeFormat() { return (TSTimeFormat)get("timeFormat"); }
  public boolean isFixedRowHeightEnabled() { return is("fixedRowHeightEnabled"); }
  public int getFixedRowHeight() { return ((Number)get("fixedRowHeight")).intValue(); }
  public Font getTableFont() { return (Font)get("tableFont"); }
  public Color getTextColor() { return (Color)get("textColor"); }
  /**
   * The end time is returned even when isEndTimeEnabled is false; callers check the flag first.
   */
  public long getEndTime() { return ((Number)get("endTime")).longValue(); }
  public boolean isEndTimeEnabled() { return is("endTimeEnabled"); }
  public boolean isAggregate() { return is("aggregate"); }
  public int getAggPeriod() { return ((Number)get("aggPeriod")).intValue(); }
  public boolean isAggOid() { return is("aggOid"); }
  public FontInfo getAtAskFont() { return (FontInfo)get("atAskFont"); }
  public FontInfo getAtBidFont() { return (FontInfo)get("atBidFont"); }
  public FontInfo getAboveAskFont() { return (FontInfo)get("aboveAskFont"); }
  public FontInfo getBelowBidFont() { return (FontInfo)get("belowBidFont"); }
  public boolean isBigSizeEnabled() { return is("bigSizeEnabled"); }
  public boolean isBigSizeOnly() { return is("bigSizeOnly"); }
  /**
   * The default is mapped as the int 100 and still reads as 100.0f here, because the value goes
   * through Number.
   */
  public float getBigSize() { return ((Number)get("bigSize")).floatValue(); }
  public FontInfo getAtAskBigFont() { return (FontInfo)get("atAskBigFont"); }
  public FontInfo getAtBidBigFont() { return (FontInfo)get("atBidBigFont"); }

  @Override
  protected Definition getDefinition() { return def; }

  private static Definition def = new TSSettingsDefinition();
}
