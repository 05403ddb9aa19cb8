/*
 * Builds chart pages for instruments whose LiveTicker already holds ticks, and checks that the
 * ChartPanel turns those ticks into bars. The chart keeps building from ticks recorded later,
 * rebuilds when the bar size changes, and stops after the page is destroyed. Also checked: a bar
 * size survives saving and reading the page, and an alert appears on the chart and can be
 * cancelled by clicking its line. All JavaFX work runs on the FX thread through fx, which blocks
 * until the work finishes, so the tests observe each step in order.
 */
package chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bars.Bar2;
import bars.Tick2;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.themes.BarTheme;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.databean.Alert;
import com.melsanex.platform.databean.AlertCondition;
import com.melsanex.platform.databean.AlertDirectory;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums.BarInput;
import com.melsanex.platform.sdk.common.Enums.BarSizeType;
import com.melsanex.platform.sdk.common.Enums.IntervalType;
import com.melsanex.platform.ui.draw.ChartPanel;
import com.melsanex.platform.ui.draw.component.graph.AlertProxy;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A chart page builds its chart's bars from the ticks its instrument's ticker records. */
class ChartBarsTest {

  /** A whole minute. */
  private static final long T0 = 1_699_999_980_000L;

  /**
   * Queues the callable on the JavaFX thread and blocks until it finishes. An exception or failed
   * assertion inside comes back from get wrapped in an ExecutionException, so the test still
   * fails.
   */
  static <T> T fx(Callable<T> c) throws Exception {
    FutureTask<T> t = new FutureTask<>(c);
    Platform.runLater(t);
    return t.get();
  }

  @BeforeAll
  static void start() throws Exception {
    System.setProperty("melsanex.home", Files.createTempDirectory("chart-home").toString());
    // Ignored when JavaFX is already running from an earlier test class in the same JVM.
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
    // The themes the program registers at its start.
    ChartTheme.init();
    BarTheme.init();
  }

  /** A page of a new instrument with a tick at 100 and one at 101, shown in a window-sized scene. */
  static DockPage shownPage(String symbol) throws Exception {
    MWInstrument instr = new MWInstrument(symbol, InstrumentType.FUTURE, "CME", "USD");
    instr.setMinTick(0.25);
    // T0 is a whole minute, so the tick at T0 + 5 s and the tick at T0 + 65 s fall into two
    // different one-minute bars.
    LiveTicker.get(instr).recordTick(new Tick2(T0 + 5_000, 100f, 1));
    LiveTicker.get(instr).recordTick(new Tick2(T0 + 65_000, 101f, 1));
    DockPage page = fx(() -> {
      DockPage p = DockPage.forInstrument(null, instr);
      p.setBarSize(BarSize.getBarSize(1));
      // Attaching the page to an 800 × 600 scene and running CSS and layout gives the canvas its
      // real size before the page is returned.
      new Scene(p, 800, 600);
      p.applyCss();
      p.layout();
      return p;
    });
    // The canvas paints on a later pulse of the UI thread.
    fx(() -> null);
    return page;
  }

  @Test
  void chartCanvasFillsItsPageAndItsGraphIsLaidOut() throws Exception {
    ChartPanel chart = shownPage("CHSIZE").getChartPanel();
    fx(() -> {
      assertTrue(chart.getCanvas().getWidth() > 700 && chart.getCanvas().getHeight() > 400);
      assertTrue(chart.getGraph().isInitialized());
      // The two ticks recorded in shownPage produce exactly two one-minute bars.
      assertEquals(2, chart.getBars().size());
      return null;
    });
  }

