/*
 * Holds the drawing style of chart guides and saves it to, and restores it from, name and value
 * pairs and JSON. The setters guard their values: a null colour or a width of zero or less is
 * ignored, so the defaults or earlier values stay. fromJSON goes through those same setters, so
 * missing or invalid entries leave the current values in place.
 */
package chart;

import com.melsanex.common.util.JsonUtil;
import com.melsanex.platform.common.SettingsProvider;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The look of the chart guides: the line's colour, width and dash, whether the label takes the
 * line's colour, and the label's fill and text colours. The configuration saves it as the "guide"
 * object.
 */
public class ChartPreferenceStore implements SettingsProvider {
  private Color lineColor = Color.GRAY;
  private float lineWidth = 1f;
  /**
   * Null for a solid line; getDash returns this array itself.
   */
  private float[] dash;
  private boolean useLineColor = true;
  private Color labelColor = Color.GRAY;
  private Color textColor = Color.WHITE;

  public Color getLineColor() { return lineColor; }
  public void setLineColor(Color c) { if (c != null) lineColor = c; }

  public float getLineWidth() { return lineWidth; }
  /**
   * For example, a saved width of 0 or -2 is ignored and the width stays at 1.
   */
  public void setLineWidth(float w) { if (w > 0) lineWidth = w; }

  /** The dash lengths; null for a solid line. */
  public float[] getDash() { return dash; }
  public void setDash(float[] dash) { this.dash = dash; }

  public boolean isUseLineColor() { return useLineColor; }
  public void setUseLineColor(boolean b) { useLineColor = b; }

  public Color getLabelColor() { return labelColor; }
  public void setLabelColor(Color c) { if (c != null) labelColor = c; }

  public Color getTextColor() { return textColor; }
  public void setTextColor(Color c) { if (c != null) textColor = c; }

  @Override
  public List getNVPs() {
    List list = new ArrayList();
    list.add(nvp("lineColor", lineColor));
    list.add(nvp("width", lineWidth));
    // A solid line writes no "dash" entry at all.
    if (dash != null) {
      List<Float> lengths = new ArrayList<>();
      // Boxed one by one, because a float[] cannot be added to a List<Float> directly.
      for (float f : dash) lengths.add(f);
      list.add(nvp("dash", lengths));
    }
    list.add(nvp("useLineColor", useLineColor));
    list.add(nvp("labelColor", labelColor));
    list.add(nvp("textColor", textColor));
    return list;
  }

  @Override
  public void fromJSON(JSONObject obj) {
    // A null colour from JsonUtil leaves the current line colour, because setLineColor ignores
    // null.
    setLineColor(JsonUtil.getColor(obj, "lineColor"));
    if (obj.has("width")) setLineWidth(obj.getFloat("width"));
    // Without a "dash" key the current dash is kept rather than reset to a solid line.
    if (obj.has("dash")) setDash(JsonUtil.getDash(obj, "dash"));
    // Set directly, with the current value as the fallback when the key is absent.
    useLineColor = obj.optBoolean("useLineColor", useLineColor);
    setLabelColor(JsonUtil.getColor(obj, "labelColor"));
    setTextColor(JsonUtil.getColor(obj, "textColor"));
  }
}
