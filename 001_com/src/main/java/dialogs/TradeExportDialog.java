package dialogs;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.CsvUtil;
import com.melsanex.platform.databean.TradeHistory;
import com.melsanex.platform.databean.TradeHistoryDirectory;

import controls.BaseDialog;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Writes trades to a CSV file in the form the trade history keeps on disk (a header line that
 * names the columns, then TradeHistory.toCSV a trade), so that TradeImportDialog reads it back:
 * either every trade of the history, or the rows the trade table shows.
 */
public class TradeExportDialog extends BaseDialog {
  private final TableView table;
  private final TextField fileField;
  private final CheckBox allBox;

  public TradeExportDialog(TableView table) {
    super(true);
    this.table = table;
    if (table != null && table.getScene() != null) setParentWindow(table.getScene().getWindow());
    setTitle(getString("TITLE_EXPORT_TRADES"));
    fileField = createInputField(new File(System.getProperty("user.home"), "trades.csv").getPath(), true);
    Button browse = createBrowseButton(fileField, true);
    allBox = createCheckBox("LBL_ALL_TRADES", false);
    allBox.setDisable(table == null);

    GridPane grid = createGridPane();
    grid.addRow(0, createLabel("LBL_FILE"), createRow(fileField, browse));
    grid.add(allBox, 1, 1);
    setContent(grid);
    setButtons(createOkButton(e -> export()), createCancelButton());
    okButton.setText(getString("BTN_EXPORT"));
    addRefreshAction(() -> okButton.setDisable(isInvalid()));
  }

  private void export() {
    List<TradeHistory> records = new ArrayList<>();
    if (table == null || allBox.isSelected()) records.addAll(TradeHistoryDirectory.getAllValid());
    else for (Object o : table.getItems()) records.add((TradeHistory)o);
    File file = new File(fileField.getText().trim());
    try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
      write(records, out);
      if (out.checkError()) throw new java.io.IOException(file.getPath());
    }
    catch (Exception ex) {
      CommonUtil.logger.warning("TradeExportDialog::export() " + file + " error: " + ex.getMessage());
      showError("TITLE_EXPORT_TRADES", getString("MSG_EXPORT_FAILED", ex.getMessage()));
      return;
    }
    close(false);
  }

  /** Writes the header of the columns the records use, numbered from 1, then the records. */
  static void write(List<TradeHistory> records, PrintWriter out) {
    Map<String, Integer> fieldMap = new LinkedHashMap<>();
    int k = 1;
    for (TradeHistory rec : records) k = TradeHistory.addIds(rec, fieldMap, k);
    CsvUtil.writeHeader(out, fieldMap);
    for (TradeHistory rec : records) TradeHistory.toCSV(rec, fieldMap, out);
  }
}
