/*
 * Imports bars for an instrument from a CSV file into matching open charts. importBars reads the
 * file with readBars, which relies on parseTime to find each line's time and the column where its
 * prices start. addToCharts then merges the bars into every chart page of the same instrument
 * whose fixed bar size matches the chosen minutes. The status line shows how many bars were read
 * and how many charts took them. parseTime is shared with TickDataImportWindow.
 */
package dataio;

import bars.Bar2;
import bars.LastPriceBar;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.CsvUtil;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.ui.draw.ChartPanel;

import chart.DockPage;

import controls.BaseDialog;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Reads bars of an instrument from a CSV file (Date, Time, Open, High, Low, Close, Volume, as
 * DataExportWindow writes them; daily files may leave the time out) and puts them into the open
 * charts of the instrument whose bars are of the chosen size. An imported bar replaces the chart's
 * bar of the same start time. Lines whose date can't be read, such as the header, are skipped.
 */
public class DataImportWindow extends BaseDialog {
  /**
   * Date forms are tried in order: ISO, eight digits, then month/day/year.
   */
  private static final DateTimeFormatter[] DATES = {DateTimeFormatter.ofPattern("yyyy-MM-dd"), DateTimeFormatter.ofPattern("yyyyMMdd"),
      DateTimeFormatter.ofPattern("M/d/yyyy")};
  /**
   * The first form takes 9:30, 09:30:00 or 09:30:00.500; the second takes six digits, such as
   * 093000.
   */
  private static final DateTimeFormatter[] TIMES = {DateTimeFormatter.ofPattern("H:mm[:ss[.SSS]]"), DateTimeFormatter.ofPattern("HHmmss")};

  private final MWInstrument instrument;
  private final ComboBox<Integer> sizeBox;
  private final TextField fileField;
  private final Label statusLabel = new Label();

  public DataImportWindow(MWInstrument instrument) {
    super(false);
    this.instrument = instrument;
    setTitle(getString("TITLE_IMPORT_DATA", instrument.getSymbolDisplay()));
    // Index 0, ticks, is left out, as this window only makes bars.
    sizeBox = createComboBox(Arrays.asList(DataExportWindow.SIZES).subList(1, DataExportWindow.SIZES.length));
    sizeBox.setConverter(DataExportWindow.sizeConverter());
    fileField = createInputField("", true);
    Button browse = createBrowseButton(fileField, false, "*.csv", "*.txt");

    GridPane grid = createGridPane();
    grid.addRow(0, createLabel("LBL_FILE"), createRow(fileField, browse));
    grid.addRow(1, createLabel("LBL_BAR_SIZE"), sizeBox);
    grid.add(statusLabel, 0, 2, 2, 1);
    setContent(grid);
    setButtons(createOkButton(e -> importBars()), createCancelButton());
    okButton.setText(getString("BTN_IMPORT"));
    // OK stays disabled until the field names an existing regular file.
    addRefreshAction(() -> okButton.setDisable(isInvalid() || !new File(fileField.getText().trim()).isFile()));
  }

  private void importBars() {
    File file = new File(fileField.getText().trim());
    BarSize size = BarSize.getBarSize(sizeBox.getValue());
    List<Bar2> bars;
    try {
      bars = readBars(file, size);
    }
    catch (Exception e) {
      CommonUtil.logger.warning("DataImportWindow::importBars() " + file + " error: " + e.getMessage());
      showError("TITLE_IMPORT_DATA", getString("MSG_IMPORT_FAILED", e.getMessage()));
      return;
    }
    int charts = addToCharts(bars, sizeBox.getValue());
    // With no matching chart, the status still gives how many bars were read.
    if (charts == 0) statusLabel.setText(getString("MSG_NO_CHART", bars.size(), instrument.getSymbolDisplay()));
    else statusLabel.setText(getString("MSG_BARS_IMPORTED", bars.size(), charts));
  }

