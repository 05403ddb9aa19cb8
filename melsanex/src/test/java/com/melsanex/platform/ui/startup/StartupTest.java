/*
 * Drives the program's own start on the JavaFX thread. The setup runs the MelsaNex class's doMain
 * once by reflection, keeps its private doStart for later, and starts the toolkit. Each test then
 * gets a fresh temporary home and reloads the workspace. The helpers are meant to be used in
 * order: wizard() or firstConsole() for a first start, save() to write the workspace as quitting
 * does, and nextStart() to call doStart again and wait for the console it shows. fx() runs each
 * step on the FX thread and waits for it, so every check sees the UI state that step left.
 */
package com.melsanex.platform.ui.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.dock.DockPane;
import com.melsanex.common.ui.dock.DockStation;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.databean.ChartTemplate;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.TradeHistoryDirectory;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.service.ServiceManager;
import com.melsanex.platform.ui.component.ProgressReporter;
import com.melsanex.platform.ui.console.Console;
import com.melsanex.platform.ui.console.dock.BalancesPanel;
import com.melsanex.platform.ui.console.dock.JournalPanel;

import cz.SetupState;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The first start's setup, and the workspace saved at quitting and read back at the next start. */
class StartupTest {
  /**
   * The program's private start method, looked up once and later invoked with a null stage, as if
   * the program were starting again.
   */
  private static Method doStart;

  @BeforeAll
  static void start() throws Exception {
    // The home is set before doMain runs, so whatever the program writes on its first start goes
    // to a throwaway directory.
    System.setProperty("melsanex.home", Files.createTempDirectory("startup-home").toString());
    Class<?> main = Class.forName("MelsaNex");
    // Standard out and err are saved and put back in the finally block, even if doMain throws, so
    // any streams it installs do not outlive the call.
    PrintStream out = System.out, err = System.err;
    try {
      Method doMain = main.getDeclaredMethod("doMain", String[].class);
      doMain.setAccessible(true);
      // The cast to Object passes the empty array as the single String[] argument instead of
      // spreading it as varargs.
      doMain.invoke(null, (Object)new String[0]);
    }
    finally {
      System.setOut(out);
      System.setErr(err);
    }
    doStart = main.getDeclaredMethod("doStart", Stage.class);
    doStart.setAccessible(true);
    // Platform.startup throws IllegalStateException when the toolkit is already running, for
    // example if another test class in the same JVM started it; that case is ignored.
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
    // Without this, hiding the last window in hideWindows would end the FX thread, and every later
    // fx call would time out.
    Platform.setImplicitExit(false);
  }

  /** Each test starts on a home of its own, as on a new machine. */
  @BeforeEach
  void freshHome() throws Exception {
    System.setProperty("melsanex.home", Files.createTempDirectory("startup-home").toString());
    // Loads from the home just set, so no test sees another test's saved workspace.
    Workspace.load();
  }

  @AfterEach
  void hideWindows() throws Exception {
    fx(() -> {
      // Works on a copy, because hiding a window removes it from Window.getWindows while the loop
      // is still walking the list.
      for (Window w : new ArrayList<>(Window.getWindows())) w.hide();
      return null;
    });
  }

  /**
   * Runs c on the FX application thread and blocks for up to 20 seconds. An assertion failing
   * inside c comes back wrapped in an ExecutionException, and a hang ends in a TimeoutException.
   */
  static <T> T fx(Callable<T> c) throws Exception {
    FutureTask<T> t = new FutureTask<>(c);
    Platform.runLater(t);
    return t.get(20, TimeUnit.SECONDS);
  }

  /** Runs the wizard: types the text in its key field and presses the button. */
  static StartupWizard wizard(String key, String button) throws Exception {
    return fx(() -> {
      StartupWizard w = new StartupWizard();
      ((TextField)w.getScene().getRoot().lookup(".text-field")).setText(key);
      // The first button whose text equals the label exactly is fired; get() throws
      // NoSuchElementException if no button matches.
      w.getScene().getRoot().lookupAll(".button").stream().map(n -> (Button)n).filter(b -> b.getText().equals(button)).findFirst().get().fire();
      return w;
    });
  }

  @Test
  void wizardFinishStoresTheKeyAndCompletesSetupCancelDoesNot() throws Exception {
    // Cancel must leave setup incomplete even though text was typed.
    assertTrue(wizard("typed text", "Cancel").wasCancelled());
    assertFalse(SetupState.isComplete());

    assertFalse(wizard("  typed text ", "Finish").wasCancelled());
    assertTrue(SetupState.isComplete());
    // Clearing the key in memory means the check below can only pass if the key comes back from
    // the stored configuration.
    AppConfig.setLicenseKey(null);
    // The next start reads the configuration again, and finds the workspace: no wizard is needed.
    AppConfig.loadConfig();
    assertEquals("typed text", AppConfig.getLicenseKey());
    // The four preset templates are listed once, though both the wizard and the start load it.
    assertEquals(4, ChartTemplate.getAll().size());
    assertFalse(Workspace.getSupportedWorkspaces().isEmpty());
  }

