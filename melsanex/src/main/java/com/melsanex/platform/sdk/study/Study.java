/*
 * A study gives its name and may give its settings; the default of null means it has no settings
 * to edit.
 */
package com.melsanex.platform.sdk.study;

import com.melsanex.platform.sdk.common.Settings;

/**
 * A study (indicator or strategy) that computes values from the bars of a chart.
 */
public interface Study {
  String getName();

  /**
   * The study's settings, built on its own descriptor: the study settings dialog edits them and
   * the chart saves them with the study. A study without settings has none to edit.
   */
  default Settings getSettings() { return null; }
}
