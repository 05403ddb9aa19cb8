/*
 * Declares the keys and defaults of the harmonic tool in one static Definition shared by every
 * instance; Settings keeps the values, and the JSON constructor reads them through fromJSON.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.Colors2;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.FontProvider;
import com.melsanex.platform.sdk.common.FontInfo;

import org.json.JSONObject;

/**
 * Settings of the harmonic (Gartley) pattern tool: lines, ranges and regions, their fills, the
 * pattern and ratio lines and the label fonts.
 */
public class HarmonicSettings extends Settings
{
  public HarmonicSettings()
  {
  }

  public HarmonicSettings(JSONObject jobj)
  {
    fromJSON(jobj);
  }

  @Override
  protected Definition getDefinition() { return def; }

  private static Definition def = new Definition()
  {
    @Override
    protected void doMapping()
    {
      map("lines", true);
      map("minPixelsPerLine", 10);
      map("ranges", true);
      map("regions", true);
      map("autoXABCD", false);
      map("ratio1Fill", UIUtil.withAlpha(Colors2.GREEN, 60));
      map("ratio2Fill", UIUtil.withAlpha(Colors2.BLUE, 60));
      map("ratio3Fill", UIUtil.withAlpha(Colors2.RED, 60));
      map("regionFill", UIUtil.withAlpha(Colors2.GRAY, 60));
      // These two entries name their value class next to the default; both lines start with width
      // 1 and gray, with null as the second argument.
      map("line", cg.LineInfo.class, new cg.LineInfo(1f, null, Colors2.GRAY));
      map("ratioLine", cg.LineInfo.class, new cg.LineInfo(1f, null, Colors2.GRAY));
      // Each key gets a FontInfo of its own, built from the same provider font in black.
      map("font", new FontInfo(FontProvider.getFont9(), Colors2.BLACK));
      map("ratioFont", new FontInfo(FontProvider.getFont9(), Colors2.BLACK));
    }
  };
}
