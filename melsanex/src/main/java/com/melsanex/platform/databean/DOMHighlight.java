/*
 * Stores a DOM row highlight in a Settings map whose keys and defaults come from the static
 * definition, which starts with no background and no override.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.ui.UIUtil;

import java.awt.Color;

/**
 * A highlight of a DOM price row: its background color, and whether that color overrides the
 * price column's own fills.
 */
public class DOMHighlight extends Settings
{
  /** The background for JavaFX painting, or null. */
  public javafx.scene.paint.Color getBGFX()
  {
    // The stored value is an AWT Color and is converted for JavaFX only when present.
    Color c = (Color)get("bg");
    return c == null ? null : UIUtil.toFxColor(c);
  }

  public boolean isOverride() { return is("override"); }

  @Override
  protected Definition getDefinition() { return def; }

  private static Definition def = new Definition()
  {
    @Override
    protected void doMapping()
    {
      map("bg", (Color)null);
      map("override", false);
    }
  };
}
