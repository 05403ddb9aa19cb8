package dialog;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.CsvUtil;
import com.melsanex.platform.databean.JournalDirectory;
import com.melsanex.platform.databean.JournalEntry;

import controls.BaseDialog;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Writes the journal to a CSV file: a header line, then one line an entry (Time, Account,
 * Instrument, Order ID, Action, Message). Either every entry the journal holds, or the rows the
 * journal table shows, in the table's order.
 */
public class JournalExportDialog extends BaseDialog {
  private final TableView table;
  private final TextField fileField;
  private final CheckBox allBox;

  public JournalExportDialog(TableView table) {
    super(true);
    this.table = table;
    if (table != null && table.getScene() != null) setParentWindow(table.getScene().getWindow());
    setTitle(getString("TITLE_EXPORT_JOURNAL"));
    fileField = createInputField(new File(System.getProperty("user.home"), "journal.csv").getPath(), true);
    Button browse = createBrowseButton(fileField, true);
    allBox = createCheckBox("LBL_ALL_ENTRIES", true);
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
    List<JournalEntry> entries = new ArrayList<>();
    if (table == null || allBox.isSelected()) entries.addAll(JournalDirectory.getAll());
    else for (Object o : table.getItems()) entries.add((JournalEntry)o);
    File file = new File(fileField.getText().trim());
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
      CsvUtil.write(out, "Time", "Account", "Instrument", "Order ID", "Action", "Message");
      for (JournalEntry e : entries)
        CsvUtil.write(out, df.format(new Date(e.getTime())), e.getAccountId(), e.getSymbolDisplay(), e.getOrderId(), e.getAction(), e.getMessage());
      if (out.checkError()) throw new java.io.IOException(file.getPath());
    }
    catch (Exception ex) {
      CommonUtil.logger.warning("JournalExportDialog::export() " + file + " error: " + ex.getMessage());
      showError("TITLE_EXPORT_JOURNAL", getString("MSG_EXPORT_FAILED", ex.getMessage()));
      return;
    }
    close(false);
  }
}
