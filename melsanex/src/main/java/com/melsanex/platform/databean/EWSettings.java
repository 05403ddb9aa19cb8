/*
 * Elliott wave tool settings stored under keys declared by a static anonymous Definition. The JSON
 * constructor loads them through fromJSON, and setDegrees stores the look of each degree.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.Colors2;
import com.melsanex.platform.common.Enums.WaveDegree;
import com.melsanex.platform.common.Enums.WaveLabelLocation;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Settings of the Elliott wave tool: what is drawn (lines, ratios, labels, info), how waves are
 * analyzed, the ratio line and the look of each wave degree.
 */
public class EWSettings extends Settings
{
  public EWSettings()
  {
  }

  public EWSettings(JSONObject jobj)
  {
    fromJSON(jobj);
  }

  /** The look of each wave degree, in the order the degrees are listed. */
  public void setDegrees(Map<WaveDegree, DegreeDescriptor> degrees)
  {
    set("degrees", new LinkedHashMap<>(degrees));
  }

  @Override
  protected Definition getDefinition() { return def; }

  /**
   * Shared by all instances and built when the class initializes, so it exists before the JSON
   * constructor calls fromJSON.
   */
  private static Definition def = new Definition()
  {
    @Override
    protected void doMapping()
    {
      map("lines", true);
      map("rangeRight", false);
      map("rangeLines", true);
      map("ratioLabels", true);
      map("waveLabelLocation", WaveLabelLocation.ABOVE_BELOW);
      map("ratioRange", false);
      map("ratioColors", true);
      map("futurePoints", false);
      map("infoPips", false);
      map("infoBars", true);
      map("infoRatio", true);
      map("timeLabels", false);
      map("ratioSource", true);
      map("minPixelsPerWave", 10);
      map("stackLabels", true);
      map("maxStackLevel", 3);
      // Analysis defaults: at least 50 and at most 1000 bars, 2 decompose levels, and a
      // confirmation before waves are deleted.
      map("analyzeMinBars", 50);
      map("analyzeMaxBars", 1000);
      map("analyzeAllData", false);
      map("analyzeUseDate", false);
      map("analyzeDecomposeLevels", 2);
      map("analyzeDecomposeAll", false);
      map("analyzeConfirmDeleteWaves", true);
      map("altColors", false);
      map("ratioLine", cg.LineInfo.class, new cg.LineInfo(1f, null, Colors2.GRAY));
      // Mapped with a type but no default. setDegrees stores a LinkedHashMap copy here, which
      // keeps the caller's iteration order and is not changed by later edits to the caller's map.
      map("degrees", Map.class);
    }
  };
}
