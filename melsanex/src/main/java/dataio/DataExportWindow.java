/*
 * Exports an instrument's bars or ticks to a CSV file. The user picks a size, where 0 means ticks,
 * plus a day range, an RTH option and a file. export asks the instrument's TradingService for the
 * data on a background thread, then passes it to write, which sorts it and writes a header and one
 * line per item in local time. The request field holds the running DataRequest. While it is set,
 * the OK button stays disabled, and destroy cancels it. The UI callback clears it again. The
 * static formats and sizeConverter are shared with the import windows.
 */
package dataio;

import bars.Bar2;
import bars.Tick2;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.CsvUtil;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.service.DataRequest;
import com.melsanex.platform.service.ServiceManager;
import com.melsanex.platform.service.srvc.TradingService;

import controls.BaseDialog;

import java.io.File;
import java.io.PrintWriter;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.util.StringConverter;

/**
 * Writes the bars or the ticks of an instrument, as its connected service gives them for a range
 * of days, to a CSV file. A header line names the columns; then comes one line a bar (Date, Time,
 * Open, High, Low, Close, Volume) or a tick (Date, Time, Price, Volume, Bid, Ask), in local time.
 * DataImportWindow and TickDataImportWindow read these files back.
 */
public class DataExportWindow extends BaseDialog {
  /** The sizes offered, in minutes; 0 stands for ticks. */
  static final Integer[] SIZES = {0, 1, 5, 15, 30, 60, 1440};
  static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
  static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
  static final DateTimeFormatter TICK_TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

  private final MWInstrument instrument;
  private final ComboBox<Integer> sizeBox;
  /**
   * By default the range covers the last five days up to today.
   */
  private final DatePicker startPicker = new DatePicker(LocalDate.now().minusDays(5));
  private final DatePicker endPicker = new DatePicker(LocalDate.now());
  private final CheckBox rthBox;
  private final TextField fileField;
  private final Label statusLabel = new Label();
  private volatile DataRequest request;

  public DataExportWindow(MWInstrument instrument) {
    super(false);
    this.instrument = instrument;
    setTitle(getString("TITLE_EXPORT_DATA", instrument.getSymbolDisplay()));
    sizeBox = createComboBox(java.util.Arrays.asList(SIZES));
    sizeBox.setConverter(sizeConverter());
    // The default size is one minute, so a bar export is preselected.
    sizeBox.setValue(1);
    rthBox = createCheckBox("LBL_RTH_ONLY", false);
    File dir = new File(System.getProperty("user.home"));
    // Characters outside letters, digits, dot, underscore and hyphen become underscores; for
    // example, the symbol AB/C gives AB_C.csv in the user's home folder.
    fileField = createInputField(new File(dir, instrument.getSymbolDisplay().replaceAll("[^A-Za-z0-9._-]", "_") + ".csv").getPath(), true);
    Button browse = createBrowseButton(fileField, true);
    startPicker.valueProperty().addListener((o, a, b) -> enableFields());
    endPicker.valueProperty().addListener((o, a, b) -> enableFields());

    GridPane grid = createGridPane();
    grid.addRow(0, createLabel("LBL_BAR_SIZE"), sizeBox);
    grid.addRow(1, createLabel("LBL_START_DATE"), startPicker);
    grid.addRow(2, createLabel("LBL_END_DATE"), endPicker);
    grid.add(rthBox, 1, 3);
    grid.addRow(4, createLabel("LBL_FILE"), createRow(fileField, browse));
    grid.add(statusLabel, 0, 5, 2, 1);
    setContent(grid);
    setButtons(createOkButton(e -> export()), createCancelButton());
    okButton.setText(getString("BTN_EXPORT"));
    addRefreshAction(() -> {
      // The RTH option only applies to bars, so it is disabled while ticks (0) or nothing is
      // chosen.
      rthBox.setDisable(sizeBox.getValue() == null || sizeBox.getValue() == 0);
      // OK is also blocked while a request runs and when the start day is after the end day.
      okButton.setDisable(isInvalid() || request != null || startPicker.getValue() == null || endPicker.getValue() == null
          || startPicker.getValue().isAfter(endPicker.getValue()));
    });
  }

  /** Shows 0 as "Tick", a day as "Daily" and the others as minutes. */
  static StringConverter<Integer> sizeConverter() {
    return new StringConverter<Integer>() {
      @Override
      public String toString(Integer size) {
        if (size == null) return "";
        if (size == 0) return getString("LBL_TICK");
        // Any size of 1440 minutes or more shows as daily; for example, 60 shows as sixty minutes.
        return size >= 1440 ? getString("LBL_DAILY") : getString("LBL_MINUTES", size);
      }

      @Override
      public Integer fromString(String s) {
        // Text is never turned back into a size; values come only from the list.
        return null;
      }
    };
  }

