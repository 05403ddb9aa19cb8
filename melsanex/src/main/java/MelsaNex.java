/*
 * Boots the desktop application in three phases that run in order. doMain runs before launch: it
 * reads the brand system property, redirects console output, registers macOS desktop handlers,
 * initialises shared configuration, logs the environment, adds extension jars and loads the
 * workspace. doInit sets the default stylesheet between the BrandConfig prepare and finish steps.
 * doStart picks a default font, runs the setup wizard when needed and shows the startup window.
 * The other entry classes here call these same static methods, so a change here reaches each of
 * them.
 */
import studies.AppDirectory;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.util.Agent;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.LogMessages;
import com.melsanex.platform.common.ChartInitializer;
import com.melsanex.platform.common.VersionInfo;
import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.common.themes.BarTheme;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.ui.console.Console;
import com.melsanex.platform.ui.startup.StartupWizard;
import com.melsanex.platform.ui.startup.StartupWindow;

import cu.ConfigListener;

import brand.BrandConfig;
import cz.SetupState;

import h.DataInitializer;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitResponse;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.jar.JarFile;

import javafx.application.Application;
import javafx.scene.text.Font;
import javafx.stage.Stage;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import lombok.SneakyThrows;

public class MelsaNex extends Application implements ConfigListener {

  public static void main(String[] args) {
    doMain(args);
    launch(args);
  }

