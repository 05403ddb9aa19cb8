/*
 * Resolves every path the platform writes to: the home folder, then workspaces, then the open
 * workspace, then one folder per kind of data. A single static current workspace is created lazily
 * by getCurrent() through load(); both methods are synchronized on the class. The path helpers
 * create missing folders as they go, so calling findFile() also creates the workspace folder and
 * the kind folder. The workspace.properties values are read once, at load.
 */
package com.melsanex.platform.databean;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The user's home for the platform's files: the configuration, logs, layouts and saved data of the
 * current workspace. The home is the folder MelsaNex in the user's home directory, or the folder
 * the system property melsanex.home names. Each workspace is a folder under its workspaces folder;
 * load() opens the first one (creating "default" when there is none). Data of a kind lives in a
 * folder of that name in the workspace (findDir), its file being NAME.json (findFile). Values of
 * the older format are read from the workspace's workspace.properties (get). The install folder,
 * where the styles, defaults and templates ship, is the program's working directory.
 */
public class Workspace
{
  /** The system property that points the home elsewhere. */
  public static final String HOME_PROPERTY = "melsanex.home";
  /**
   * Preferred by load() whenever a workspace of this name exists, and created when no workspace
   * exists at all.
   */
  private static final String DEFAULT_NAME = "default";

  private static Workspace current;

  private final String name;
  private final File dir;
  private final Properties values = new Properties();

  /** The open workspace (see getCurrent), under its name. */
  public Workspace()
  {
    // getCurrent() runs first and may trigger load(). The new instance gets the same name and
    // folder and a copy of the values as they are at construction; later changes to the current
    // workspace's values are not seen.
    this(getCurrent().name);
    values.putAll(current.values);
  }

  private Workspace(String name)
  {
    this.name = name;
    // The folder is fixed when the instance is built, so changing melsanex.home afterwards does
    // not move an existing workspace.
    this.dir = new File(getWorkspacesDir(), name);
  }

  /** The platform's home folder. */
  public static File getHomeDir()
  {
    String home = System.getProperty(HOME_PROPERTY);
    // A property that is unset or set to an empty string falls back to MelsaNex under user.home.
    return home != null && !home.isEmpty() ? new File(home) : new File(System.getProperty("user.home"), "MelsaNex");
  }

  private static File getWorkspacesDir()
  {
    return new File(getHomeDir(), "workspaces");
  }

  /** The folder for the logs, created when missing. */
  public static File getLogDir()
  {
    return mkdirs(new File(getHomeDir(), "logs"));
  }

  /** The folder the program is installed in. */
  public static File getInstallDir()
  {
    return new File(System.getProperty("user.dir"));
  }

  /** The names of the workspaces in the home. */
  public static List<String> getSupportedWorkspaces()
  {
    List<String> names = new ArrayList<>();
    // listFiles returns null when the workspaces folder is missing or unreadable; the result is
    // then an empty list. Plain files are not counted.
    File[] dirs = getWorkspacesDir().listFiles(File::isDirectory);
    if (dirs != null)
      for (File d : dirs) names.add(d.getName());
    // Sorting by natural order means that "first" in load() is the alphabetically first name.
    names.sort(null);
    return names;
  }

  /** Opens the first workspace, creating the default one when there is none, and reads its values. */
  public static synchronized void load()
  {
    List<String> names = getSupportedWorkspaces();
    // Example: [alpha, default] gives default, [alpha, beta] gives alpha, and an empty list gives
    // default, whose folder mkdirs creates on the next line.
    Workspace ws = new Workspace(names.contains(DEFAULT_NAME) || names.isEmpty() ? DEFAULT_NAME : names.get(0));
    mkdirs(ws.dir);
    File f = new File(ws.dir, "workspace.properties");
    if (f.exists())
    {
      try (Reader in = new FileReader(f))
      {
        // A read failure is only printed; the workspace still becomes current.
        ws.values.load(in);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    // current is assigned last, after the values have been read.
    current = ws;
  }

  /** The open workspace; the first call opens it. */
  public static synchronized Workspace getCurrent()
  {
    if (current == null) load();
    return current;
  }

  /** The open workspace's folder. */
  public static File getWorkingDir()
  {
    return mkdirs(getCurrent().dir);
  }

  /** The folder of the workspace for data of the kind, created when missing. */
  public static File findDir(String kind)
  {
    return mkdirs(new File(getWorkingDir(), kind));
  }

  /** The file of data of the kind: KIND.json in its folder. It need not exist yet. */
  public static File findFile(String kind)
  {
    // Example: findFile("watchlists") gives the file watchlists.json inside the workspace's
    // watchlists folder; the folder is created, the file is not.
    return new File(findDir(kind), kind + ".json");
  }

  /** A value of the older format, or null. */
  public static String get(String key)
  {
    return getCurrent().values.getProperty(key);
  }

  /** True when the open workspace has a database of the older format. */
  public static boolean hasDB()
  {
    return getCurrent().isDBExists();
  }

  public String getName() { return name; }

  /** The folder of the workspace's configuration, created when missing. */
  public File getConfigDir() { return mkdirs(new File(dir, "config")); }

  /** The name of the workspace's database of the older format. */
  public String getDBName() { return new File(dir, name + ".db").getAbsolutePath(); }

  public boolean isDBExists() { return new File(getDBName()).exists(); }

  private static File mkdirs(File f)
  {
    // mkdirs also creates missing parent folders; f is returned either way.
    if (!f.exists()) f.mkdirs();
    return f;
  }

  @Override
  public String toString() { return name; }
}
