/*
 * Declares the page export schedule's keys and defaults: off, every 60 minutes, from 0 to 24 * 60
 * = 1440 minutes, so the default window is the whole day.
 */
package com.melsanex.platform.databean;

/**
 * When the chart pages of the export groups marked for it are exported on their own: whether the
 * schedule is on, every how many minutes, and between which times of day (minutes after
 * midnight).
 */
public class PageExportSchedule extends Settings
{
  private static final Definition definition = new Definition()
  {
    @Override
    protected void doMapping()
    {
      map("enabled", false);
      map("interval", 60);
      map("startTime", 0);
      map("endTime", 24 * 60);
    }
  };

  @Override
  protected Definition getDefinition() { return definition; }
}
