/*
 * Dockable panel whose content is only a centred label with the no-gauges message. Its factory
 * saves nothing, writing an empty JSON object, and rebuilds a fresh panel from any saved entry
 * without reading it.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.ui.dock.DockFactory;
import com.melsanex.common.ui.dock.DockItem;

import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

import org.json.JSONObject;

/**
 * A stand-in for the gauge panel: the platform has no market gauges, so the panel only tells the
 * user so. It takes its place in the console's pages and saved layouts like the other panels.
 */
public class GaugePanel extends BasePanel
{
  public GaugePanel()
  {
    super("LBL_GAUGES", new BorderPane(new Label(getText("MSG_NO_GAUGES"))));
    setFactoryName("gaugePanelFactory");
  }

  public static DockFactory createFactory()
  {
    return new DockFactory() {
      @Override
      public String toJson(DockItem item)
      {
        return "{}";
      }

      @Override
      public DockItem fromJson(JSONObject obj)
      {
        return new GaugePanel();
      }
    };
  }
}
