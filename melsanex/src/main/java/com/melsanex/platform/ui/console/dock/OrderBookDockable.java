/*
 * Wraps an order book panel as a dockable console panel with a save and restore factory. Saving
 * writes the instrument key when one is set, plus the panel's name-value pairs joined into a
 * settings object. Restoring is gated on the DOM feature, resolves the instrument with
 * expired-contract handling and applies settings only if a settings object was saved.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.dock.DockFactory;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.databean.MWInstrument;

import app.dom.OrderBookPanel;

import java.util.List;

import org.json.JSONObject;

/**
 * An order book docked in the console; its factory saves the instrument and the book's settings.
 */
public class OrderBookDockable extends BasePanel
{
  public OrderBookDockable(OrderBookPanel panel)
  {
    super("LBL_ORDER_BOOK", panel);
    setFactoryName("orderBookFactory");
    setIcon(Icon.BOOK);
  }

  @Override
  public OrderBookPanel getContent()
  {
    return (OrderBookPanel)super.getContent();
  }

  public static DockFactory createFactory()
  {
    return new DockFactory() {
      @Override
      public String toJson(DockItem item)
      {
        OrderBookPanel panel = ((OrderBookDockable)item).getContent();
        JSONObject obj = new JSONObject();
        if (panel.getInstrument() != null) obj.put("instr", panel.getInstrument().getKey());
        // Each pair must be a JSON member fragment such as "a":1, so joining the pairs with commas
        // inside braces yields one parsable object.
        obj.put("settings", new JSONObject("{" + String.join(",", (List<String>)panel.getNVPs()) + "}"));
        return obj.toString();
      }

      @Override
      public DockItem fromJson(JSONObject obj)
      {
        // Uses the DOM feature flag; with it off, a saved order book is not rebuilt.
        if (!DataFeatures.isDOMEnabled()) return null;
        MWInstrument instr = MWInstrument.resolveExpiredContract(MWInstrument.resolve(obj.optString("instr", null)));
        OrderBookPanel panel = new OrderBookPanel(instr);
        if (obj.optJSONObject("settings") != null) panel.fromJSON(obj.getJSONObject("settings"));
        return new OrderBookDockable(panel);
      }
    };
  }
}
