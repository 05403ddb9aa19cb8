package com.melsanex.platform.sdk.study;

/**
 * A study (indicator or strategy) that computes values from the bars of a chart.
 */
public interface Study {
  String getName();
}
