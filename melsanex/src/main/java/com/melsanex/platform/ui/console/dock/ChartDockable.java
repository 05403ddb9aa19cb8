/*
 * Wraps a chart page as a dockable console panel whose title follows the chart's instrument
 * symbol. The static factory turns a docked chart into JSON holding the instrument key and the
 * chart's persisted settings. It rebuilds a chart by resolving that key, opening a chart page in
 * the given chart context and restoring the settings onto it before wrapping it again.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.dock.DockFactory;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.common.util.Persistable;
import com.melsanex.platform.databean.MWInstrument;

import chart.DockPage;
import cu.ChartContext;

import java.util.List;

import org.json.JSONObject;

/**
 * A chart docked in the console. Its factory saves the chart's instrument and settings and opens
 * the chart again in the window's chart context.
 */
public class ChartDockable extends BasePanel
{
  public ChartDockable(DockPage chart)
  {
    super("LBL_CHART", chart);
    setFactoryName("chartFactory");
    setIcon(Icon.CHART);
    if (chart.getInstrument() != null) setTitle(chart.getInstrument().getSymbol());
    // Retitles on every instrument change after construction; the line above covers the instrument
    // the chart already had.
    chart.instrumentProperty().addListener((p, o, n) -> setTitle(((MWInstrument)n).getSymbol()));
  }

  public DockPage getChart()
  {
    return (DockPage)getContent();
  }

  /** True when the chart is the selected tab of its station. */
  public boolean isChartVisible()
  {
    // Identity check: true only while this exact panel is its station's selected site, and false
    // when it is in no station.
    return getStation() != null && getStation().getSelectedSite() == this;
  }

  public static DockFactory factory(ChartContext ctx)
  {
    return new DockFactory() {
      @Override
      public String toJson(DockItem item)
      {
        DockPage chart = ((ChartDockable)item).getChart();
        JSONObject obj = new JSONObject();
        if (chart.getInstrument() != null) obj.put("instr", chart.getInstrument().getKey());
        if (chart instanceof Persistable)
          obj.put("settings", new JSONObject("{" + String.join(",", (List<String>)((Persistable)chart).getNVPs()) + "}"));
        return obj.toString();
      }

      @Override
      public DockItem fromJson(JSONObject obj)
      {
        // A missing key gives null to resolve, and the resolved instrument then goes through
        // resolveExpiredContract before the chart is opened on it.
        MWInstrument instr = MWInstrument.resolveExpiredContract(MWInstrument.resolve(obj.optString("instr", null)));
        DockPage chart = DockPage.forInstrument(ctx, instr);
        // Settings are applied only after the chart exists, and only when the chart can persist
        // and a settings object was saved.
        if (chart instanceof Persistable && obj.optJSONObject("settings") != null) ((Persistable)chart).fromJSON(obj.getJSONObject("settings"));
        return new ChartDockable(chart);
      }
    };
  }
}
