/*
 * Moves one cell look between its JSON object and the JavaFX values a cell is drawn with: the
 * constructor reads each key into a field, the getters hand the fields to the cell, and toJSON
 * writes them back under the same keys. There are no setters, so a rule keeps the look it was read
 * with.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.util.JsonUtil;
import com.melsanex.platform.common.Enums.Align;

import javafx.scene.paint.Color;
import javafx.scene.text.Font;

import org.json.JSONObject;

/**
 * How a watch list cell looks while one of its column's conditions holds: its colors, font and
 * alignment, the color of its meter, and whether it shows the value, a fixed text, or nothing
 * ("-"). Where a field is null the cell keeps its own look.
 */
public class FormatRule
{
  private Align align;
  private Color bgColor, fgColor, meterColor;
  private Font font;
  private boolean showEmpty, showValue = true;
  private String displayText;

  /** Reads the form written by toJSON. */
  public FormatRule(JSONObject obj)
  {
    // A missing key leaves align null; a name that is not an Align constant makes valueOf throw
    // IllegalArgumentException.
    if (obj.has("align")) align = Align.valueOf(obj.getString("align"));
    bgColor = JsonUtil.getColorFX(obj, "bg");
    fgColor = JsonUtil.getColorFX(obj, "fg");
    meterColor = JsonUtil.getColorFX(obj, "meter");
    // The font is read as an AWT font and rebuilt as a JavaFX one: bold becomes weight BOLD,
    // italic becomes posture ITALIC, and family and size carry over.
    java.awt.Font f = JsonUtil.getFont(obj, "font");
    if (f != null) font = Font.font(f.getFamily(), f.isBold() ? javafx.scene.text.FontWeight.BOLD : javafx.scene.text.FontWeight.NORMAL,
        f.isItalic() ? javafx.scene.text.FontPosture.ITALIC : javafx.scene.text.FontPosture.REGULAR, f.getSize());
    // Absent flags read as showEmpty false and showValue true, the same as the field defaults.
    showEmpty = obj.optBoolean("showEmpty");
    showValue = obj.optBoolean("showValue", true);
    // The null default keeps displayText null when there is no "text" key.
    displayText = obj.optString("text", null);
  }

  public Align getAlign() { return align; }
  public Color getBgColor() { return bgColor; }
  public Color getFgColor() { return fgColor; }
  public Color getMeterColor() { return meterColor; }
  public Font getFont() { return font; }

  /** True when the cell shows "-" in place of its value. */
  public boolean isShowEmpty() { return showEmpty; }

  /** True when the cell shows its value; else it shows the display text. */
  public boolean isShowValue() { return showValue; }
  public String getDisplayText() { return displayText; }

  public JSONObject toJSON()
  {
    // Both flags are always written; every other key is written only when its field is set, so
    // reading the object back leaves the same fields null.
    JSONObject obj = new JSONObject().put("showEmpty", showEmpty).put("showValue", showValue);
    if (align != null) obj.put("align", align.name());
    if (bgColor != null) obj.put("bg", bgColor.toString());
    if (fgColor != null) obj.put("fg", fgColor.toString());
    if (meterColor != null) obj.put("meter", meterColor.toString());
    // The style text comes from the JavaFX style name: "bold", "italic", "bolditalic" when it has
    // both, or empty when it has neither.
    if (font != null) obj.put("font", new JSONObject().put("family", font.getFamily()).put("size", font.getSize())
        .put("style", (font.getStyle().contains("Bold") ? "bold" : "") + (font.getStyle().contains("Italic") ? "italic" : "")));
    if (displayText != null) obj.put("text", displayText);
    return obj;
  }
}
