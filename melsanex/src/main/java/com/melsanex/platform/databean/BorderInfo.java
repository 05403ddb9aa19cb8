/*
 * Describes one row divider and never changes after construction. It reads and writes its own JSON
 * and turns itself into JavaFX borders. The AWT colour is converted with UIUtil each time a border
 * is built, and getBorderTop and getBorderBottom put the width on one side only. Equality covers
 * width, colour and enabled, the same fields toJSON writes.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.ui.UIUtil;

import java.awt.Color;

import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.paint.Paint;

import org.json.JSONObject;

/**
 * A line drawn along the top or bottom of a table row (the DOM's dividers): its width, its color
 * and whether it is drawn. Without a color the line takes a gray that shows on both themes.
 */
public class BorderInfo
{
  public BorderInfo(float width, Color color, boolean enabled)
  {
    this.width = width;
    this.color = color;
    this.enabled = enabled;
  }

  /** Reads the form written by toJSON. */
  public BorderInfo(JSONObject obj)
  {
    // Missing keys give width 1, no colour and disabled. The colour int is read with its alpha
    // channel, as Color.getRGB writes it.
    this((float)obj.optDouble("width", 1), obj.has("color") ? new Color(obj.getInt("color"), true) : null, obj.optBoolean("enabled"));
  }

  public float getWidth() { return width; }
  public Color getColor() { return color; }
  public boolean isEnabled() { return enabled; }

  /** The border that draws the line along the top of a row. */
  public Border getBorderTop()
  {
    // BorderWidths take top, right, bottom, left, so only the top edge gets the width.
    return border(new BorderWidths(width, 0, 0, 0));
  }

  /** The border that draws the line along the bottom of a row. */
  public Border getBorderBottom()
  {
    return border(new BorderWidths(0, 0, width, 0));
  }

  private Border border(BorderWidths widths)
  {
    Paint p = color == null ? javafx.scene.paint.Color.GRAY : UIUtil.toFxColor(color);
    return new Border(new BorderStroke(p, BorderStrokeStyle.SOLID, null, widths));
  }

  public JSONObject toJSON()
  {
    JSONObject obj = new JSONObject().put("width", width).put("enabled", enabled);
    // A null colour is left out, so reading it back gives null and the gray again.
    if (color != null) obj.put("color", color.getRGB());
    return obj;
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof BorderInfo)) return false;
    BorderInfo b = (BorderInfo)o;
    return width == b.width && enabled == b.enabled && java.util.Objects.equals(color, b.color);
  }

  @Override
  public int hashCode()
  {
    return java.util.Objects.hash(width, color, enabled);
  }

  private final float width;
  private final Color color;
  private final boolean enabled;
}
