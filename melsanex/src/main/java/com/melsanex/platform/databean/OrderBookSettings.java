/*
 * Gives typed access to an order book window's settings, whose keys and defaults come from the
 * shared OrderBookSettingsDefinition returned by getDefinition. Each getter reads its key through
 * the base class's is, get or color and converts the result. The market maker colors are the only
 * value with a setter here, and they are converted between stored entries and JavaFX colors.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.sdk.common.ColorInfo;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.paint.Color;

import org.json.JSONObject;

/**
 * Settings of an order book window: its columns, colors, sizes and order defaults. Keys and
 * defaults are declared by OrderBookSettingsDefinition.
 */
public class OrderBookSettings extends Settings
{
  public OrderBookSettings()
  {
  }

  public OrderBookSettings(JSONObject jobj)
  {
    fromJSON(jobj);
  }

  public boolean isStripe() { return is("stripe"); }
  public boolean isGrid() { return is("grid"); }
  /**
   * Numeric getters cast through Number, so a value stored as any numeric type, such as 1000 or
   * 1000.0, gives the same int or float.
   */
  public int getGridV() { return ((Number)get("gridv")).intValue(); }
  public int getGridH() { return ((Number)get("gridh")).intValue(); }
  public Color getGridColor() { return color("gridColor"); }
  public boolean isHighlight() { return is("highlight"); }
  public int getUpdateInterval() { return ((Number)get("updateInterval")).intValue(); }
  public int getMaxRows() { return ((Number)get("maxRows")).intValue(); }
  public boolean isFixedRowHeightEnabled() { return is("fixedRowHeightEnabled"); }
  public int getFixedRowHeight() { return ((Number)get("fixedRowHeight")).intValue(); }
  public boolean isExpandMMs() { return is("expandMMs"); }
  public boolean isShowMMColors() { return is("showMMColors"); }
  public boolean isMaxVisible() { return is("maxVisible"); }
  public boolean isMaxSizeEnabled() { return is("maxSizeEnabled"); }
  public float getMaxSize() { return ((Number)get("maxSize")).floatValue(); }
  public boolean isFixedMaxSizeEnabled() { return is("fixedMaxSizeEnabled"); }
  public float getFixedMaxSize() { return ((Number)get("fixedMaxSize")).floatValue(); }
  public boolean isShowBidAskTotals() { return is("showBidAskTotals"); }
  public boolean isShowBidAskHist() { return is("showBidAskHist"); }
  /**
   * Alignment and fill values are cast straight to their type, so the stored value must already be
   * an Align or a ColorInfo.
   */
  public Align getBidAlign() { return (Align)get("bidAlign"); }
  public Align getAskAlign() { return (Align)get("askAlign"); }
  public Align getBidPriceAlign() { return (Align)get("bidPriceAlign"); }
  public Align getAskPriceAlign() { return (Align)get("askPriceAlign"); }
  public ColorInfo getBidColFill() { return (ColorInfo)get("bidColFill"); }
  public ColorInfo getAskColFill() { return (ColorInfo)get("askColFill"); }
  public Color getBidHistFill() { return color("bidHistFill"); }
  public Color getAskHistFill() { return color("askHistFill"); }
  public Color getBidPriceColor() { return color("bidPriceColor"); }
  public Color getAskPriceColor() { return color("askPriceColor"); }

  /** The colors market maker rows cycle through; saved colors come back as their names. */
  public List<Color> getMMColors()
  {
    // A new list is built on each call, so changes to it do not reach the settings until
    // setMMColors is called; entries that are not Color objects are parsed from their text with
    // Color.web.
    List<Color> list = new ArrayList<>();
    for (Object o : (List)get("mmColors")) list.add(o instanceof Color ? (Color)o : Color.web(o.toString()));
    return list;
  }

  /**
   * Stores a copy, so later changes to the caller's list leave the settings alone.
   */
  public void setMMColors(List<Color> colors)
  {
    set("mmColors", new ArrayList<>(colors));
  }

  @Override
  protected Definition getDefinition() { return def; }

  private static Definition def = new OrderBookSettingsDefinition();
}
