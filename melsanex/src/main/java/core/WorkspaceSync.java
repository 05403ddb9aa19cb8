/*
 * Only logs the workspace passed to sync through the common logger and changes nothing, so calling
 * it has no effect on the workspace.
 */
package core;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.Workspace;

/**
 * Stand-in for the cloud workspace sync (the cloud service is not part of this program): there is
 * no remote copy to bring in line with, so a sync only reports that the workspace stays local.
 */
public class WorkspaceSync
{
  public static void sync(Workspace workspace)
  {
    CommonUtil.logger.info("WorkspaceSync::sync() no cloud service; workspace " + workspace + " stays local");
  }
}
