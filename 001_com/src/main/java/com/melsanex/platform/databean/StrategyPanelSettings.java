package com.melsanex.platform.databean;

import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/** Settings of the strategy panel, kept as they were last chosen. */
public class StrategyPanelSettings extends Settings
{
  public StrategyPanelSettings()
  {
  }

  public StrategyPanelSettings(JSONObject jobj)
  {
    fromJSON(jobj);
  }

  /** Reads the values saved as the attributes of an element by older versions. */
  public void read(Element element)
  {
    NamedNodeMap attrs = element.getAttributes();
    JSONObject obj = new JSONObject();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr a = (Attr)attrs.item(i);
      obj.put(a.getName(), JSONObject.stringToValue(a.getValue()));
    }
    fromJSON(obj);
  }

  @Override
  protected Definition getDefinition() { return def; }

  private static Definition def = new Definition()
  {
    @Override
    protected void doMapping()
    {
    }
  };
}
