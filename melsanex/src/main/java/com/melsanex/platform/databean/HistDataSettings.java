/*
 * Most values are keys mapped in one static Definition and handled by Settings. The export
 * directories per instrument live in a separate map, which get exposes under "dataExportMap" and
 * setDataExportDir fills. getRollSettings turns the two roll keys into a RollSettings object for
 * callers that need the default roll.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums;
import com.melsanex.platform.sdk.common.Enums.BarData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Settings of historical data: back fill, the intervals of the tick based bar types, the import
 * and export directories (with a directory per instrument) and how continuous contracts roll.
 */
public class HistDataSettings extends Settings
{
  public HistDataSettings()
  {
  }

  public HistDataSettings(JSONObject jobj)
  {
    fromJSON(jobj);
  }

  /**
   * The key "dataExportMap" gives the directory per instrument. The map is saved in a section of
   * its own, so it is kept apart from the values written to JSON.
   */
  @Override
  public Object get(String key)
  {
    // The map itself is returned, not a copy, so a caller that changes it changes these settings.
    return "dataExportMap".equals(key) ? dataExportMap : super.get(key);
  }

  /**
   * is reads a boolean key through Settings.
   */
  public boolean isUseHistorical() { return is("useHistorical"); }
  public boolean isRangeAllowGaps() { return is("rangeAllowGaps"); }
  public boolean isContractDefaults() { return is("contractDefaults"); }

  /** The directory data of the instrument is exported to. */
  public void setDataExportDir(MWInstrument instrument, File dir)
  {
    // A second call for the same instrument replaces its directory; which instruments count as the
    // same follows MWInstrument's equals and hashCode.
    dataExportMap.put(instrument, dir);
  }

  /** The roll of continuous contracts that applies when no contract has its own. */
  public RollSettings getRollSettings()
  {
    // Both methods are read at call time, so the result follows the current values of rollMethod
    // and adjustMethod.
    RollSettings rs = RollSettings.of((Enums.RollMethod)get("rollMethod"));
    rs.setAdjustMethod((Enums.BackAdjustMethod)get("adjustMethod"));
    return rs;
  }

  /**
   * The map is not part of the Definition, so Settings does not write it with the other values.
   */
  private final Map<MWInstrument, File> dataExportMap = new HashMap<>();

  @Override
  protected Definition getDefinition() { return def; }

  private static Definition def = new Definition()
  {
    @Override
    protected void doMapping()
    {
      map("backFillEnabled", true);
      // The cast picks the String form of map for a null default.
      map("backFillURL", (String)null);
      map("tickInterval", 10);
      map("volumeInterval", 100);
      map("rangeInterval", 3);
      map("renkoInterval", 3);
      map("ntRenkoInterval", 4);
      map("hrenkoInterval", 3);
      map("hrenkoReverseInterval", 8);
      map("revMinInterval", 4);
      map("revReverseInterval", 8);
      map("pfInterval", 5);
      map("pfReverseInterval", 3);
      map("pfDisplay", Enums.PFDisplay.X_O);
      map("intervalPoints", false);
      map("showRenkoTails", false);
      map("showHRenkoTails", true);
      map("normalizeHRenko", true);
      map("rangeAllowGaps", false);
      map("showPFColors", true);
      map("useHistorical", true);
      map("restartDaily", true);
      // These keys are mapped with a type only; no default value is given.
      map("dataImportDir", File.class);
      map("dataExportDir", File.class);
      map("deBarSize", 1);
      map("deBarCount", 500);
      map("deBarData", BarData.class);
      map("deFormat", Enums.DataFormat.CSV1);
      map("contractDefaults", true);
      map("rollMethod", Enums.RollMethod.VOLUME);
      map("adjustMethod", Enums.BackAdjustMethod.NONE);
    }
  };
}