  /** Loads the data off the JavaFX thread and writes it; the status tells how many lines were written. */
  private void export() {
    TradingService service = ServiceManager.getService(instrument);
    if (service == null) {
      showError("TITLE_EXPORT_DATA", getString("MSG_NOT_CONNECTED", instrument.getSymbolDisplay()));
      return;
    }
    int size = sizeBox.getValue();
    ZoneId zone = ZoneId.systemDefault();
    long start = startPicker.getValue().atStartOfDay(zone).toInstant().toEpochMilli();
    // The end is the first millisecond of the next day minus one, so the whole end day is
    // included; start and end both use the system time zone.
    long end = endPicker.getValue().plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1;
    File file = new File(fileField.getText().trim());
    // RTH is passed as false for ticks, whatever the box shows.
    DataRequest req = new DataRequest(instrument, size, size > 0 && rthBox.isSelected());
    // Setting the request before the task starts lets the refresh disable OK and lets destroy
    // cancel it.
    request = req;
    statusLabel.setText(getString("MSG_LOADING"));
    enableFields();
    AsyncRunner.execute(() -> {
      String error = null;
      int count = 0;
      try {
        List data = size == 0 ? service.getTickData(req, start, end) : service.getHistoricalData(req, start, end);
        // A cancelled request writes nothing, so count stays 0.
        if (!req.isCancelled()) count = write(file, data, size == 0);
      }
      catch (Exception e) {
        CommonUtil.logger.warning("DataExportWindow::export() " + instrument.getSymbolDisplay() + " error: " + e.getMessage());
        error = e.getMessage() == null ? e.toString() : e.getMessage();
      }
      // The lambda below needs effectively final copies of error and count.
      String err = error;
      int n = count;
      UIUtil.runLater(() -> {
        // Cleared even when the window is gone, so no stale request is held.
        request = null;
        if (!isShowing()) return;
        if (err != null) {
          statusLabel.setText("");
          enableFields();
          showError("TITLE_EXPORT_DATA", getString("MSG_EXPORT_FAILED", err));
          return;
        }
        statusLabel.setText(getString("MSG_EXPORTED", n, file.getName()));
        enableFields();
      });
    });
  }

  /** Writes the bars or the ticks, oldest first, and returns how many lines of data were written. */
  static int write(File file, List data, boolean ticks) throws Exception {
    // The data is copied before sorting, so the caller's list keeps its order; null data gives a
    // file holding only the header.
    List list = new ArrayList(data == null ? List.of() : data);
    if (!ticks) list.sort((a, b) -> Long.compare(((Bar2)a).getStartTime(), ((Bar2)b).getStartTime()));
    else list.sort((a, b) -> Long.compare(((Tick2)a).getTime(), ((Tick2)b).getTime()));
    try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
      if (ticks) {
        CsvUtil.write(out, "Date", "Time", "Price", "Volume", "Bid", "Ask");
        for (Object o : list) {
          Tick2 t = (Tick2)o;
          LocalDateTime dt = localTime(t.getTime());
          CsvUtil.write(out, DATE.format(dt), TICK_TIME.format(dt), t.getPrice(), t.getVolumeAsFloat(), t.getBidPrice(), t.getAskPrice());
        }
      }
      else {
        CsvUtil.write(out, "Date", "Time", "Open", "High", "Low", "Close", "Volume");
        for (Object o : list) {
          Bar2 b = (Bar2)o;
          LocalDateTime dt = localTime(b.getStartTime());
          CsvUtil.write(out, DATE.format(dt), TIME.format(dt), b.getOpen(), b.getHigh(), b.getLow(), b.getClose(), b.getVolumeAsFloat());
        }
      }
      // PrintWriter doesn't throw on write errors, so checkError is what turns a failed write into
      // an exception and a failure message.
      if (out.checkError()) throw new java.io.IOException(file.getPath());
    }
    // The count excludes the header line.
    return list.size();
  }

  static LocalDateTime localTime(long millis) {
    return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
  }

  /** Closing the window while the data loads cancels the request. */
  @Override
  public void destroy() {
    // The field is read once into a local, as the background task's callback may clear it at the
    // same time.
    DataRequest req = request;
    if (req != null) req.cancel();
  }
}
