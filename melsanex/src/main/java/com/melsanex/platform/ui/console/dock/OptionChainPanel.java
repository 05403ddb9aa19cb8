/*
 * Dockable panel that shows a no-option-chain message while holding one OptionChainSettings object
 * for its whole life. The factory saves the panel as that settings object's own JSON. It restores
 * a panel by building new settings from the saved object, but only when options are enabled, and
 * returns null otherwise.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.ui.dock.DockFactory;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.databean.OptionChainSettings;

import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

import org.json.JSONObject;

/**
 * A stand-in for the option chain panel: the platform has no option chain view, so the panel tells
 * the user so. It keeps the option chain settings it was given and saves them with the layout.
 */
public class OptionChainPanel extends BasePanel
{
  private final OptionChainSettings settings;

  public OptionChainPanel()
  {
    // The no-argument form starts from default settings and is the one the preset option layout
    // uses.
    this(new OptionChainSettings());
  }

  public OptionChainPanel(OptionChainSettings settings)
  {
    super("LBL_OPTION_CHAIN", new BorderPane(new Label(getText("MSG_NO_OPTION_CHAIN"))));
    this.settings = settings;
    setFactoryName("optionChainFactory");
  }

  public OptionChainSettings getSettings()
  {
    return settings;
  }

  public static DockFactory createFactory()
  {
    return new DockFactory() {
      @Override
      public String toJson(DockItem item)
      {
        // The saved text is the settings' JSON alone, with no wrapper object around it.
        return ((OptionChainPanel)item).getSettings().toJSON();
      }

      @Override
      public DockItem fromJson(JSONObject obj)
      {
        return DataFeatures.hasOptions() ? new OptionChainPanel(new OptionChainSettings(obj)) : null;
      }
    };
  }
}
