/*
 * Wraps the SDK marker so that parsed markers come back as this subclass.
 */
package style;

import com.melsanex.platform.sdk.common.Enums.MarkerType;
import com.melsanex.platform.sdk.common.Enums.Size;
import com.melsanex.platform.sdk.common.MarkerInfo;

import java.awt.Color;

/**
 * The style of a marker drawn on charts (the rollover markers): an SDK marker.
 */
public class MarkerStyle extends MarkerInfo
{
  public MarkerStyle(MarkerType type, Size size, Color fillColor, Color outlineColor, boolean enabled)
  {
    super(type, size, fillColor, outlineColor, enabled);
  }

  /** Reads the text the settings store; a missing text keeps def. */
  public static MarkerStyle parse(Object json, MarkerStyle def)
  {
    MarkerInfo mi = MarkerInfo.parse(json, def);
    // When parse returns def itself, that same object is returned; otherwise the five parsed
    // properties are copied into a new MarkerStyle.
    return mi == def ? def : new MarkerStyle(mi.getType(), mi.getSize(), mi.getFillColor(), mi.getOutlineColor(), mi.isEnabled());
  }
}
