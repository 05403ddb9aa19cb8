/*
 * Declares the two text keys, name and settings, of a trade panel template, both with no default.
 */
package com.melsanex.platform.databean;

/** Keys of a TradePanelTemplate: its name and the saved panel settings. */
class TradePanelTemplateDefinition extends Settings.Definition
{
  @Override
  protected void doMapping()
  {
    map("name", (String)null);
    map("settings", (String)null);
  }
}
