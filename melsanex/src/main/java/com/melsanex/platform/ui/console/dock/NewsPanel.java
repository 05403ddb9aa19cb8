/*
 * Dockable panel that shows only a label with the no-news-service message. Its factory writes an
 * empty JSON object when saving and, when restoring, builds a fresh panel only if the news viewer
 * feature is enabled, returning null otherwise.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.ui.dock.DockFactory;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.platform.common.DataFeatures;

import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

import org.json.JSONObject;

/**
 * A stand-in for the news panel: the platform has no news service, so the panel only tells the
 * user so. It takes its place in the console's pages and saved layouts like the other panels.
 */
public class NewsPanel extends BasePanel
{
  public NewsPanel()
  {
    super("LBL_NEWS", new BorderPane(new Label(getText("MSG_NO_NEWS_SERVICE"))));
    setFactoryName("newsPanelFactory");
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
        // The saved content is ignored; the feature check alone decides.
        return DataFeatures.isNewsViewerEnabled() ? new NewsPanel() : null;
      }
    };
  }
}
