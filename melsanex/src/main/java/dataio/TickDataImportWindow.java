/*
 * Imports ticks for an instrument from a CSV file into its LiveTicker. readTicks uses
 * DataImportWindow.parseTime for each line's time and start column, then reads price, volume and
 * an optional bid and ask, and sorts the ticks by time. importTicks records only ticks later than
 * the last tick already in the ticker's history. It recomputes the volume profile only when at
 * least one tick was added, then reports counts of added and skipped ticks.
 */
package dataio;

import bars.Tick2;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.CsvUtil;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;

import controls.BaseDialog;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Reads ticks of an instrument from a CSV file (Date, Time, Price, Volume and optionally Bid and
 * Ask, as DataExportWindow writes them) and records them, oldest first, on the instrument's ticker,
 * whose tick history the time and sales, the volume profile and the bars take them from. The
 * history only grows forward in time: ticks at or before its last tick are skipped.
 */
public class TickDataImportWindow extends BaseDialog {
  private final MWInstrument instrument;
  private final TextField fileField;
  private final Label statusLabel = new Label();

  public TickDataImportWindow(MWInstrument instrument) {
    super(false);
    this.instrument = instrument;
    setTitle(getString("TITLE_IMPORT_TICK_DATA", instrument.getSymbolDisplay()));
    fileField = createInputField("", true);
    Button browse = createBrowseButton(fileField, false, "*.csv", "*.txt");

    GridPane grid = createGridPane();
    grid.addRow(0, createLabel("LBL_FILE"), createRow(fileField, browse));
    grid.add(statusLabel, 0, 1, 2, 1);
    setContent(grid);
    setButtons(createOkButton(e -> importTicks()), createCancelButton());
    okButton.setText(getString("BTN_IMPORT"));
    // OK stays disabled until the field names an existing regular file.
    addRefreshAction(() -> okButton.setDisable(isInvalid() || !new File(fileField.getText().trim()).isFile()));
  }

  private void importTicks() {
    File file = new File(fileField.getText().trim());
    List<Tick2> ticks;
    try {
      ticks = readTicks(file);
    }
    catch (Exception e) {
      CommonUtil.logger.warning("TickDataImportWindow::importTicks() " + file + " error: " + e.getMessage());
      showError("TITLE_IMPORT_TICK_DATA", getString("MSG_IMPORT_FAILED", e.getMessage()));
      return;
    }
    LiveTicker ticker = LiveTicker.get(instrument);
    List<Tick2> history = ticker.getTickHistory();
    // An empty history uses the smallest long, so every tick in the file counts as newer.
    long last = history.isEmpty() ? Long.MIN_VALUE : history.get(history.size() - 1).getTime();
    int added = 0;
    for (Tick2 t : ticks) {
      // last is fixed before the loop, so ticks sharing a time inside the file are all recorded;
      // only ticks at or before the prior history are skipped.
      if (t.getTime() <= last) continue;
      ticker.recordTick(t);
      added++;
    }
    if (added > 0) ticker.calcVolumeProfile();
    // The second count is the number of skipped ticks, the file's total minus the ones added.
    statusLabel.setText(getString("MSG_TICKS_IMPORTED", added, ticks.size() - added));
  }

  /** The ticks of the file, oldest first. */
  List<Tick2> readTicks(File file) throws Exception {
    List<Tick2> ticks = new ArrayList<>();
    try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        List<String> f = CsvUtil.parseLine(line.trim());
        long[] t = DataImportWindow.parseTime(f);
        // Price and volume must follow the start column; after a date and time, that means at
        // least four fields.
        if (t == null || f.size() < t[1] + 2) continue;
        int i = (int)t[1];
        float price = instrument.round(CommonUtil.parseFloat(f.get(i)));
        float volume = CommonUtil.parseFloat(f.get(i + 1));
        // A missing bid or ask is stored as 0.
        float bid = f.size() > i + 2 ? CommonUtil.parseFloat(f.get(i + 2)) : 0;
        float ask = f.size() > i + 3 ? CommonUtil.parseFloat(f.get(i + 3)) : 0;
        ticks.add(new Tick2(t[0], price, volume, bid, 0, ask, 0));
      }
    }
    // Ticks must be oldest first, because importTicks records them in order against the ticker's
    // history.
    ticks.sort((a, b) -> Long.compare(a.getTime(), b.getTime()));
    return ticks;
  }
}
