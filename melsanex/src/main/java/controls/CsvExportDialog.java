/*
 * A dialog that asks for a file path and whether to export all rows, then on OK gathers the rows
 * and passes them, with a UTF-8 writer, to the subclass's write. Rows come from getAll when there
 * is no table or the box is ticked; otherwise they are the table's current items, in its order. A
 * failed write is logged and shown, and the dialog stays open; a successful write closes it.
 */
package controls;

import com.melsanex.common.CommonUtil;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Writes the rows of a table to a CSV file that the user picks: either every row the panel's
 * directory holds, or the rows the table shows, in the table's order. Subclasses give the rows and
 * write them.
 */
public abstract class CsvExportDialog extends BaseDialog {
  private final TableView table;
  private final String titleKey;
  private final TextField fileField;
  private final CheckBox allBox;

  protected CsvExportDialog(TableView table, String titleKey, String fileName, String allKey, boolean all) {
    super(true);
    this.table = table;
    this.titleKey = titleKey;
    // The dialog is parented to the table's window only when the table is already in a scene.
    if (table != null && table.getScene() != null) setParentWindow(table.getScene().getWindow());
    setTitle(getString(titleKey));
    fileField = createInputField(new File(System.getProperty("user.home"), fileName).getPath(), true);
    Button browse = createBrowseButton(fileField, true);
    allBox = createCheckBox(allKey, all);
    // Without a table only getAll can supply rows, so the box cannot be changed.
    allBox.setDisable(table == null);

    GridPane grid = createGridPane();
    grid.addRow(0, createLabel("LBL_FILE"), createRow(fileField, browse));
    grid.add(allBox, 1, 1);
    setContent(grid);
    setButtons(createOkButton(e -> export()), createCancelButton());
    okButton.setText(getString("BTN_EXPORT"));
    addRefreshAction(() -> okButton.setDisable(isInvalid()));
  }

  /** Every row the directory holds. */
  protected abstract List getAll();

  /** Writes the header and the rows. */
  protected abstract void write(List rows, PrintWriter out);

  private void export() {
    List rows = new ArrayList();
    if (table == null || allBox.isSelected()) rows.addAll(getAll());
    else rows.addAll(table.getItems());
    File file = new File(fileField.getText().trim());
    try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
      write(rows, out);
      // PrintWriter does not throw on write errors, so checkError is the only sign of a failed
      // write. It is turned into an exception so that it takes the same logging and error path as
      // other failures.
      if (out.checkError()) throw new java.io.IOException(file.getPath());
    }
    catch (Exception ex) {
      CommonUtil.logger.warning(getClass().getSimpleName() + "::export() " + file + " error: " + ex.getMessage());
      showError(titleKey, getString("MSG_EXPORT_FAILED", ex.getMessage()));
      return;
    }
    close(false);
  }
}