  /** The bars of the file, oldest first. */
  List<Bar2> readBars(File file, BarSize size) throws Exception {
    List<Bar2> bars = new ArrayList<>();
    try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        List<String> f = CsvUtil.parseLine(line.trim());
        long[] t = parseTime(f);
        // Four prices must follow the start column: a line with date, time and OHLC has six fields
        // and needs at least 2+4; a date-only line needs 1+4.
        if (t == null || f.size() < t[1] + 4) continue;
        int i = (int)t[1];
        LastPriceBar bar = new LastPriceBar(size, t[0]);
        // Prices are rounded by the instrument before they are stored on the bar.
        bar.setOpen(instrument.round(CommonUtil.parseFloat(f.get(i))));
        bar.setHigh(instrument.round(CommonUtil.parseFloat(f.get(i + 1))));
        bar.setLow(instrument.round(CommonUtil.parseFloat(f.get(i + 2))));
        bar.setClose(instrument.round(CommonUtil.parseFloat(f.get(i + 3))));
        // Volume is optional; a line without it leaves the bar's volume as the new bar had it.
        if (f.size() > i + 4) bar.setVolumeAsFloat(CommonUtil.parseFloat(f.get(i + 4)));
        bars.add(bar);
      }
    }
    // The file's lines may come in any order; the sort makes the result oldest first.
    bars.sort(Bar2::compareStartTime);
    return bars;
  }

  /**
   * The time of a line in local time and the column its values start at: the date is the first
   * field and the time the second, when it reads as one. Null when the first field is no date.
   */
  static long[] parseTime(List<String> f) {
    // An empty line gives no fields and is skipped.
    if (f.isEmpty()) return null;
    LocalDate date = null;
    for (DateTimeFormatter df : DATES) {
      try {
        date = LocalDate.parse(f.get(0).trim(), df);
        break;
      }
      catch (DateTimeParseException e) {
        // Tries the next form.
      }
    }
    if (date == null) return null;
    if (f.size() > 1) {
      for (DateTimeFormatter tf : TIMES) {
        try {
          LocalTime time = LocalTime.parse(f.get(1).trim(), tf);
          // Index 1 of the result is the column where the prices begin: 2 after a date and time.
          return new long[] {date.atTime(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), 2};
        }
        catch (DateTimeParseException e) {
          // Tries the next form; without a time the values start at the second field.
        }
      }
    }
    // If the second field is no time, for example an opening price such as 101.5, the bar starts
    // at local midnight and prices begin at column 1.
    return new long[] {date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), 1};
  }

  /**
   * Merges the bars into the open charts of the instrument whose bars span the minutes, in the
   * console and in chart windows, and returns how many charts took them.
   */
  private int addToCharts(List<Bar2> bars, int minutes) {
    if (bars.isEmpty()) return 0;
    List<DockPage> pages = new ArrayList<>();
    // Several panels can share one page, so each page is taken once.
    for (ChartPanel open : ChartPanel.getPanels()) if (open.getChart() != null && !pages.contains(open.getChart())) pages.add(open.getChart());
    int n = 0;
    for (DockPage page : pages) {
      BarSize size = page.getBarSize();
      if (page.getInstrument() == null || !CommonUtil.isEqual(page.getInstrument().getKey(), instrument.getKey())) continue;
      // Only pages with fixed bar sizes of exactly these minutes qualify; others are skipped.
      if (size == null || !size.isFixedSize() || size.getIntervalMinutes() != minutes) continue;
      for (Object p : page.getChartPanels()) {
        ChartPanel panel = (ChartPanel)p;
        TreeMap<Long, Bar2> merged = new TreeMap<>();
        // The map is keyed by start time: the chart's bars go in first, then the imported ones, so
        // an imported bar overwrites a bar with the same time and the result comes out in time
        // order.
        for (Object b : panel.getBars()) merged.put(((Bar2)b).getStartTime(), (Bar2)b);
        for (Bar2 b : bars) merged.put(b.getStartTime(), b);
        panel.setBars(new ArrayList<>(merged.values()));
      }
      // Pages are counted, not panels, so a page with several panels counts once.
      n++;
    }
    return n;
  }
}