  @SneakyThrows
  static void doMain(String[] args) {
    // Only the exact values dom, edgex and sigma set a brand flag; any other non-empty value is
    // logged and nothing more.
    String brand = System.getProperty("brand");
    if (!CommonUtil.isEmpty(brand)) {
      CommonUtil.logger.info(LogMessages.get("LOG_BRAND", brand));
      if (CommonUtil.isEqual(brand, "dom"))
        BrandConfig.setDepthOfMarket(true);
      if (CommonUtil.isEqual(brand, "edgex"))
        BrandConfig.setEdgeProX(true);
      if (CommonUtil.isEqual(brand, "sigma"))
        BrandConfig.setSigma360(true);
    }
    // The real default locale is saved before it is forced to US, so it can still be logged below
    // while formatting follows US conventions.
    BrandConfig.setSystemLocale(Locale.getDefault());
    Locale.setDefault(Locale.US);

    // Without dev.txt in the working directory, stdout and stderr share one auto-flushing file in
    // the log directory, named by month, day and time to the second; with it, output stays on the
    // console and dev mode is switched on.
    if (!new File("./dev.txt").exists()) {
      SimpleDateFormat format = (SimpleDateFormat)DateFormat.getDateInstance();
      format.applyPattern("MMM-dd HHmmss");
      File outputDir = Workspace.getLogDir();
      File output = new File(outputDir, "output (" + format.format(System.currentTimeMillis()) + ").txt");
      PrintStream out = new PrintStream(new FileOutputStream(output), true);
      System.setOut(out);
      System.setErr(out);
    } else {
      BrandConfig.setDevMode(true);
    }

    if (CommonUtil.isMac()) {
      Desktop desktop = Desktop.getDesktop();
      desktop.setAboutHandler(new java.awt.desktop.AboutHandler() {
        @Override
        public void handleAbout(AboutEvent event) {
          ActionDispatcher.perform(Action.HELP_ABOUT);
        }});
      desktop.setPreferencesHandler(new java.awt.desktop.PreferencesHandler() {
        @Override
        public void handlePreferences(PreferencesEvent event) {
          if (Console.getTickerTapePanel() != null)
            Console.getTickerTapePanel().preferences();
        }
      });
      // When the ticker tape panel exists, its quit() decides whether the quit goes ahead or is
      // cancelled; otherwise the JVM exits at once without answering the response.
      desktop.setQuitHandler(new java.awt.desktop.QuitHandler() {
        @Override
        public void handleQuitRequestWith(QuitEvent event, QuitResponse response) {
          if (Console.getTickerTapePanel() != null) {
            if (Console.getTickerTapePanel().quit())
              response.performQuit();
            else
              response.cancelQuit();
          }
          else {
            System.exit(0);
          }
        }
      });
    }

    // Replaces the default socket factory used by HttpsURLConnection; any failure is swallowed,
    // which leaves the previous factory in place.
    try {
      SSLContext sc = SSLContext.getInstance("TLS");
      // null trust managers: the platform's default certificate validation is used
      sc.init(null, null, new SecureRandom());
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }
    catch (Throwable t) {}

    CommonUtil.init();
    ChartTheme.init();
    BarTheme.init();
    // BrandConfig.init runs after the brand flags and the saved system locale have been set above.
    BrandConfig.init();
    ChartInitializer.init();

    int res = Toolkit.getDefaultToolkit().getScreenResolution();
    // Despite its name, this holds the screen size in pixels, which is logged together with the
    // DPI and the brand's font icon size.
    Dimension iconSize = Toolkit.getDefaultToolkit().getScreenSize();
    CommonUtil.logger.info(LogMessages.get("LOG_SYSTEM_LOCALE", BrandConfig.getSystemLocale()));
    CommonUtil.logger.info(LogMessages.get("LOG_FONT_ICON_SIZE", iconSize.width, iconSize.height, res, BrandConfig.getFontIconSize()));
    // Set as system properties so that networking code created later reads them; the second lets
    // java.net.http requests set the listed restricted headers.
    System.setProperty("java.net.useSystemProxies", "true");
    System.setProperty("jdk.httpclient.allowRestrictedHeaders", "host,expect,connection,content-length,upgrade");

    RuntimeMXBean mxb = ManagementFactory.getRuntimeMXBean();
    String vmArgs = CommonUtil.join(mxb.getInputArguments());
    CommonUtil.logger.info(LogMessages.get("LOG_VM_ARGS", vmArgs));
    CommonUtil.logger.info(LogMessages.get("LOG_STARTUP_DIR", new File(".").getAbsolutePath()));
    TimeZone tz = TimeZone.getDefault();
    CommonUtil.logger.info(LogMessages.get("LOG_SYSTEM_TIME", CommonUtil.formatTime(System.currentTimeMillis()) + " (" + (tz == null ? "" : tz.getID()) + ")"));
    CommonUtil.logger.info(LogMessages.get("LOG_OS_NAME", System.getProperty("os.name") + ' ' + System.getProperty("os.version")));
    CommonUtil.logger.info(LogMessages.get("LOG_MODE", System.getProperty("sun.arch.data.model")));
    CommonUtil.logger.info(LogMessages.get("LOG_ARCH", System.getProperty("os.arch")));
    // Converts bytes to MiB, for example 4294967296 / 1048576 = 4096.
    CommonUtil.logger.info(LogMessages.get("LOG_MAX_MEMORY", Runtime.getRuntime().maxMemory() / (1024 * 1024)));
    CommonUtil.logger.info(LogMessages.get("LOG_VERSION", VersionInfo.getVersion(), CommonUtil.getBuildInfo()));
    CommonUtil.logger.info(LogMessages.get("LOG_VM_ARGS", vmArgs));

    // Add any jar files in the ext directory (or else the lib directory) to the classpath
    File appDir = AppDirectory.getDirectory();
    // The ext directory is used when it exists and lib only when it does not; the two are never
    // merged. Only files directly inside are read, the .jar match ignores case, and the first
    // failure stops the remaining jars and is only printed.
    if (appDir.exists()) {
      File extDir = new File(appDir, "ext");
      if (!extDir.exists())
        extDir = new File(appDir, "lib");
      if (extDir.exists())  {
        try {
          for(File f : extDir.listFiles()) {
            if (!f.isDirectory() && f.getName().toUpperCase().endsWith(".JAR")) {
              CommonUtil.logger.info(LogMessages.get("LOG_LOADING_EXT_JAR", f.getAbsolutePath()));
              Agent.appendJarFile(new JarFile(f));
            }
          }
        }
        catch(Throwable e) {
          e.printStackTrace();
        }
      }
    }

    // Data initialisation runs before the workspace is loaded; errors are printed and not
    // rethrown, so launch still goes ahead.
    try {
      DataInitializer.initialize();
      Workspace.load();
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Runs on the JavaFX launcher thread before start. On macOS and Linux the stylesheet is looked
   * up under the install directory and elsewhere relative to the working directory; any failure is
   * printed and startup goes on with the JavaFX default style.
   */
  static void doInit() {
    try {
      BrandConfig.prepareInit();
      File defStyles = new File("styles/black_mamba.css");
      if (CommonUtil.isMac() || CommonUtil.isLinux())
        defStyles = new File(new File(Workspace.getInstallDir(), "styles"), "black_mamba.css");
      Application.setUserAgentStylesheet(defStyles.toURI().toString());
      BrandConfig.finishInit();
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }

  @Override
  public void init() {
    doInit();
  }

  @Override
  public void stop() {
    // Exits the whole JVM, so threads still running cannot keep the process alive after the window
    // closes.
    System.exit(0);
  }

  /**
   * On Linux the font name is always SansSerif; elsewhere Arial is tried first, then Helvetica,
   * and if both calls throw, UIUtil.defaultFont keeps whatever value it already had.
   */
  static void doStart(Stage stage) {
    if (CommonUtil.isLinux()) {
      UIUtil.defaultFont = "SansSerif";
    }
    else {
      Font defFont = null;
      try {
        defFont = Font.font("Arial", 10.5);
      }
      catch (Exception e) {}
      if (defFont != null)
        UIUtil.defaultFont = "Arial";
      else {
        try {
          defFont = Font.font("Helvetica", 10.5);
        }
        catch (Exception e) {}
        if (defFont != null)
          UIUtil.defaultFont = "Helvetica";
      }
    }
    CommonUtil.logger.warning("MelsaNexApp::start() default font: "+ UIUtil.defaultFont);

    // The wizard is shown when setup is incomplete or no supported workspace exists; cancelling it
    // ends the process before any window opens.
    if (!SetupState.isComplete() || CommonUtil.isEmpty(Workspace.getSupportedWorkspaces())) {
      StartupWizard wizard = new StartupWizard();
      wizard.showAndWait();
      if (wizard.wasCancelled())
        System.exit(0);
    }

    try {
      StartupWindow sw = new StartupWindow();
      sw.show();
    }
    catch (Throwable e) {
      e.printStackTrace();
      throw e;
    }
  }

  @Override
  public void start(Stage stage) {
    // Only Exception is caught here, so an Error thrown by doStart still reaches the JavaFX
    // launcher.
    try {
      doStart(stage);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
}
