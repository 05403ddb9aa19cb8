package com.melsanex.platform.databean;

import com.melsanex.common.util.JsonUtil;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.util.Persistable;
import com.melsanex.common.util.Copyable;

import java.awt.Font;
import java.util.List;

import javafx.scene.paint.Color;

import org.json.JSONObject;

/**
 * Holds formatting information for a single row in a table.
 *
 * Can be configured to 'stripe' or follow the table's default row stripe format (alternate row
 * colors to improve clarity).
 */
public class RowFormat implements Persistable, Copyable
{
  private boolean stripe = true;
  private String key;
  private Color background, foreground;
  private Font font;
  private String style;

  /**
   * The style stays null until a setter or fromJSON builds it.
   */
  public RowFormat(String key)
  {
    this.key = key;
  }

  public RowFormat(Font font)
  {
    this(font, true);
  }

  /**
   * @param font The font to use on this row
   * @param stripe if true, will apply table default stripe setting, if false stripe will be
   *     disabled for this row
   */
  public RowFormat(Font font, boolean stripe)
  {
    setFont(font);
    setStripe(stripe);
  }

  public RowFormat(JSONObject obj)
  {
    fromJSON(obj);
  }

  @Override
  public List getNVPs()
  {
    return CommonUtil.toList(new String[] {
        stringNVP("key", key),
        nvp("bg", background),
        nvp("fg", foreground),
        nvp("font", font),
        nvp("stripe", stripe, true) });
  }

  @Override
  public void fromJSON(JSONObject obj)
  {
    key = obj.optString("key");
    background = JsonUtil.getColorFX(obj, "bg");
    foreground = JsonUtil.getColorFX(obj, "fg");
    font = JsonUtil.getFont(obj, "font");
    // A missing stripe entry means striping is on, matching the field default.
    stripe = obj.optBoolean("stripe", true);
    // The style is derived from the fields, so it is rebuilt after all of them are read.
    updateStyle();
  }

  public String getKey()
  {
    return key;
  }

  public Color getBackground()
  {
    return background;
  }

  public void setBackground(Color bg)
  {
    background = bg;
    updateStyle();
  }

  public Color getForeground()
  {
    return foreground;
  }

  public void setForeground(Color fg)
  {
    foreground = fg;
    updateStyle();
  }

  public Font getFont()
  {
    return font;
  }

  public void setFont(Font font)
  {
    this.font = font;
    updateStyle();
  }

  public String getStyle()
  {
    return style;
  }

  public void setStripe(boolean stripe)
  {
    // An unchanged value skips rebuilding the style.
    if (stripe == this.stripe) return;
    this.stripe = stripe;
    updateStyle();
  }

  public boolean isStripe()
  {
    return stripe;
  }

  /**
   * Background colour wins over striping. With no background and striping off, the plain cell
   * background is forced so the table stripe colour does not show, e.g. "-fx-background-color:
   * -mw-table-cell-bg; ".
   */
  private void updateStyle()
  {
    style = "";
    if (background != null) style += "-fx-background-color: " + UIUtil.toCssColor(background) + "; ";
    else if (!stripe) style += "-fx-background-color: -mw-table-cell-bg; ";
    if (font != null) style += UIUtil.toCssFont(font) + "; ";
  }

  // The pairs of getNVPs. Each is written even when empty (as null), so that the joined pairs
  // stay a valid object; fromJSON reads a null color or font back as none.

  private static String stringNVP(String name, String value)
  {
    return JSONObject.quote(name) + ":" + (value == null ? "null" : JSONObject.quote(value));
  }

  /** A color as its 0xrrggbbaa text, which JsonUtil.getColorFX reads back. */
  private static String nvp(String name, Color c)
  {
    return JSONObject.quote(name) + ":" + (c == null ? "null" : JSONObject.quote(c.toString()));
  }

  /** A font as its name, style and size, which JsonUtil.getFont reads back. */
  private static String nvp(String name, Font f)
  {
    if (f == null) return JSONObject.quote(name) + ":null";
    return JSONObject.quote(name) + ":" + new JSONObject().put("name", f.getName()).put("style", f.getStyle()).put("size", f.getSize());
  }

  /** The flag; fromJSON reads a missing pair as the default. */
  private static String nvp(String name, boolean value, boolean def)
  {
    return JSONObject.quote(name) + ":" + value;
  }

  @Override
  public RowFormat clone()
  {
    try
    {
      // A shallow copy, so the clone shares the colour and font objects.
      return (RowFormat)super.clone();
    }
    catch (Exception e)
    {
    }
    return null;
  }
}
