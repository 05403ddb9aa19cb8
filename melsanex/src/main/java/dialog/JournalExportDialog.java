/*
 * Supplies CsvExportDialog with the journal's entries and a way to write them: the base dialog
 * chooses between getAll and the table's rows, then hands the chosen list to write.
 */
package dialog;

import com.melsanex.platform.common.CsvUtil;
import com.melsanex.platform.databean.JournalDirectory;
import com.melsanex.platform.databean.JournalEntry;

import controls.CsvExportDialog;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javafx.scene.control.TableView;

/**
 * Writes the journal to a CSV file: a header line, then one line an entry (Time, Account,
 * Instrument, Order ID, Action, Message). Either every entry the journal holds, or the rows the
 * journal table shows, in the table's order.
 */
public class JournalExportDialog extends CsvExportDialog {
  public JournalExportDialog(TableView table) {
    super(table, "TITLE_EXPORT_JOURNAL", "journal.csv", "LBL_ALL_ENTRIES", true);
  }

  @Override
  protected List getAll() {
    return JournalDirectory.getAll();
  }

  @Override
  protected void write(List rows, PrintWriter out) {
    // A new formatter on each call, in the JVM's default time zone; an entry's time in epoch
    // milliseconds is written to the second.
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    CsvUtil.write(out, "Time", "Account", "Instrument", "Order ID", "Action", "Message");
    for (Object o : rows) {
      // Every row must be a JournalEntry, or this cast fails.
      JournalEntry e = (JournalEntry)o;
      CsvUtil.write(out, df.format(new Date(e.getTime())), e.getAccountId(), e.getSymbolDisplay(), e.getOrderId(), e.getAction(), e.getMessage());
    }
  }
}
