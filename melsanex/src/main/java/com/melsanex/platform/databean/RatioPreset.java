/*
 * Keeps a static registry of ratio presets in which a name appears at most once. initDefaults
 * fills in the built-in presets and the default preset for each component; register adds or
 * replaces presets by name. getUserDefined separates the user's presets by name alone, and
 * instances go to and from JSON, or are read from the older XML attribute form.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums.RatioComponent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * A named set of ratios (such as the Fibonacci levels 0.382, 0.5, 0.618) that the ratio tools
 * draw. The built-in presets have reserved names; the user adds presets of their own, and chooses
 * which preset each kind of ratio tool (price, volume) starts with.
 */
public class RatioPreset
{
  /**
   * Copy-on-write, so register can remove entries while it iterates over the same list.
   */
  private static final List<RatioPreset> all = new CopyOnWriteArrayList<>();
  /**
   * Holds one preset name for each component. The map is handed out to callers and changed in
   * place.
   */
  private static final Map<RatioComponent, String> defaults = new EnumMap<>(RatioComponent.class);
  private static final String FIBONACCI = "Fibonacci", FIBONACCI_EXT = "Fibonacci Extensions", HARMONIC = "Harmonic";

  private String name;
  private final List<Double> ratios = new ArrayList<>();

  public RatioPreset()
  {
  }

  /**
   * Builds the ratios in the order given, which is the order in which they are saved.
   */
  private RatioPreset(String name, double... ratios)
  {
    this.name = name;
    for (double r : ratios) this.ratios.add(r);
  }

  /** Reads the form written by toJSON. */
  public RatioPreset(JSONObject obj)
  {
    // A missing name reads as null and missing ratios as an empty list.
    name = obj.optString("name", null);
    JSONArray arr = obj.optJSONArray("ratios");
    for (int i = 0; arr != null && i < arr.length(); i++) ratios.add(arr.getDouble(i));
  }

  /** Registers the built-in presets, and makes Fibonacci the default of the components that have none. */
  public static void initDefaults()
  {
    // Because register replaces by name, running this again replaces the built-ins instead of
    // adding copies of them.
    register(new RatioPreset(FIBONACCI, 0, 0.236, 0.382, 0.5, 0.618, 0.786, 1));
    register(new RatioPreset(FIBONACCI_EXT, 0, 0.618, 1, 1.272, 1.618, 2.618));
    register(new RatioPreset(HARMONIC, 0.382, 0.5, 0.618, 0.707, 0.786, 0.886, 1.128, 1.272, 1.414, 1.618));
    // A component that already has a default, such as one loaded earlier, keeps it; NONE never
    // gets one.
    for (RatioComponent c : RatioComponent.values())
      if (c != RatioComponent.NONE && CommonUtil.isEmpty(defaults.get(c))) defaults.put(c, FIBONACCI);
  }

  /** True for the names of the built-in presets, which the user's presets cannot take. */
  public static boolean isReserved(String name)
  {
    return CommonUtil.isOneOf(name, FIBONACCI, FIBONACCI_EXT, HARMONIC);
  }

  /** Adds the preset, in place of a registered preset of the same name. */
  public static void register(RatioPreset preset)
  {
    // A preset that replaces another is added at the end of the list, not at the old one's place.
    for (RatioPreset p : all)
      if (CommonUtil.isEqual(p.name, preset.name)) all.remove(p);
    all.add(preset);
  }

  /** The name of the preset each kind of ratio tool starts with, by kind; callers change it in place. */
  public static Map<RatioComponent, String> getDefaults() { return defaults; }

  /** The presets the user added. */
  public static List<RatioPreset> getUserDefined()
  {
    List<RatioPreset> list = new ArrayList<>();
    // A preset counts as the user's only by its name, so anything registered under a reserved name
    // is left out.
    for (RatioPreset p : all) if (!isReserved(p.name)) list.add(p);
    return list;
  }

  /** Reads a preset saved by older versions: its name as an attribute and its ratios as a list separated by commas. */
  public void readXML(Element el)
  {
    name = el.getAttribute("name");
    // Cleared first, so reading into an existing preset replaces its ratios instead of adding to
    // them.
    ratios.clear();
    // Blank pieces are skipped, so "0.5,,1" gives [0.5, 1]; a piece that is not a number throws
    // NumberFormatException.
    for (String r : el.getAttribute("ratios").split(","))
      if (!r.isBlank()) ratios.add(Double.parseDouble(r.trim()));
  }

  public String getName() { return name; }

  public JSONObject toJSON()
  {
    return new JSONObject().put("name", name).put("ratios", new JSONArray(ratios));
  }

  @Override
  public String toString() { return name; }
}
