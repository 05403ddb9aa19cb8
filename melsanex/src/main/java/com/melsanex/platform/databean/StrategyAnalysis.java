package com.melsanex.platform.databean;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums.BackTestType;
import com.melsanex.platform.sdk.study.Study;
import com.melsanex.platform.ui.strategy_analysis.StrategyOptimizeSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import studies.AppDirectory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A backtest or optimization of a strategy the user defined: its name, the strategy and the model
 * that runs it, the kind of test, and the optimization settings. Each analysis is registered when
 * it is made; an analysis with changes not yet saved counts as modified, and one without a name as
 * untitled, so the program can warn before it closes.
 */
public class StrategyAnalysis
{
  private static final List<StrategyAnalysis> all = new CopyOnWriteArrayList<>();

  private String name;
  private AppDirectory.StudyModel model;
  private Study strategy;
  private BackTestType type = BackTestType.BACK_TEST;
  private StrategyOptimizeSettings optimizeSettings;
  private boolean modified;

  public StrategyAnalysis()
  {
    all.add(this);
  }

  /** The names of the analyses that have one. */
  public static List<String> getNames()
  {
    List<String> list = new ArrayList<>();
    for (StrategyAnalysis a : all) if (!CommonUtil.isBlank(a.name)) list.add(a.name);
    return list;
  }

  /** The named analyses with changes that are not saved. */
  public static List<StrategyAnalysis> getModified()
  {
    List<StrategyAnalysis> list = new ArrayList<>();
    for (StrategyAnalysis a : all) if (a.modified && !CommonUtil.isBlank(a.name)) list.add(a);
    return list;
  }

  /** The analyses that were given no name yet. */
  public static List<StrategyAnalysis> getUntitled()
  {
    List<StrategyAnalysis> list = new ArrayList<>();
    for (StrategyAnalysis a : all) if (CommonUtil.isBlank(a.name)) list.add(a);
    return list;
  }

  /** The named analyses, as the workspace saves them. */
  public static List<StrategyAnalysis> getAll()
  {
    List<StrategyAnalysis> list = new ArrayList<>();
    for (StrategyAnalysis a : all) if (!CommonUtil.isBlank(a.name)) list.add(a);
    return list;
  }

  /** Drops the analysis, as a new one that the user cancelled. */
  public void remove() { all.remove(this); }

  /** Writes the named analyses to the workspace's analyses file; none is modified after. */
  public static void save()
  {
    JSONArray arr = new JSONArray();
    for (StrategyAnalysis a : getAll())
    {
      arr.put(a.toJSON());
      a.modified = false;
    }
    CommonUtil.writeFile(Workspace.findFile("analyses"), arr.toString());
  }

  /** Replaces the analyses by those the workspace's analyses file holds, when there is one. */
  public static void load()
  {
    File f = Workspace.findFile("analyses");
    if (!f.exists()) return;
    all.clear();
    JSONArray arr = new JSONArray(CommonUtil.readFile(f));
    for (int i = 0; i < arr.length(); i++) new StrategyAnalysis().fromJSON(arr.getJSONObject(i));
  }

  public JSONObject toJSON()
  {
    JSONObject o = new JSONObject().put("name", name).put("type", type.name());
    if (strategy != null) o.put("strategy", AppDirectory.toJSON(strategy));
    if (optimizeSettings != null) o.put("optimize", new JSONObject(optimizeSettings.toJSON()));
    return o;
  }

  /** Takes the values of the JSON form; the analysis is then as saved. */
  public void fromJSON(JSONObject o)
  {
    name = o.optString("name", null);
    type = BackTestType.valueOf(o.optString("type", BackTestType.BACK_TEST.name()));
    strategy = o.optJSONObject("strategy") == null ? null : AppDirectory.fromJSON(o.getJSONObject("strategy"));
    model = strategy == null ? null : AppDirectory.createModel(strategy, null);
    optimizeSettings = o.optJSONObject("optimize") == null ? null : new StrategyOptimizeSettings();
    if (optimizeSettings != null) optimizeSettings.fromJSON(o.getJSONObject("optimize"));
    modified = false;
  }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; modified = true; }
  public AppDirectory.StudyModel getModel() { return model; }
  public void setModel(AppDirectory.StudyModel model) { this.model = model; modified = true; }
  public Study getStrategy() { return strategy; }
  public void setStrategy(Study strategy) { this.strategy = strategy; modified = true; }
  public BackTestType getType() { return type; }
  public void setType(BackTestType type) { this.type = type; modified = true; }
  public void setOptimizeSettings(StrategyOptimizeSettings s) { optimizeSettings = s; modified = true; }

  @Override
  public String toString() { return CommonUtil.isBlank(name) ? "Untitled" : name; }
}