  @Test
  void barSizeKeepsItsTypeUnitAndReversalWhenThePageIsSavedAndRead() throws Exception {
    // Checks one size with a reversal count and one size with an interval unit, since each has
    // fields beyond a plain number.
    for (BarSize size : List.of(BarSize.getBarSize(BarSizeType.POINT_AND_FIGURE, 4, 3), BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.DAY, 1))) {
      BarSize read = fx(() -> {
        DockPage saved = DockPage.forInstrument(null, new MWInstrument("CHSAVE", InstrumentType.FUTURE, "CME", "USD"));
        saved.setBarSize(size);
        DockPage restored = DockPage.forInstrument(null, saved.getInstrument());
        // getNVPs gives name-value fragments. Joined with commas inside braces, they form the JSON
        // object that fromJSON reads into a second page.
        restored.fromJSON(new JSONObject("{" + String.join(",", (List<String>)saved.getNVPs()) + "}"));
        return restored.getBarSize();
      });
      assertEquals(size, read);
    }
  }

  @Test
  void chartShowsTheAlertsOfItsInstrumentAndTheirCancelButtonCancelsThem() throws Exception {
    DockPage page = shownPage("CHALERT");
    ChartPanel chart = page.getChartPanel();
    Alert alert = new Alert();
    alert.setInstrument(page.getInstrument());
    AlertCondition c = new AlertCondition();
    c.setTargetValue(100.5);
    alert.setConditions(List.of(c));
    alert.updateName();
    // Publishing the alert makes the chart add an AlertProxy figure. The empty fx call then waits
    // for that work on the UI thread.
    AlertDirectory.update(alert);
    fx(() -> null);
    AlertProxy proxy = fx(() -> (AlertProxy)chart.getGraph().getFigures().stream().filter(f -> f instanceof AlertProxy).findFirst().orElse(null));
    assertTrue(proxy != null && proxy.getAlert() == alert);
    // The user clicks along the alert's line until the click meets its cancel button.
    double y = fx(() -> chart.getGraph().getScale(BarInput.CLOSE).toY(100.5));
    // Clicks every 3 pixels along the line. The loop stops as soon as the alert leaves the
    // directory, or at x = 780, within the 800-pixel canvas.
    for (int x = 0; x < 780 && AlertDirectory.getAll().contains(alert); x += 3) {
      // A single primary click at the same scene and screen position, with stillSincePress set to
      // true and no pick result.
      MouseEvent click = new MouseEvent(MouseEvent.MOUSE_CLICKED, x, y, x, y, MouseButton.PRIMARY, 1, false, false, false, false,
          false, false, false, false, false, true, null);
      fx(() -> { chart.getCanvas().fireEvent(click); return null; });
    }
    assertFalse(AlertDirectory.getAll().contains(alert));
    fx(() -> null);
    // Cancelling the alert also removes its proxy from the chart's figures.
    assertTrue(fx(() -> chart.getGraph().getFigures().isEmpty()));
  }

  @Test
  void chartBuildsBarsOfItsSizeFromRecordedAndNewTicksUntilDestroyed() throws Exception {
    MWInstrument instr = new MWInstrument("CHBARS", InstrumentType.FUTURE, "CME", "USD");
    instr.setMinTick(0.25);
    LiveTicker ticker = LiveTicker.get(instr);
    // Ticks recorded before the page opens are built first.
    ticker.recordTick(new Tick2(T0 + 5_000, 100f, 1));
    ticker.recordTick(new Tick2(T0 + 20_000, 101f, 2));
    DockPage page = fx(() -> {
      DockPage p = DockPage.forInstrument(null, instr);
      p.setBarSize(BarSize.getBarSize(1));
      return p;
    });
    ChartPanel chart = page.getChartPanel();
    // Ticks recorded after the page opens are built as they arrive.
    ticker.recordTick(new Tick2(T0 + 40_000, 99.5f, 1));
    ticker.recordTick(new Tick2(T0 + 50_000, 100.25f, 1));
    ticker.recordTick(new Tick2(T0 + 70_000, 102f, 1));
    // Trace: ticks at T0 + 5, 20, 40 and 50 s form the first minute. Its values are open 100, high
    // 101, low 99.5, close 100.25 and volume 1 + 2 + 1 + 1 = 5. The tick at T0 + 70 s opens the
    // second bar at 102.
    List<Bar2> bars = fx(chart::getBars);
    assertEquals(2, bars.size());
    Bar2 first = bars.get(0);
    assertEquals(T0, first.getStartTime());
    assertEquals(100f, first.getOpen());
    assertEquals(101f, first.getHigh());
    assertEquals(99.5f, first.getLow());
    assertEquals(100.25f, first.getClose());
    assertEquals(5, first.getVolume());
    assertEquals(102f, bars.get(1).getOpen());

    // A range size rebuilds the bars from every tick: range 8 ticks = 2.0, so 102 closes the
    // first bar at its low plus 2.0 and opens the next.
    fx(() -> { page.setBarSize(BarSize.getBarSize(BarSizeType.RANGE, 8)); return null; });
    bars = fx(chart::getBars);
    assertEquals(2, bars.size());
    assertEquals(100f, bars.get(0).getOpen());
    assertEquals(101.5f, bars.get(0).getClose());

    // A destroyed page takes no more ticks.
    fx(() -> { page.destroy(); return null; });
    ticker.recordTick(new Tick2(T0 + 80_000, 110f, 1));
    // The tick recorded after destroy adds no bar, so the count stays at two.
    assertEquals(2, fx(chart::getBars).size());
  }
}
