/*
 * Cleans up order book rows as they leave the observed list. Each removed row is released from the
 * cell factory of every bid and ask table column that has one, and is then destroyed.
 */
package app.dom;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.cell.OrderBookRow;

import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.scene.control.TableColumn;

class RowCleanupListener implements ListChangeListener {
    final OrderBookPanel model;

    RowCleanupListener(OrderBookPanel panel) {
        this.model = panel;
    }

    @Override
    public void onChanged(ListChangeListener.Change change) {
        while (change.next()) {
            // Changes with no removed rows need no cleanup.
            if (change.getRemovedSize() <= 0)
                continue;
            // Columns of both tables are gathered into one list for each change that removes rows.
            List columns = CommonUtil.toList(this.model.bidTable.getColumns());
            columns.addAll(this.model.askTable.getColumns());
            for (OrderBookRow row : (List<OrderBookRow>) (List) change.getRemoved()) {
                for (TableColumn column : (List<TableColumn>) columns) {
                    TableColumnInfo info = (TableColumnInfo) column.getUserData();
                    // Columns without a TableColumnInfo or without a cell factory are skipped.
                    if ((info != null) && (info.getCellFactory() != null))
                        info.getCellFactory().release(row);
                }
                // The row is destroyed only after every cell factory has released it.
                row.destroy();
            }
        }
    }
}