  @Test
  void theWizardOffersOnlyTheServicesTheProgramConnectsTo() throws Exception {
    fx(() -> {
      ComboBox<?> services = (ComboBox<?>)new StartupWizard().getScene().getRoot().lookup(".combo-box");
      for (Object o : services.getItems())
        if (o instanceof ServiceType) assertNotNull(ServiceManager.getConnection((ServiceType)o), o.toString());
      // There is exactly one item more than CONNECTABLE_TYPES holds; the loop above checks only
      // the items that are ServiceType values, so that one extra item needs no connection.
      assertEquals(1 + ServiceManager.CONNECTABLE_TYPES.size(), services.getItems().size());
      return null;
    });
  }

  /** After the wizard's setup, a console shown with a page that holds a journal and balances. */
  static Console firstConsole() throws Exception {
    // An empty key is enough here; the wizard only has to complete setup before the console is
    // built.
    wizard("", "Finish");
    return fx(() -> {
      Console c = new Console();
      DockPane dp = c.getDockPane();
      // The page is created before panels are added to its default station; the journal is added
      // before the balances, which is the order the restore test checks.
      dp.newPage();
      dp.getCurrentPage().getDefaultStation().addPanel(new JournalPanel());
      dp.getCurrentPage().getDefaultStation().addPanel(new BalancesPanel());
      c.show();
      return c;
    });
  }

  /** Closes the first console and starts again as the program does, up to the console it shows. */
  static Console nextStart(Console first) throws Exception {
    fx(() -> {
      first.hide();
      AppConfig.reset();
      // The configuration is reset first so doStart reads it from disk, as a new process would.
      doStart.invoke(null, (Object)null);
      return null;
    });
    Console next = null;
    // Polls every 100 ms, at most 100 times, which is about ten seconds, for a showing console
    // other than first. If none appears in time, the result is null or first, and the caller's
    // checks then fail.
    for (int i = 0; i < 100 && (next == null || next == first); i++) {
      Thread.sleep(100);
      next = fx(() -> Console.getTickerTapePanel().isShowing() ? Console.getTickerTapePanel() : null);
    }
    return next;
  }

  /** Saves the workspace as quit does; true once the reporter is told that it is done. */
  static boolean save() {
    // A one-element array lets the anonymous reporter set a flag. It is read right after save
    // returns, so the result is true only if done() was called before save returned.
    boolean[] done = new boolean[1];
    WorkspaceSaver.save(new ProgressReporter() {
      public void setTotal(int total) {}
      public void advance(String message, int amount) {}
      public void done() { done[0] = true; }
    });
    return done[0];
  }

  @Test
  void savedWorkspaceIsReadBackOnTheNextStart() throws Exception {
    Console first = firstConsole();
    // This setting is made before saving, and the restored dock pane must report it.
    AppConfig.getDockSettings().set("tabIcons", true);
    MWInstrument inst = MWInstrument.create(new MWInstrument("STTH", InstrumentType.STOCK, "NYSE", "USD"));
    // Exactly one trade is registered for inst; after it is cleared below, the single entry
    // expected at restore must come from the saved workspace.
    TradeHistoryDirectory.register(inst, "ST1", null, "ACC-ST", null, null, "ST1", 1L, "NYSE", OrderAction.BUY, 1, 10f, 0, true, 0);
    assertTrue(save());
    JSONObject saved = new JSONObject(CommonUtil.readFile(WorkspaceSaver.getLayoutFile()));
    // Without pages the start would build the default layout, whose panels check the licence.
    assertEquals(1, saved.getJSONObject("layout").getJSONArray("pages").length());
    // The trade history is saved with the workspace and read again at the start.
    TradeHistoryDirectory.clearByAccount(null);

    Console restored = nextStart(first);
    fx(() -> {
      // Neither the wizard nor the startup window may be showing, so the next start must have
      // found setup complete and gone straight to the console.
      assertTrue(restored != first && Window.getWindows().stream().noneMatch(w -> w instanceof StartupWizard || w instanceof StartupWindow));
      DockStation station = restored.getDockPane().getCurrentPage().getDefaultStation();
      assertTrue(station.getSites().get(0) instanceof JournalPanel && station.getSites().get(1) instanceof BalancesPanel);
      assertTrue(restored.getDockPane().isTabIcons());
      assertEquals(1, TradeHistoryDirectory.getByInstrument(inst).size());
      return null;
    });
  }

  @Test
  void theTickerTapeSymbolsAreResolvedAtTheNextStart() throws Exception {
    Console first = firstConsole();
    // An instrument that the next start has not met yet: the configuration keeps only its key.
    MWInstrument ym = new MWInstrument("YMH7", InstrumentType.FUTURE, "CBOT", "USD");
    // A mutable copy is passed because List.of returns an immutable list.
    AppConfig.setWatchedInstruments(new ArrayList<>(List.of(ym)));
    save();

    nextStart(first);
    List<MWInstrument> shown = AppConfig.getWatchedInstruments();
    assertEquals(1, shown.size());
    // assertSame requires the watched entry to be the very instance registered under the key, not
    // a new object built from the saved key.
    assertSame(MWInstrument.getByKey(ym.getKey()), shown.get(0));
  }
}
