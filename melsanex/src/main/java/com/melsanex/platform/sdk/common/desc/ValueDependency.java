/*
 * Enables or disables the controls of the dependent settings from the current values of several
 * source settings. The condition holds when any source's value equals one of the listed values; an
 * EnumInfo or StringInfo is first unwrapped to the value it holds. onSourceUpdated applies the
 * result to each dependent node found in the map.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;

/**
 * Enables the dependent settings only while one of the source settings holds one of the values;
 * otherwise their controls are disabled. Values held in an info (for example an EnumInfo) are
 * compared by the value inside.
 */
public class ValueDependency extends InputDependency {
  private final List<String> sources;
  private final List values;

  public ValueDependency(List<String> sources, List<String> dependents, List values) {
    // The superclass is given only the first source, or null when there are none; isSource below
    // checks the whole list instead.
    super(sources.isEmpty() ? null : sources.get(0));
    // Both lists are copied, so later changes to the caller's lists leave this dependency as it
    // was.
    this.sources = new ArrayList<>(sources);
    this.values = new ArrayList(values);
    dependentFields.addAll(dependents);
  }

  @Override
  public boolean isSource(String id) {
    return sources.contains(id);
  }

  @Override
  public boolean areConditionsMet(Settings settings) {
    for (String id : sources) {
      // One matching source is enough, and with no sources the result is false. Example: sources
      // [a, b] and values [X]; if a holds an EnumInfo wrapping X, the result is true.
      if (values.contains(unwrap(settings.get(id)))) return true;
    }
    return false;
  }

  private static Object unwrap(Object v) {
    if (v instanceof app.settings.types.EnumInfo) return ((app.settings.types.EnumInfo)v).getValue();
    if (v instanceof com.melsanex.platform.sdk.common.StringInfo) return ((com.melsanex.platform.sdk.common.StringInfo)v).getValue();
    return v;
  }

  @Override
  public void onSourceUpdated(Settings settings, Map dependentNodes) {
    if (dependentNodes == null) return;
    boolean met = areConditionsMet(settings);
    for (String id : getDependentFields()) {
      Object node = dependentNodes.get(id);
      // Ids missing from the map, or mapped to something other than a JavaFX Node, are skipped.
      if (node instanceof Node) ((Node)node).setDisable(!met);
    }
  }
}
