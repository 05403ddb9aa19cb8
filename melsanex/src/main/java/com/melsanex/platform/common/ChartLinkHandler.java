/*
 * Three entry points lead into one private link routine: a DOM or order book window, a chart, or a
 * caller that names a link and a bar size. link walks the console charts from getPages and then
 * the registered windows. It skips the source and every window that isLinked rejects, and sets the
 * instrument on the rest. A static linking flag stops the instrument changes made inside the loop
 * from starting a second pass. The spinner converter and the table-cell lookup are separate JavaFX
 * helpers.
 */
package com.melsanex.platform.common;

import java.util.ArrayList;
import java.util.List;

import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.ui.console.Console;

import chart.DockPage;
import cu.ChartLinkRegistry;
import javafx.scene.Node;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TableCell;
import javafx.scene.input.MouseEvent;
import javafx.util.StringConverter;

/**
 * Carries an instrument change from one window of a link group to the others: the console's charts
 * and the DOM and order book windows that ChartLinkRegistry holds. A window joins a group through
 * its chart link; ALL joins every group.
 */
public class ChartLinkHandler {
  /** Set while a change is carried, so the windows it changes don't carry it back. */
  private static boolean linking = false;

  /** The console's charts; empty before the console opens. */
  public static List getPages() {
    Console console = Console.getTickerTapePanel();
    // A missing console gives a fresh empty list, so callers can loop without a null check.
    return console == null ? new ArrayList() : console.getCharts();
  }

  /** A DOM or order book window changed its instrument: the windows of its group follow. */
  public static void notifyInstrumentChanged(ChartLinkRegistry source, MWInstrument instrument) {
    if (source == null) return;
    link(source, source.getChartLink(), instrument, null);
  }

  /** The chart changed its instrument: the windows of its group follow, with its bar size. */
  public static void linkInstrument(DockPage chart, MWInstrument instrument) {
    if (chart == null) return;
    link(chart, chart.getChartLink(), instrument, chart.getBarSize());
  }

  /**
   * Shows the instrument in every window of the group. The bar size, when given, is passed on to
   * the charts whose link shares the bar size.
   */
  public static void linkInstrument(Enums.ChartLink link, MWInstrument instrument, BarSize barSize) {
    link(null, link, instrument, barSize);
  }

  private static void link(Object source, Enums.ChartLink link, MWInstrument instrument, BarSize barSize) {
    // A null link or instrument does nothing. So does a call made while a change is being carried,
    // such as one that a setInstrument below leads back to.
    if (link == null || instrument == null || linking) return;
    linking = true;
    try {
      for (DockPage chart : (List<DockPage>)getPages()) {
        if (chart == source || !isLinked(link, chart.getChartLink())) continue;
        chart.setInstrument(instrument);
        // A chart takes the bar size only when the instrument links setting maps its own link to
        // BAR_SIZE. With a null bar size, as from a DOM window, every chart keeps its own.
        if (barSize != null && AppConfig.getInstrumentLinks().get(chart.getChartLink()) == Enums.LinkType.BAR_SIZE)
          chart.setBarSize(barSize);
      }
      for (ChartLinkRegistry window : (List<ChartLinkRegistry>)ChartLinkRegistry.getRegistered()) {
        if (window == source || !isLinked(link, window.getChartLink())) continue;
        window.setInstrument(instrument);
      }
    }
    finally {
      // Clearing the flag in finally matters when a window throws; if it stayed set, every later
      // link call would return at once.
      linking = false;
    }
  }

  private static boolean isLinked(Enums.ChartLink link, Enums.ChartLink other) {
    if (other == null) return false;
    // ALL on either side matches any group, so a window on ALL follows every change and a change
    // sent on ALL reaches every linked window. A window with no link never follows.
    return link == other || link == Enums.ChartLink.ALL || other == Enums.ChartLink.ALL;
  }

  /** Shows the spinner's prices as the ticker formats them, and reads typed prices back. */
  public static void bindToTicker(Spinner spinner, Ticker ticker) {
    SpinnerValueFactory<Double> factory = spinner.getValueFactory();
    factory.setConverter(new StringConverter<Double>() {
      @Override
      public String toString(Double value) {
        return value == null ? "" : ticker.format(value.floatValue());
      }

      @Override
      public Double fromString(String s) {
        try {
          // Grouping commas are dropped before parsing, so 1,234.25 reads as 1234.25.
          return Double.valueOf(s.trim().replace(",", ""));
        }
        catch (Exception e) {
          // Null or unreadable text keeps the current value instead of clearing the spinner.
          return factory.getValue();
        }
      }
    });
    spinner.setEditable(true);
  }

  /** The column info of the table cell the mouse event happened on; null outside the cells. */
  public static TableColumnInfo getColumnInfo(MouseEvent ev) {
    Node n = ev.getPickResult() == null ? null : ev.getPickResult().getIntersectedNode();
    while (n != null && !(n instanceof TableCell)) n = n.getParent();
    if (n == null || ((TableCell)n).getTableColumn() == null) return null;
    Object info = ((TableCell)n).getTableColumn().getUserData();
    return info instanceof TableColumnInfo ? (TableColumnInfo)info : null;
  }
}
