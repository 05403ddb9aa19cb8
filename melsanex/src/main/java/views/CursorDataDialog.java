/*
 * A window of six labelled values that tracks the console's chart context. Whenever the context's
 * chartPanel property changes, follow moves a mouse-moved handler from the old panel's canvas to
 * the new one. Each pointer move maps x to a bar index and shows that bar's time, prices and
 * volume, with prices formatted through the panel's instrument when there is one. destroy removes
 * the property listener and detaches the handler again.
 */
package views;

import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.ui.console.Console;
import com.melsanex.platform.ui.draw.ChartPanel;

import bars.Bar2;
import cu.ChartContext;
import windows.AppWindow;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

/**
 * Shows the data of the bar under the pointer on the console's active chart: its time, open,
 * high, low, close and volume. It follows the chart the console makes active.
 */
public class CursorDataDialog extends AppWindow {
  /** The distance in pixels between the bars the graph draws, the latest at the right. */
  private static final int BAR_SPACING = 8;

  /**
   * Value labels in the order of the row keys: time, open, high, low, close, volume.
   */
  private final Label[] values = new Label[6];
  private final ChartContext context;
  private ChartPanel panel;
  /**
   * Kept in fields so the same handler and listener instances can later be removed.
   */
  private final EventHandler<MouseEvent> mouseHandler = e -> showBarAt(e.getX());
  private final ChangeListener<ChartPanel> panelListener = (p, o, n) -> follow(n);

  public CursorDataDialog() {
    GridPane grid = new GridPane();
    grid.setHgap(12);
    grid.setVgap(4);
    grid.setPadding(new Insets(10));
    String[] keys = { "LBL_TIME", "LBL_OPEN", "LBL_HIGH", "LBL_LOW", "LBL_CLOSE", "LBL_VOLUME" };
    for (int i = 0; i < keys.length; i++) {
      values[i] = new Label();
      grid.addRow(i, new Label(getString(keys[i])), values[i]);
    }
    getContentPane().getChildren().setAll(grid);
    setDefaultSize(260, 200);
    updateTitle();
    Console console = Console.getTickerTapePanel();
    // Without a console or chart context the labels stay empty and nothing is followed.
    context = console == null ? null : console.getChartContext();
    if (context != null) {
      context.chartPanelProperty().addListener(panelListener);
      // The current panel is followed at once, since the listener only reports later changes.
      follow(context.chartPanelProperty().get());
    }
  }

  /** Moves the pointer handler to the panel's canvas. */
  private void follow(ChartPanel p) {
    // Removing the handler from the old canvas first keeps it from staying on a panel that is no
    // longer active.
    if (panel != null) panel.getCanvas().removeEventHandler(MouseEvent.MOUSE_MOVED, mouseHandler);
    panel = p;
    if (panel != null) panel.getCanvas().addEventHandler(MouseEvent.MOUSE_MOVED, mouseHandler);
  }

  /** Shows the bar drawn at x: the graph draws the latest bars that fit its plot, left to right. */
  private void showBarAt(double x) {
    List<Bar2> bars = panel.getBars();
    int fit = Math.max(1, panel.getGraph().getPlotWidth() / BAR_SPACING);
    int first = Math.max(0, bars.size() - fit);
    // With a plot width of 400, 50 bars fit; with 120 bars the first bar drawn is index 70, and a
    // pointer at x 83 maps to 70 + 10 = 80.
    int i = first + (int)(x / BAR_SPACING);
    // An index past the last bar, such as x 300 with only 30 bars (index 37), blanks all labels.
    if (i < first || i >= bars.size()) {
      for (Label l : values) l.setText("");
      return;
    }
    Bar2 bar = bars.get(i);
    MWInstrument instr = panel.getInstrument();
    values[0].setText(TimeFormatter.format(bar.getStartTime()));
    // Without an instrument, prices are shown as plain numbers.
    values[1].setText(instr == null ? String.valueOf(bar.getOpen()) : instr.formatPrice(bar.getOpen()));
    values[2].setText(instr == null ? String.valueOf(bar.getHigh()) : instr.formatPrice(bar.getHigh()));
    values[3].setText(instr == null ? String.valueOf(bar.getLow()) : instr.formatPrice(bar.getLow()));
    values[4].setText(instr == null ? String.valueOf(bar.getClose()) : instr.formatPrice(bar.getClose()));
    values[5].setText(TimeFormatter.formatVolume(bar.getVolumeAsFloat(), instr));
  }

  @Override
  protected String getTypeName() {
    return "cursor_data";
  }

  @Override
  public void destroy() {
    super.destroy();
    if (context != null) context.chartPanelProperty().removeListener(panelListener);
    follow(null);
  }
}
