/*
 * Plugs into CsvExportDialog: the base passes either the valid trades from getAll or the table's
 * rows to write. write builds one shared column map before it writes any row.
 */
package dialogs;

import com.melsanex.platform.common.CsvUtil;
import com.melsanex.platform.databean.TradeHistory;
import com.melsanex.platform.databean.TradeHistoryDirectory;

import controls.CsvExportDialog;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.TableView;

/**
 * Writes trades to a CSV file in the form the trade history keeps on disk (a header line that
 * names the columns, then TradeHistory.toCSV a trade), so that TradeImportDialog reads it back:
 * either every trade of the history, or the rows the trade table shows.
 */
public class TradeExportDialog extends CsvExportDialog {
  public TradeExportDialog(TableView table) {
    super(table, "TITLE_EXPORT_TRADES", "trades.csv", "LBL_ALL_TRADES", false);
  }

  @Override
  protected List getAll() {
    // Only what getAllValid returns is offered for the all-trades choice.
    return TradeHistoryDirectory.getAllValid();
  }

  /** Writes the header of the columns the records use, numbered from 1, then the records. */
  @Override
  protected void write(List rows, PrintWriter out) {
    List<TradeHistory> records = rows;
    Map<String, Integer> fieldMap = new LinkedHashMap<>();
    int k = 1;
    // There are two passes. The first gathers every column any record uses, threading the running
    // number k through addIds, so the header covers all records. The second pass then writes each
    // record against that same map.
    for (TradeHistory rec : records) k = TradeHistory.addIds(rec, fieldMap, k);
    CsvUtil.writeHeader(out, fieldMap);
    for (TradeHistory rec : records) TradeHistory.toCSV(rec, fieldMap, out);
  }
}
