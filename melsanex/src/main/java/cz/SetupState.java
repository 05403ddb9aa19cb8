/*
 * Records whether first-run setup is complete as a boolean property in setup.properties, inside
 * the platform's home folder from Workspace. isComplete reads the file; setComplete rewrites the
 * file with that one property. Read or write errors are printed, not thrown. A failed read counts
 * as not complete.
 */
package cz;

import com.melsanex.platform.databean.Workspace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Whether the first-run setup (the startup wizard) has been completed, kept in setup.properties in
 * the user's home folder of the platform, so the wizard shows until it has been finished once.
 */
public class SetupState
{
  private static final String FILE_NAME = "setup.properties";
  private static final String COMPLETE = "complete";

  /**
   * Returns true once setup has been marked complete.
   */
  public static boolean isComplete()
  {
    File f = getFile();
    // A missing file means setup never finished, so the wizard shows again.
    if (!f.exists()) return false;
    Properties p = new Properties();
    try (InputStream in = new FileInputStream(f))
    {
      p.load(in);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return false;
    }
    // parseBoolean gives false for a missing or non-"true" value, so only the text true, in any
    // letter case, counts as complete.
    return Boolean.parseBoolean(p.getProperty(COMPLETE));
  }

  /**
   * Marks setup complete (or not); the startup wizard calls this when it finishes.
   */
  public static void setComplete(boolean complete)
  {
    File f = getFile();
    // mkdirs creates the home folder on first run; the store below would fail without it.
    f.getParentFile().mkdirs();
    Properties p = new Properties();
    // The new Properties object replaces the whole file, so any other keys in it are lost.
    p.setProperty(COMPLETE, String.valueOf(complete));
    try (OutputStream out = new FileOutputStream(f))
    {
      p.store(out, "MelsaNex setup");
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  private static File getFile()
  {
    return new File(Workspace.getHomeDir(), FILE_NAME);
  }
}
