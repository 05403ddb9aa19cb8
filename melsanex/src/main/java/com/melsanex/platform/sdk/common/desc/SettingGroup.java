/*
 * Holds a group's name, its grid-layout flag and its rows. Each row is an array of descriptors,
 * and addRow and SettingTab.add append rows in form order.
 */
package com.melsanex.platform.sdk.common.desc;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of a settings tab. Each row holds the descriptors shown on one line of the form.
 */
public class SettingGroup {
  private final String name;
  private final List<SettingDescriptor[]> rows = new ArrayList<>();
  private boolean gridLayout;

  public SettingGroup(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public List<SettingDescriptor[]> getRows() {
    return rows;
  }

  public void addRow(SettingDescriptor... row) {
    // The varargs array is stored as is. A row of several descriptors shares one line, and null
    // entries are skipped when SettingsDescriptor collects settings.
    rows.add(row);
  }

  /** True when the controls of the rows are aligned in grid columns rather than flowed. */
  public boolean isGridLayout() {
    return gridLayout;
  }

  public void setGridLayout(boolean gridLayout) {
    this.gridLayout = gridLayout;
  }
}
