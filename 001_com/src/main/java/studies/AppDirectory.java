package studies;

import com.melsanex.platform.databean.Workspace;

import java.io.File;

/**
 * Where the program is installed: the folder its add-on jars (ext, else lib), styles and default
 * layouts are read from.
 */
public class AppDirectory
{
  /**
   * Returns the install directory (the folder the program runs from).
   */
  public static File getDirectory()
  {
    return Workspace.getInstallDir();
  }
}
