/*
 * Root of a settings declaration. addTab appends tabs that callers fill through SettingTab.add,
 * and addDependency records InputDependency objects. The lookups walk all tabs, groups and rows in
 * order on each call, so they see settings added at any time.
 */
package com.melsanex.platform.sdk.common.desc;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares the settings of a kind of Settings: their tabs, groups and rows, and the dependencies
 * between them.
 */
public class SettingsDescriptor {
  private final List<SettingTab> tabs = new ArrayList<>();
  private final List<InputDependency> dependencies = new ArrayList<>();

  public SettingTab addTab(String name) {
    return addTab(name, null);
  }

  public SettingTab addTab(String name, String header) {
    SettingTab tab = new SettingTab(name, header);
    tabs.add(tab);
    return tab;
  }

  public List<SettingTab> getTabs() {
    return tabs;
  }

  public void addDependency(InputDependency dependency) {
    dependencies.add(dependency);
  }

  public List<InputDependency> getDependencies() {
    return dependencies;
  }

  /** The dependencies that the setting with the id depends on. */
  public List<InputDependency> getDependencies(String id) {
    // A dependency is listed when its dependentFields contains the id, in the order the
    // dependencies were added.
    List<InputDependency> list = new ArrayList<>();
    for (InputDependency d : dependencies) {
      if (d.getDependentFields().contains(id)) list.add(d);
    }
    return list;
  }

  /** The descriptor of the setting with the id, or null. */
  public SettingDescriptor getSetting(String id) {
    for (SettingDescriptor d : getAllSettings()) {
      // Descriptors with a null id are skipped. When two descriptors share an id, the first in
      // form order is returned.
      if (d.getId() != null && d.getId().equals(id)) return d;
    }
    return null;
  }

  /**
   * The settings that hold a value, in form order; labels and spacers are left out. These are the
   * settings that can be offered on a quick settings toolbar.
   */
  public List<SettingDescriptor> getQuickSettings() {
    List<SettingDescriptor> list = new ArrayList<>();
    for (SettingDescriptor d : getAllSettings()) {
      if (!(d instanceof LabelDescriptor) && !(d instanceof SpacerDescriptor)) list.add(d);
    }
    return list;
  }

  /**
   * Flattens tabs, then groups, then rows, then each row's entries into form order, leaving out
   * null entries. A fresh list is built on each call.
   */
  private List<SettingDescriptor> getAllSettings() {
    List<SettingDescriptor> list = new ArrayList<>();
    for (SettingTab tab : tabs) {
      for (SettingGroup group : tab.getGroups()) {
        for (SettingDescriptor[] row : group.getRows()) {
          for (SettingDescriptor d : row) {
            if (d != null) list.add(d);
          }
        }
      }
    }
    return list;
  }
}
