package style;

import com.melsanex.platform.sdk.common.LineInfo;

import java.awt.Color;

/**
 * The style of a line drawn on charts (session, rollover and time lines): an SDK line with a
 * level where the line stands for one. Without a color the line takes the theme's.
 */
public class LineStyle extends LineInfo
{
  /** A line of the color; a null value stands for a line without a level. */
  public LineStyle(Double value, Color color, float width, float[] dash, boolean enabled)
  {
    super(value == null ? 0 : value, color, width, dash, enabled);
  }

  /** A line in the theme's color. */
  public LineStyle(float width, float[] dash, boolean enabled)
  {
    this(null, null, width, dash, enabled);
  }

  private LineStyle(LineInfo li)
  {
    this(li.getValue(), li.getLineColor(), li.getWidth(), li.getDash(), li.isEnabled());
  }

  /** Reads the text the settings store; a missing text keeps def. */
  public static LineStyle parse(Object json, LineStyle def)
  {
    LineInfo li = LineInfo.fromJson(json, def);
    return li == def ? def : new LineStyle(li);
  }
}
