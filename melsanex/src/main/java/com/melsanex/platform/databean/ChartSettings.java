/*
 * Takes its keys from one static ChartSettingsDefinition shared by all instances. On top of that
 * it adds typed getters over get, a way to load single keys from JSON, and a migration step.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.sdk.common.IndicatorInfo;

import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The default settings of charts: bars, axes, watermark, copyright, cross hair, studies, price
 * indicators and the time axis. Keys and defaults are declared by ChartSettingsDefinition.
 */
public class ChartSettings extends Settings
{
  public ChartSettings()
  {
  }

  public ChartSettings(JSONObject jobj)
  {
    fromJSON(jobj);
  }

  public TimeZone getTimeZone() { return (TimeZone)get("timeZone"); }
  /**
   * Cast through Number so any numeric type stored under the key gives an int.
   */
  public int getBarWidth() { return ((Number)get("barWidth")).intValue(); }
  public IndicatorSettings getIndicators() { return (IndicatorSettings)get("indicators"); }

  /** Reads the one key from the object, as fromJSON reads each key. */
  public void fromJSON(String key, JSONObject json)
  {
    if (json == null || !json.has(key)) return;
    // Wraps the one entry in a new object, so the whole-object fromJSON reads only that key. A
    // missing key leaves the setting as it was.
    fromJSON(new JSONObject().put(key, json.get(key)));
  }

  /**
   * Moves settings saved in older forms into the current keys: the list of price indicators goes
   * into the indicators, each under its id.
   */
  public void migrate()
  {
    Object raw = get("priceIndicators");
    if (!(raw instanceof Iterable)) return;
    IndicatorSettings inds = getIndicators();
    for (Object o : (Iterable)raw) {
      // Entries are taken as IndicatorInfo or parsed into one; those that parse to null are
      // skipped. The old key is then cleared, so a second call moves nothing.
      IndicatorInfo info = o instanceof IndicatorInfo ? (IndicatorInfo)o : IndicatorInfo.parse(o, null);
      if (info != null) inds.set(info);
    }
    set("priceIndicators", null);
  }

  @Override
  protected Definition getDefinition() { return def; }

  private static Definition def = new ChartSettingsDefinition();
}
