/*
 * The Definition gives the defaults, type NONE and enabled true, and each constructor sets what it
 * reads. The element form throws on a type name that ChartLabel does not have. It counts any
 * enabled value other than false, in any case, as shown.
 */
package labels;

import com.melsanex.platform.common.Enums.ChartLabel;
import com.melsanex.platform.databean.Settings;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * A label shown on charts, such as the countdown to the close of the bar: its type, and whether
 * it is shown.
 */
public class ChartLabelSettings extends Settings
{
  /**
   * One Definition shared by every instance and returned by getDefinition.
   */
  private static final Definition definition = new Definition()
  {
    @Override
    protected void doMapping()
    {
      map("type", ChartLabel.NONE);
      map("enabled", true);
    }
  };

  /** A shown label of the type. */
  public ChartLabelSettings(ChartLabel type)
  {
    set("type", type);
  }

  /** Reads the form written by toJSON. */
  public ChartLabelSettings(JSONObject obj)
  {
    fromJSON(obj);
  }

  /** Reads a label saved by older versions as an element with its type and enabled flag as attributes. */
  public ChartLabelSettings(Element el)
  {
    set("type", ChartLabel.valueOf(el.getAttribute("type")));
    set("enabled", !"false".equalsIgnoreCase(el.getAttribute("enabled")));
  }

  @Override
  protected Definition getDefinition() { return definition; }

  /**
   * The stored value is cast back to ChartLabel.
   */
  public ChartLabel getType() { return (ChartLabel)get("type"); }
}
