/*
 * Keeps a DOM price note as Settings values under named keys, with typed getters and setters over
 * get, set and is. The static definition gives each key its default, so a new note has no text or
 * background, a line width of 1 with the line off, and the label and indicator shown.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.ui.UIUtil;

import java.awt.Color;

/**
 * A note the user puts on a price of the DOM: its text, a background for the row, and a line
 * with a label and an axis indicator drawn at that price on linked charts.
 */
public class DOMNote extends Settings
{
  public String getText() { return (String)get("text"); }
  public void setText(String text) { set("text", text); }

  /** The row background, or null when the note has none. */
  public Color getBackground() { return (Color)get("background"); }
  public void setBackground(Color background) { set("background", background); }

  /** The background for JavaFX painting, or null. */
  public javafx.scene.paint.Color getBGFX()
  {
    Color c = getBackground();
    return c == null ? null : UIUtil.toFxColor(c);
  }

  /**
   * This reads through Number, so any numeric type stored under the key yields a float.
   */
  public float getLineWidth() { return ((Number)get("lineWidth")).floatValue(); }
  public void setLineWidth(float lineWidth) { set("lineWidth", lineWidth); }
  public float[] getLineDash() { return (float[])get("lineDash"); }
  public void setLineDash(float[] lineDash) { set("lineDash", lineDash); }
  public boolean isLineEnabled() { return is("lineEnabled"); }
  public void setLineEnabled(boolean enabled) { set("lineEnabled", enabled); }
  public boolean isShowLabel() { return is("showLabel"); }
  public void setShowLabel(boolean show) { set("showLabel", show); }
  public boolean isShowInd() { return is("showInd"); }
  public void setShowInd(boolean show) { set("showInd", show); }

  @Override
  protected Definition getDefinition() { return def; }

  /**
   * A single definition object is shared by every note.
   */
  private static Definition def = new Definition()
  {
    @Override
    protected void doMapping()
    {
      // The id key is mapped here but has no typed accessor in this class.
      map("id", (String)null);
      map("text", (String)null);
      map("background", (Color)null);
      map("lineWidth", 1f);
      map("lineDash", (float[])null);
      map("lineEnabled", false);
      map("showLabel", true);
      map("showInd", true);
    }
  };
}
