package chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bars.Bar2;
import bars.Tick2;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums.BarSizeType;
import com.melsanex.platform.ui.draw.ChartPanel;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;

import org.junit.jupiter.api.Test;

/** A chart page builds its chart's bars from the ticks its instrument's ticker records. */
class ChartBarsTest {

  /** A whole minute. */
  private static final long T0 = 1_699_999_980_000L;

  static <T> T fx(Callable<T> c) throws Exception {
    FutureTask<T> t = new FutureTask<>(c);
    Platform.runLater(t);
    return t.get();
  }

  @Test
  void chartBuildsBarsOfItsSizeFromRecordedAndNewTicksUntilDestroyed() throws Exception {
    System.setProperty("melsanex.home", Files.createTempDirectory("chart-home").toString());
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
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
    ticker.recordTick(new Tick2(T0 + 40_000, 99.5f, 1));
    ticker.recordTick(new Tick2(T0 + 50_000, 100.25f, 1));
    ticker.recordTick(new Tick2(T0 + 70_000, 102f, 1));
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
    assertEquals(2, fx(chart::getBars).size());
  }
}
