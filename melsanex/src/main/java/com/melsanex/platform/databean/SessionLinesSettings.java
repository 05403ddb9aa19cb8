/*
 * Registers defaults for session and time line drawing: rollover lines and markers, spacing
 * values, dashed styles for each session boundary, and a list of custom time lines rebuilt through
 * a factory lambda. Three legacy key names are then mapped to their current keys.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.Colors2;
import com.melsanex.platform.databean.Settings.Definition;
import com.melsanex.platform.sdk.common.Enums.MarkerType;
import com.melsanex.platform.sdk.common.Enums.Size;

import java.util.ArrayList;

import style.LineStyle;
import style.MarkerStyle;

class SessionLinesSettings extends Definition {
  @Override
  protected void doMapping() {
    map("showRollLines", false);
    LineStyle style = new LineStyle(null, Colors2.GREEN, 0.5f, new float[] { 5, 5 }, true);
    map("rolloverLines", style);

    MarkerStyle mstyle = new MarkerStyle(MarkerType.TRIANGLE, Size.SMALL, Colors2.GREEN, Colors2.GREEN, true);
    map("rollMarkerBottom", mstyle);
    // A new MarkerStyle is built for the top marker instead of reusing the bottom one, so the two
    // keys never share one object.
    mstyle = new MarkerStyle(MarkerType.TRIANGLE, Size.SMALL, Colors2.GREEN, Colors2.GREEN, true);
    map("rollMarkerTop", mstyle);

    map("axisSpacing", 25);
    map("showLines", true);
    map("lineSpacing", 100);

    // Each key gets its own LineStyle. Session boundaries use dashes of {3, 3} and week, month and
    // year use {5, 5}, while the boolean argument differs per key.
    LineStyle lstyle = new LineStyle(1f, new float[] { 3, 3 }, false);
    map("sohLines", lstyle);
    lstyle = new LineStyle(1f, new float[] { 3, 3 }, false);
    map("midnightLines", lstyle);
    lstyle = new LineStyle(1f, new float[] { 3, 3 }, true);
    map("sodEthLines", lstyle);
    lstyle = new LineStyle(1f, new float[] { 3, 3 }, false);
    map("sodRthLines", lstyle);
    lstyle = new LineStyle(1f, new float[] { 3, 3 }, false);
    map("eodEthLines", lstyle);
    lstyle = new LineStyle(1f, new float[] { 3, 3 }, false);
    map("eodRthLines", lstyle);
    lstyle = new LineStyle(1f, new float[] { 5, 5 }, false);
    map("startOfWeekLines", lstyle);
    lstyle = new LineStyle(1f, new float[] { 5, 5 }, true);
    map("startOfMonthLines", lstyle);
    lstyle = new LineStyle(1f, new float[] { 5, 5 }, true);
    map("startOfYearLines", lstyle);
    
    // Defaults to an empty list; when loading, the factory passes the whole stored object to
    // TimeLineSettings.
    map("timeLines", new ArrayList<TimeLineSettings>(), (obj, v) -> new TimeLineSettings(obj));

    // Mappings from old versions
    mapOldNames("axisSpacing", "timeAxisSpacing");
    mapOldNames("lineSpacing", "majorTimesSpacing");
    mapOldNames("showLines", "majorTimes");
  }
}
