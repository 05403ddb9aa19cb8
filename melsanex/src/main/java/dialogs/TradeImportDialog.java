/*
 * The constructor builds a file field with a browse button. Its refresh action keeps Import
 * disabled until the field names an existing file. importTrades calls read to parse the file,
 * registers each record the directory lacks, and saves once. It then reports the counts in the
 * status label and leaves the dialog open, so another file can be imported.
 */
package dialogs;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.CsvUtil;
import com.melsanex.platform.databean.TradeHistory;
import com.melsanex.platform.databean.TradeHistoryDirectory;

import controls.BaseDialog;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Reads trades from a CSV file in the trade history's form (as TradeExportDialog and the history
 * itself write it; a file without a header is read in the default columns) and registers those the
 * history doesn't hold yet, which are then saved with it. The trade table hears of each new trade
 * through the history's listeners.
 */
public class TradeImportDialog extends BaseDialog {
  private final TextField fileField;
  private final Label statusLabel = new Label();

  public TradeImportDialog(TableView table) {
    super(true);
    // The dialog is parented to the table's window only when the table is already in a scene.
    if (table != null && table.getScene() != null) setParentWindow(table.getScene().getWindow());
    setTitle(getString("TITLE_IMPORT_TRADES"));
    fileField = createInputField("", true);
    Button browse = createBrowseButton(fileField, false);

    GridPane grid = createGridPane();
    grid.addRow(0, createLabel("LBL_FILE"), createRow(fileField, browse));
    grid.add(statusLabel, 0, 1, 2, 1);
    setContent(grid);
    setButtons(createOkButton(e -> importTrades()), createCancelButton());
    okButton.setText(getString("BTN_IMPORT"));
    addRefreshAction(() -> okButton.setDisable(isInvalid() || !new File(fileField.getText().trim()).isFile()));
  }

  private void importTrades() {
    File file = new File(fileField.getText().trim());
    List<TradeHistory> records;
    try {
      records = read(file);
    }
    catch (Exception ex) {
      // A failed read is logged and shown and nothing is registered, since the records are used
      // only after read returns.
      CommonUtil.logger.warning("TradeImportDialog::importTrades() " + file + " error: " + ex.getMessage());
      showError("TITLE_IMPORT_TRADES", getString("MSG_IMPORT_FAILED", ex.getMessage()));
      return;
    }
    int added = 0;
    for (TradeHistory th : records) {
      // Null marks a line that was no trade; it is skipped and counted among those not imported.
      if (th == null) continue;
      // Existing trades are matched by instrument, account and id, so importing the same file a
      // second time adds nothing.
      if (TradeHistoryDirectory.exists(th.getMWInstrument(), th.getAccountId(), th.getId())) continue;
      TradeHistory reg = TradeHistoryDirectory.register(th.getMWInstrument(), th.getId(), th.getParentId(), th.getAccountId(), th.getUserId(),
          th.getPositionId(), th.getOrderId(), th.getTime(), th.getExchange(), th.getAction(), th.getQuantity(), th.getPrice(),
          th.getCommission(), th.isReplay(), th.getPnl(), th.getPlFifo());
      // A null return from register is not counted as added.
      if (reg != null) added++;
    }
    // The history is saved once, after the loop, and only when something was added.
    if (added > 0) TradeHistoryDirectory.save();
    // The second count is everything not added: with 10 lines, of which 7 register, 2 already
    // exist and 1 is no trade, it shows 7 and 3.
    statusLabel.setText(getString("MSG_TRADES_IMPORTED", added, records.size() - added));
  }

  /** The trades of the file, read the way the history loads its own file; a line that is no trade gives null. */
  static List<TradeHistory> read(File file) throws Exception {
    List<TradeHistory> records = new ArrayList<>();
    try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
      String line = reader.readLine();
      // An empty file yields an empty list.
      if (line == null) return records;
      Map<String, Integer> fieldMap = CsvUtil.readHeader(line);
      // When readHeader recognizes a header, the next line is the first one read as data. When it
      // returns null, the first line is kept as data and fromCSV gets a null map.
      if (fieldMap != null) line = reader.readLine();
      for (; line != null; line = reader.readLine()) {
        records.add(TradeHistory.fromCSV(line, fieldMap));
      }
    }
    return records;
  }
}
