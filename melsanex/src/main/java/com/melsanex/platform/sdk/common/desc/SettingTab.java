/*
 * Holds a tab's name, header and groups. add fills the groups and reuses a group by name, so
 * settings added under the same name in several calls land together.
 */
package com.melsanex.platform.sdk.common.desc;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of a settings form: a name and an optional header (text keys) and its groups.
 */
public class SettingTab {
  private final String name;
  private final String header;
  private final List<SettingGroup> groups = new ArrayList<>();

  public SettingTab(String name, String header) {
    this.name = name;
    this.header = header;
  }

  public String getName() {
    return name;
  }

  public String getHeader() {
    return header;
  }

  public List<SettingGroup> getGroups() {
    return groups;
  }

  /**
   * Adds the settings to the group of that name, created on first use, each on a row of its own.
   * Returns this tab so that more groups can follow.
   */
  public SettingTab add(String groupName, SettingDescriptor... settings) {
    SettingGroup group = null;
    for (SettingGroup g : groups) {
      // The loop does not stop at a match, so when the list holds two groups of that name, the
      // last one is used.
      if (g.getName().equals(groupName)) group = g;
    }
    if (group == null) {
      group = new SettingGroup(groupName);
      groups.add(group);
    }
    // Each descriptor gets a row of its own; with no descriptors, the group is still created,
    // empty.
    for (SettingDescriptor d : settings) group.addRow(d);
    return this;
  }
}
