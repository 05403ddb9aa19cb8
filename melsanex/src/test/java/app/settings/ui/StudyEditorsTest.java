/*
 * Drives the chart's study settings dialog and the strategy analysis editor end to end, through
 * the actions the menus use. The dialogs wait for the user, so a step that opens one is posted
 * with later and the test thread polls for the window with waitFor. It then works the controls in
 * fx and calls settle before reading results. Results are checked in three places: the study
 * object after OK or Cancel, the JSON a chart page saves and reads back, and the analyses file
 * reread by StrategyAnalysis.load. Every window is hidden after each test.
 */
package app.settings.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Enums.BackTestType;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.StrategyAnalysis;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.IntegerDescriptor;
import com.melsanex.platform.sdk.common.desc.SettingsDescriptor;
import com.melsanex.platform.sdk.common.desc.StringDescriptor;
import com.melsanex.platform.sdk.study.Study;
import com.melsanex.platform.ui.draw.ChartPanel;
import com.melsanex.platform.ui.strategy_analysis.StrategyAnalysisEditor;

import chart.ChartFrame;
import chart.DockPage;
import controls.BaseDialog;
import studies.StudySelectDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The study settings dialog and the strategy analysis editor as the chart's actions open them, on
 * the plug-in studies below (listed in the test resources' META-INF/services, as an add-on jar
 * lists its own).
 */
class StudyEditorsTest {
  /** A plug-in indicator with a bounded period and a label. */
  public static class Average implements Study {
    /**
     * Built in the constructor, so each study instance holds its own Settings.
     */
    private final Settings settings;

    public Average() {
      SettingsDescriptor d = new SettingsDescriptor();
      // The period is bounded to 1..200 with a default of 20; the editor test relies on these
      // bounds.
      d.addTab("General").add("", new IntegerDescriptor("period", "Period", 20, 1, 200, 1), new StringDescriptor("label", "Label", "AVG"));
      settings = new Settings(d);
    }

    public String getName() { return "Average"; }
    public Settings getSettings() { return settings; }
  }

  /** A plug-in strategy: its class name ends in Strategy. */
  public static class BreakoutStrategy extends Average {
    @Override
    public String getName() { return "Breakout"; }
  }

  /**
   * The instrument the chart is opened on and the restored page is built for.
   */
  private static MWInstrument es;

  @BeforeAll
  static void start() throws Exception {
    // Set before Workspace.load runs, giving this run a fresh temporary directory as its home.
    System.setProperty("melsanex.home", Files.createTempDirectory("studies-home").toString());
    Workspace.load();
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
    // By default JavaFX exits when its last window closes; hideWindows closes them all after each
    // test, so implicit exit is off to keep the toolkit alive for the next test.
    Platform.setImplicitExit(false);
    es = new MWInstrument("ESZ6", InstrumentType.FUTURE, "CME", "USD");
  }

  @AfterEach
  void hideWindows() throws Exception {
    fx(() -> {
      // Hiding a window removes it from Window.getWindows(), so the loop walks a copy rather than
      // the list it changes.
      for (Window w : new ArrayList<>(Window.getWindows())) w.hide();
      return null;
    });
  }

  /**
   * Waits at most 20 seconds and then throws TimeoutException, so a step stuck behind an open
   * dialog fails rather than hangs.
   */
  static <T> T fx(Callable<T> c) throws Exception {
    FutureTask<T> t = new FutureTask<>(c);
    Platform.runLater(t);
    return t.get(20, TimeUnit.SECONDS);
  }

  /** Runs the step on the JavaFX thread without waiting: it opens a dialog that waits for the user. */
  static void later(Runnable r) {
    Platform.runLater(r);
  }

