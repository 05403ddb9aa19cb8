/*
 * Writes the platform's state to disk: save snapshots the open windows, saves the configuration,
 * watch lists and trade history as one step, then writes a layout for each console that embeds
 * every other showing window. The ProgressReporter is sized before any work and finished in all
 * cases, so callers can wait on it. getLayoutFile gives the file the layout goes to, found through
 * the open workspace.
 */
package com.melsanex.platform.ui.startup;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.databean.TradeHistoryDirectory;
import com.melsanex.platform.databean.WatchListDirectory;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.ui.component.ProgressReporter;
import com.melsanex.platform.ui.console.Console;
import com.melsanex.platform.ui.console.DockableWindow;

import windows.AppWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.stage.Window;

/**
 * Saves the workspace when the platform closes and on File > Save All: the configuration, the watch lists, the trade history and the layout
 * of each console with the other windows open (DOMs, order books, charts), which the startup
 * window reads back at the next start.
 */
public class WorkspaceSaver
{
  /** The file of the console's layout in the open workspace. */
  static File getLayoutFile()
  {
    return Workspace.findFile("layout");
  }

  /** Saves the workspace, reporting each step; the reporter is told when it is done. */
  public static void save(ProgressReporter rpt)
  {
    List<Console> consoles = new ArrayList<>();
    // A copy of the window list is walked, so windows that open or close meanwhile do not disturb
    // the loop.
    for (Window w : new ArrayList<>(Window.getWindows()))
      if (w instanceof Console) consoles.add((Console)w);
    // One step for the files plus one per console; with two consoles the total is 3.
    rpt.setTotal(1 + consoles.size());
    try {
      AppConfig.saveConfig();
      WatchListDirectory.save();
      TradeHistoryDirectory.save();
      rpt.advance("MSG_SAVING_FILES", 1);
      List<String> windows = new ArrayList<>();
      for (Window w : new ArrayList<>(Window.getWindows()))
        if (w instanceof AppWindow && !(w instanceof DockableWindow) && w.isShowing())
          windows.add("{" + String.join(",", (List<String>)((AppWindow)w).getNVPs()) + "}");
      for (Console c : consoles) {
        List<String> nvps = new ArrayList<>((List<String>)c.getNVPs());
        // The other windows go into the console's own object as a "windows" array.
        nvps.add("\"windows\":[" + String.join(",", windows) + "]");
        CommonUtil.writeFile(getLayoutFile(), "{" + String.join(",", nvps) + "}");
        rpt.advance("MSG_SAVING_FILES", 1);
      }
    }
    finally {
      // Runs even when a save throws, so the reporter is always finished.
      rpt.done();
    }
  }
}
