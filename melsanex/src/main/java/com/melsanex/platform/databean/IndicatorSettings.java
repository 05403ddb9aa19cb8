/*
 * Each indicator id is a key in one static Definition, with a default from IndicatorHome and a
 * reader that parses the saved form. set stores replacement IndicatorInfo values, and the getters
 * cast them back.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.sdk.common.IndicatorInfo;

import org.json.JSONObject;

/**
 * The price indicators of a chart's price axis (bid, ask, last, high, low, ...), each kept under
 * its id as an IndicatorInfo.
 */
public class IndicatorSettings extends Settings
{
  public IndicatorSettings()
  {
  }

  public IndicatorSettings(JSONObject jobj)
  {
    fromJSON(jobj);
  }

  /** Stores each indicator under its id. */
  public void set(IndicatorInfo... indicators)
  {
    // When two indicators share an id, the later one is stored.
    for (IndicatorInfo info : indicators) set(info.getId(), info);
  }

  /**
   * prevHigh, prevLow and settle have no getter here and are read with get by their id.
   */
  public IndicatorInfo getBid() { return (IndicatorInfo)get("bid"); }
  public IndicatorInfo getAsk() { return (IndicatorInfo)get("ask"); }
  public IndicatorInfo getLast() { return (IndicatorInfo)get("last"); }
  public IndicatorInfo getMidpoint() { return (IndicatorInfo)get("midpoint"); }
  public IndicatorInfo getHigh() { return (IndicatorInfo)get("high"); }
  public IndicatorInfo getLow() { return (IndicatorInfo)get("low"); }
  public IndicatorInfo getOpen() { return (IndicatorInfo)get("open"); }
  public IndicatorInfo getClose() { return (IndicatorInfo)get("close"); }

  @Override
  protected Definition getDefinition() { return def; }

  private static Definition def = new Definition()
  {
    @Override
    protected void doMapping()
    {
      // The last price is shown by default; the others are switched on by the user or the
      // connection.
      String[] ids = { "bid", "ask", "last", "midpoint", "high", "low", "open", "close", "prevHigh", "prevLow", "settle" };
      for (String id : ids)
        map(id, IndicatorHome.of(id, id.equals("last")), (o, k) -> IndicatorInfo.parse(o.get(k), null));
    }
  };
}
