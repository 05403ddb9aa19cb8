/*
 * Finds the install directory and, once per run, the studies its add-on jars provide through
 * ServiceLoader, caching them for lookups and dialogs. Saving writes a study's class name and
 * settings; loading looks the name up again, creates a new instance with the no-argument
 * constructor and applies the saved settings.
 */
package studies;

import com.melsanex.platform.databean.StudyInfo;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.sdk.study.Study;
import com.melsanex.platform.ui.draw.Graph;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.json.JSONObject;

/**
 * Where the program is installed: the folder its add-on jars (ext, else lib), styles and default
 * layouts are read from. The studies are found here too: each add-on jar lists its study classes
 * as services of Study (in META-INF/services), and a study whose class name ends in "Strategy" is
 * a strategy.
 */
public class AppDirectory
{
  /**
   * Null until the first getStudies call fills it, and never reset after that.
   */
  private static List<StudyInfo> studies;

  /** A study made for a graph (none for a study run on its own, as a backtest does). */
  public static class StudyModel
  {
    private final Study study;
    private final Graph graph;

    StudyModel(Study study, Graph graph)
    {
      this.study = study;
      this.graph = graph;
    }

    public Study getStudy() { return study; }
    public Graph getGraph() { return graph; }
  }

  /**
   * Returns the install directory (the folder the program runs from).
   */
  public static File getDirectory()
  {
    return Workspace.getInstallDir();
  }

  /** The studies of the add-on jars and the program, found on first use. */
  public static synchronized List<StudyInfo> getStudies()
  {
    // The lookup runs once; later calls, including calls from other threads since the method is
    // synchronized, get the same list.
    if (studies != null) return studies;
    List<URL> jars = new ArrayList<>();
    File dir = new File(getDirectory(), "ext");
    // ext takes precedence when it exists; lib is searched only when there is no ext folder.
    if (!dir.isDirectory()) dir = new File(getDirectory(), "lib");
    File[] files = dir.listFiles((d, n) -> n.endsWith(".jar"));
    // listFiles returns null when the folder is missing or unreadable, which is treated as no
    // jars.
    for (File f : files == null ? new File[0] : files) {
      try {
        jars.add(f.toURI().toURL());
      }
      catch (MalformedURLException e) {
        e.printStackTrace();
      }
    }
    // The parent is this class's loader, so the program's own study classes are found too and
    // add-ons can use the platform's classes.
    ClassLoader loader = new URLClassLoader(jars.toArray(new URL[0]), AppDirectory.class.getClassLoader());
    List<StudyInfo> list = new ArrayList<>();
    for (ServiceLoader.Provider<Study> p : ServiceLoader.load(Study.class, loader).stream().toList()) {
      Class<? extends Study> c = p.type();
      String name;
      try {
        // get() creates an instance only to read its display name; if that throws anything, the
        // class's simple name is shown instead.
        name = p.get().getName();
      }
      catch (Throwable t) {
        name = c.getSimpleName();
      }
      // For example, a class named TrendStrategy is listed as a strategy and TrendIndicator as an
      // indicator.
      list.add(new StudyInfo(c, name, c.getSimpleName().endsWith("Strategy")));
    }
    studies = list;
    return studies;
  }

  /** The study with the id (its class name), or null when no add-on has it. */
  public static StudyInfo findStudy(String id)
  {
    // A linear search over the cached list; the first match wins.
    for (StudyInfo si : getStudies()) if (si.getId().equals(id)) return si;
    return null;
  }

  /** A new instance of the study. */
  public static Study createStudy(StudyInfo info)
  {
    try {
      // Needs a public no-argument constructor; any reflective failure becomes an
      // IllegalStateException naming the study.
      return info.getStudyClass().getConstructor().newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("AppDirectory::createStudy() " + info.getId(), e);
    }
  }

  /** The study as charts and analyses save it: its id and its settings. */
  public static JSONObject toJSON(Study study)
  {
    JSONObject o = new JSONObject().put("id", study.getClass().getName());
    if (study.getSettings() != null) o.put("settings", study.getSettings().toJson());
    return o;
  }

  /** A new instance of the saved study with its saved settings, or null when no add-on has it. */
  public static Study fromJSON(JSONObject o)
  {
    StudyInfo info = findStudy(o.optString("id"));
    // Unknown or unsupported ids give null rather than an exception.
    if (info == null || !info.isSupported()) return null;
    Study study = createStudy(info);
    JSONObject settings = o.optJSONObject("settings");
    // Saved settings are applied only when both the saved JSON and the new study have settings.
    if (settings != null && study.getSettings() != null) study.getSettings().fromJson(settings.toMap());
    return study;
  }

  /** The study made for the graph. */
  public static StudyModel createModel(Study study, Graph graph)
  {
    return new StudyModel(study, graph);
  }
}
