/*
 * Always reports cloud sync as off, so every caller takes its non-cloud path.
 */
package cloud;

/**
 * Stand-in for the cloud account service (not part of this program): the user has no cloud
 * account, so the workspace is never cloud-synced and the console skips the cloud save prompts.
 */
public class AccountState
{
  public static boolean isCloudSync()
  {
    return false;
  }
}
