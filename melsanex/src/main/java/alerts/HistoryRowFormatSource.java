/*
 * Supplies each history table row's format from the AlertHistory it shows. Rows holding anything
 * else, including empty rows, get null.
 */
package alerts;

import com.melsanex.platform.databean.AlertHistory;
import com.melsanex.platform.databean.RowFormat;
import com.melsanex.platform.databean.RowFormatSource;

import javafx.scene.control.TableRow;

class HistoryRowFormatSource implements RowFormatSource {
    HistoryRowFormatSource(AlertHistoryWindow alertHistoryWindow) {
    }


    @Override
    public RowFormat getFormat(TableRow row) {
        Object obj = row.getItem();
        if (obj instanceof AlertHistory) {
            return ((AlertHistory)obj).getFormat();
        }
        return null;
    }

}
