/*
 * Settings bean whose definition maps five keys: the panel's name, quantity, TIF, exit strategy id
 * and widget list. The mapping's factory turns each stored widget object into a WidgetEntry when
 * it is read. getWidgets hands out the stored list itself. clone gives the copy a list of its own,
 * which holds the same WidgetEntry objects.
 */
package config;

import com.melsanex.platform.common.Enums.TIF;
import com.melsanex.platform.databean.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A custom trade panel: a group of trade widgets (buttons, quantity, TIF, exit strategy) in the
 * order shown, with its name and the quantity, TIF and exit strategy (by id) last chosen in it.
 */
public class BottomPanelData extends Settings
{
  private static final Definition definition = new Definition()
  {
    @Override
    protected void doMapping()
    {
      map("name", (String)null);
      map("quantity", 0f);
      map("tif", TIF.class);
      map("exitStrategy", (String)null);
      map("widgets", (List)null, (obj, key) -> new WidgetEntry(obj));
    }
  };

  /**
   * Every new panel starts with an empty widget list, so getWidgets has a list to return.
   */
  public BottomPanelData()
  {
    set("widgets", new ArrayList<WidgetEntry>());
  }

  /** A group with the name and the widgets. */
  public BottomPanelData(String name, List<WidgetEntry> widgets)
  {
    set("name", name);
    set("widgets", new ArrayList<>(widgets));
  }

  /** Reads the form written by toJSON. */
  public BottomPanelData(JSONObject obj)
  {
    // this() puts an empty widget list in place before fromJSON reads the object.
    this();
    fromJSON(obj);
  }

  @Override
  protected Definition getDefinition() { return definition; }

  /** The widgets in the order shown; callers change the list in place. */
  @SuppressWarnings("unchecked")
  public List<WidgetEntry> getWidgets()
  {
    return (List<WidgetEntry>)get("widgets");
  }

  /** A copy with a list of widgets of its own. */
  @Override
  public BottomPanelData clone()
  {
    BottomPanelData d = (BottomPanelData)super.clone();
    // With the list replaced, adding or removing widgets in the copy leaves this panel's list as
    // it is.
    d.set("widgets", new ArrayList<>(getWidgets()));
    return d;
  }
}
