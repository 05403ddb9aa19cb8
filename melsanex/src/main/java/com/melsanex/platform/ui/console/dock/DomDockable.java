/*
 * Wraps a DOM panel as a dockable console panel and gives it a factory for saving and restoring
 * layouts. Saving stores the instrument key when there is one and always stores the panel's own
 * JSON settings. Restoring returns null while the DOM feature is off; otherwise it resolves the
 * instrument, including expired-contract resolution, builds a new DOM panel and applies the saved
 * settings.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.dock.DockFactory;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.databean.MWInstrument;

import app.dom.DOMPanel;

import org.json.JSONObject;

/**
 * A DOM docked in the console; its factory saves the instrument and the DOM's settings and reopens
 * the DOM on them.
 */
public class DomDockable extends BasePanel
{
  public DomDockable(DOMPanel panel)
  {
    super("LBL_DOM", panel);
    setFactoryName("domFactory");
    setIcon(Icon.DOM);
    // Docked, the DOM follows its ticker as a DOM window's does once set up.
    panel.setActive(true);
  }

  @Override
  public DOMPanel getContent()
  {
    // Narrows the content type; the constructor only ever stores a DOMPanel.
    return (DOMPanel)super.getContent();
  }

  public static DockFactory createFactory()
  {
    return new DockFactory() {
      @Override
      public String toJson(DockItem item)
      {
        DOMPanel panel = ((DomDockable)item).getContent();
        MWInstrument instr = panel.getInstrument();
        JSONObject obj = new JSONObject();
        if (instr != null) obj.put("instr", instr.getKey());
        // The panel's JSON text is parsed so it nests as an object and not as a string.
        obj.put("settings", new JSONObject(panel.toJSON()));
        return obj.toString();
      }

      @Override
      public DockItem fromJson(JSONObject obj)
      {
        // With the DOM feature off, no panel is rebuilt from a saved layout.
        if (!DataFeatures.isDOMEnabled()) return null;
        MWInstrument instr = MWInstrument.resolveExpiredContract(MWInstrument.resolve(obj.optString("instr", null)));
        DOMPanel panel = new DOMPanel(instr);
        panel.fromJSON(obj.optJSONObject("settings"));
        return new DomDockable(panel);
      }
    };
  }
}