  /** The first showing window of the type that passes the test, waiting up to ten seconds. */
  static <T extends Window> T waitFor(Class<T> type, Predicate<T> test) throws Exception {
    // Up to 100 checks 100 ms apart, about ten seconds; each check reads the window list on the
    // JavaFX thread, while the sleep stays on the test thread so the JavaFX thread is free to open
    // the window.
    for (int i = 0; i < 100; i++) {
      T found = fx(() -> {
        for (Window w : Window.getWindows())
          if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w))) return type.cast(w);
        return null;
      });
      if (found != null) return found;
      Thread.sleep(100);
    }
    throw new AssertionError("no " + type.getSimpleName() + " opened");
  }

  /** Lets the code after a closed dialog's showAndWait run. */
  static void settle() throws Exception {
    // Waiting for this empty task means work queued when a dialog closed has run first.
    fx(() -> null);
  }

  static Button button(Parent root, String text) {
    // Matches on the button's text among all nodes styled .button; get() fails the test if none
    // matches.
    return root.lookupAll(".button").stream().map(n -> (Button)n).filter(b -> text.equals(b.getText())).findFirst().get();
  }

  /** Picks the first study the dialog offers and confirms. */
  static void pickFirst(StudySelectDialog dlg) {
    // The select dialog's content is its list of studies; OK takes the selected row.
    ListView<?> list = (ListView<?>)dlg.getContent();
    list.getSelectionModel().select(0);
    button(dlg.getScene().getRoot(), "OK").fire();
  }

  /** Types the text into the spinner's field and commits it, as leaving the field does. */
  static void type(Spinner<?> s, String text) {
    s.getEditor().setText(text);
    // commitValue parses the editor's text into the value, as losing focus would; the asserts
    // below show how text that cannot be taken is handled.
    s.commitValue();
  }

  static Average studyOf(DockPage page) {
    // The study added from the select dialog is the first study on the page's first chart panel.
    return (Average)((ChartPanel)page.getChartPanels().get(0)).getGraph().getStudies().get(0);
  }

  @Test
  void studyAddedFromTheChartIsEditedAndRestoredWithTheChart() throws Exception {
    ChartFrame frame = fx(() -> {
      ChartFrame f = new ChartFrame(es);
      f.show();
      return f;
    });
    DockPage page = (DockPage)frame.getPanels().get(0);
    // perform opens the select dialog and waits in it, so it is posted without waiting; fx would
    // block until the dialog closed.
    later(() -> frame.getMenuBuilder().perform(Action.ADD_STUDY));
    StudySelectDialog select = waitFor(StudySelectDialog.class, d -> true);
    fx(() -> {
      // Only Average is offered: BreakoutStrategy, whose class name ends in Strategy, is kept off
      // the chart's study list.
      assertEquals(List.of("Average"), ((ListView<?>)select.getContent()).getItems().stream().map(String::valueOf).toList());
      pickFirst(select);
      return null;
    });
    Average study = fx(() -> studyOf(page));

    // Two settings and one toolbar choice are edited; an empty or out-of-range period is refused.
    later(() -> frame.getMenuBuilder().perform(Action.STUDY_EDITOR));
    CursorDataDialog dlg = waitFor(CursorDataDialog.class, d -> true);
    fx(() -> {
      SettingsPane form = (SettingsPane)dlg.getContent();
      Spinner<?> period = (Spinner<?>)form.controls.get("period");
      type(period, "");
      // An empty field is not taken and the default 20 stays; 500 lies above the maximum and
      // becomes 200.
      assertEquals(20, period.getValue());
      type(period, "500");
      assertEquals(200, period.getValue());
      type(period, "35");
      ((TextField)form.controls.get("label")).setText("MA");
      // The last tab holds the toolbar choice: a check box and a list of setting names.
      Node toolbar = form.tabPane.getTabs().get(form.tabPane.getTabs().size() - 1).getContent();
      ((CheckBox)toolbar.lookup(".check-box")).setSelected(true);
      ListView<?> names = (ListView<?>)toolbar.lookup(".list-view");
      // Selecting label makes it the one toolbar setting, as getTbEditorNames shows after OK.
      names.getSelectionModel().clearAndSelect(names.getItems().indexOf("label"));
      // Until OK the study still holds 20, since the form works on a copy of its settings.
      assertEquals(20, study.getSettings().getInteger("period"), "the dialog edits a copy until OK");
      button(dlg.getScene().getRoot(), "OK").fire();
      return null;
    });
    // Waits for the code after the dialog's showAndWait, which applies the copy, before the
    // asserts read the study.
    settle();
    assertEquals(35, study.getSettings().getInteger("period"));
    assertEquals("MA", study.getSettings().get("label"));
    assertEquals(List.of("label"), study.getSettings().getTbEditorNames());

    // Cancel leaves the settings as they were.
    later(() -> frame.getMenuBuilder().perform(Action.STUDY_EDITOR));
    // The earlier dialog may still be in the window list, so the wait skips it and takes the new
    // one.
    CursorDataDialog cancelled = waitFor(CursorDataDialog.class, d -> d != dlg);
    fx(() -> {
      type((Spinner<?>)((SettingsPane)cancelled.getContent()).controls.get("period"), "99");
      button(cancelled.getScene().getRoot(), "Cancel").fire();
      return null;
    });
    settle();
    // Cancel drops the copy holding 99; the study keeps 35.
    assertEquals(35, study.getSettings().getInteger("period"));

    // The chart saves the study with its settings, and a chart read from that has them again.
    String saved = fx(() -> "{" + String.join(",", (List<String>)page.getNVPs()) + "}");
    // getNVPs gives the page's members as JSON name-value pairs, so joining them inside braces
    // yields one object; a fresh page for the same instrument reads it and builds its own study.
    DockPage restored = fx(() -> {
      DockPage p = DockPage.forInstrument(null, es);
      p.fromJSON(new JSONObject(saved));
      return p;
    });
    Average again = fx(() -> studyOf(restored));
    // A new study instance, not the one edited above.
    assertTrue(again != study);
    assertEquals(35, again.getSettings().getInteger("period"));
    assertEquals("MA", again.getSettings().get("label"));
    assertEquals(List.of("label"), again.getSettings().getTbEditorNames());
  }

  /** The editor dialog that NEW_ANALYSIS or an open analysis shows. */
  static BaseDialog analysisDialog() throws Exception {
    return waitFor(BaseDialog.class, d -> d.getContent() instanceof StrategyAnalysisEditor);
  }

  @Test
  void analysisIsCreatedSavedInTheWorkspaceAndReopened() throws Exception {
    // analysisDialog finds the editor that NEW_ANALYSIS opens by its StrategyAnalysisEditor
    // content.
    ActionDispatcher.perform(Action.NEW_ANALYSIS);
    BaseDialog dlg = analysisDialog();
    TextField name = fx(() -> (TextField)dlg.getContent().lookup(".text-field"));
    fx(() -> {
      // The spaces around the name are dropped: the saved and reopened name is Breakout ES.
      name.setText("  Breakout ES ");
      // Without a strategy the analysis is refused.
      button(dlg.getScene().getRoot(), "OK").fire();
      // With no strategy chosen, OK leaves the dialog open.
      assertTrue(dlg.isShowing());
      return null;
    });
    later(() -> button(dlg.getScene().getRoot(), "Choose...").fire());
    StudySelectDialog select = waitFor(StudySelectDialog.class, d -> true);
    fx(() -> {
      // The analysis editor offers only the strategy, the reverse of the chart's study list.
      assertEquals(List.of("Breakout"), ((ListView<?>)select.getContent()).getItems().stream().map(String::valueOf).toList());
      pickFirst(select);
      return null;
    });
    fx(() -> {
      ((ComboBox<BackTestType>)dlg.getContent().lookup(".combo-box")).setValue(BackTestType.OPTIMIZE);
      button(dlg.getScene().getRoot(), "OK").fire();
      return null;
    });
    settle();
    // OK saved the analysis into the workspace's analyses file.
    assertTrue(CommonUtil.readFile(Workspace.findFile("analyses")).contains("Breakout ES"));

    // The next start reads the analyses back.
    StrategyAnalysis.load();
    // load reads that file back as the next start would: one analysis with its name, type and
    // strategy class, and none marked modified.
    assertEquals(1, StrategyAnalysis.getAll().size());
    StrategyAnalysis a = StrategyAnalysis.getAll().get(0);
    assertEquals("Breakout ES", a.getName());
    assertEquals(BackTestType.OPTIMIZE, a.getType());
    assertSame(BreakoutStrategy.class, a.getStrategy().getClass());
    assertTrue(StrategyAnalysis.getModified().isEmpty());

    // A second analysis may not take its name, in any case; cancelled, it is dropped.
    ActionDispatcher.perform(Action.NEW_ANALYSIS);
    BaseDialog second = analysisDialog();
    // The new name differs from the saved one only in case, which is still refused.
    fx(() -> {
      ((TextField)second.getContent().lookup(".text-field")).setText("breakout es");
      return null;
    });
    later(() -> button(second.getScene().getRoot(), "Choose...").fire());
    // The first select dialog may still be listed, so the wait takes only a new one.
    StudySelectDialog select2 = waitFor(StudySelectDialog.class, d -> d != select);
    fx(() -> {
      pickFirst(select2);
      return null;
    });
    settle();
    fx(() -> {
      button(second.getScene().getRoot(), "OK").fire();
      // OK is refused for the duplicate name; Cancel then drops the new analysis, leaving no
      // untitled one and only the saved name.
      assertTrue(second.isShowing());
      button(second.getScene().getRoot(), "Cancel").fire();
      return null;
    });
    settle();
    assertTrue(StrategyAnalysis.getUntitled().isEmpty());
    assertEquals(List.of("Breakout ES"), StrategyAnalysis.getNames());

    // Reopened and edited, then cancelled: the analysis is as saved.
    later(() -> ActionDispatcher.editAnalysis(a, false));
    // editAnalysis was posted without waiting, since the editor it opens on the saved analysis
    // waits for the user.
    BaseDialog reopened = analysisDialog();
    fx(() -> {
      assertEquals("Breakout ES", ((TextField)reopened.getContent().lookup(".text-field")).getText());
      ((ComboBox<BackTestType>)reopened.getContent().lookup(".combo-box")).setValue(BackTestType.BACK_TEST);
      // The type was set to BACK_TEST before Cancel, and the analysis must keep OPTIMIZE.
      button(reopened.getScene().getRoot(), "Cancel").fire();
      return null;
    });
    settle();
    assertEquals(BackTestType.OPTIMIZE, a.getType());
  }
}
