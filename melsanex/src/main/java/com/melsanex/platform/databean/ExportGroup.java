/*
 * Settings with just a name, null by default, and the autoExport flag, declared by one static
 * definition that every group shares.
 */
package com.melsanex.platform.databean;

/**
 * A group of chart pages that are exported together (as images, to a folder), by hand or on the
 * export schedule when "autoExport" is set.
 */
public class ExportGroup extends Settings
{
  private static final Definition definition = new Definition()
  {
    @Override
    protected void doMapping()
    {
      map("name", (String)null);
      map("autoExport", false);
    }
  };

  @Override
  protected Definition getDefinition() { return definition; }
}
