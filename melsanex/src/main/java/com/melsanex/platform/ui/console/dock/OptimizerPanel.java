/*
 * Dockable panel that shows only a label with the no-optimizer message. The factory saves it as an
 * empty JSON object and restores a new panel only when DataFeatures reports an optimizer,
 * returning null otherwise.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.ui.dock.DockFactory;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.platform.common.DataFeatures;

import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

import org.json.JSONObject;

/**
 * A stand-in for the strategy optimizer panel: the platform has no optimizer engine, so the panel
 * only tells the user so. It takes its place in the console's pages and saved layouts like the
 * other panels.
 */
public class OptimizerPanel extends BasePanel
{
  public OptimizerPanel()
  {
    super("LBL_OPTIMIZER", new BorderPane(new Label(getText("MSG_NO_OPTIMIZER"))));
    setFactoryName("optimizerFactory");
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
        // The saved object is never read, so each restore starts from a blank panel.
        return DataFeatures.hasOptimizer() ? new OptimizerPanel() : null;
      }
    };
  }
}
