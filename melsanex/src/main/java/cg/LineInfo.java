/*
 * A mutable line style that round-trips through JSON. toJSON always writes the width and writes
 * colour and dash only when set; the JSON constructor reads them back, with width 1 when absent.
 */
package cg;

import java.awt.Color;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The style of a drawn line: width, dash pattern and colour. Unlike the SDK's LineInfo it is
 * changed in place, so the settings that hold it see every change.
 */
public class LineInfo
{
  private float width;
  private float[] dash;
  private Color color;

  public LineInfo(float width, float[] dash, Color color)
  {
    this.width = width;
    // The array is stored as passed, so later changes to it by the caller show in this style.
    this.dash = dash;
    this.color = color;
  }

  /** Reads the form written by toJSON. */
  public LineInfo(JSONObject json)
  {
    width = (float)json.optDouble("width", 1);
    // The colour is stored as a packed ARGB int, and true keeps the alpha byte, so transparency
    // survives the round trip.
    color = json.has("color") ? new Color(json.getInt("color"), true) : null;
    // A missing dash entry leaves dash null, matching what toJSON writes for a null dash.
    JSONArray a = json.optJSONArray("dash");
    if (a != null) {
      dash = new float[a.length()];
      for (int i = 0; i < dash.length; i++) dash[i] = (float)a.getDouble(i);
    }
  }

  public float getWidth() { return width; }
  public void setWidth(float width) { this.width = width; }
  public float[] getDash() { return dash; }
  public void setDash(float[] dash) { this.dash = dash; }
  public Color getColor() { return color; }
  public void setColor(Color color) { this.color = color; }

  public JSONObject toJSON()
  {
    JSONObject json = new JSONObject().put("width", width);
    // getRGB includes alpha, matching the constructor's alpha-aware read.
    if (color != null) json.put("color", color.getRGB());
    if (dash != null) {
      JSONArray a = new JSONArray();
      for (float f : dash) a.put(f);
      json.put("dash", a);
    }
    return json;
  }
}
