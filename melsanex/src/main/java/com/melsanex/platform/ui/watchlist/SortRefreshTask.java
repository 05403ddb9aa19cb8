/*
 * Repeating task that re-sorts a watch list view whose primary sort column holds a non-standard
 * property, as judged by isNonStandardProperty. Each run checks the flat table first and only
 * falls back to the quote-sheet tree when the table is absent or unsorted. Sorting is done on the
 * FX thread, and the run then schedules itself again after 2000 ms until the view is destroyed.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.TableColumnInfo;

import java.util.ArrayList;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;

class SortRefreshTask implements Runnable
{
  final WatchListView owner;

  SortRefreshTask(WatchListView view) {
    owner = view;
  }

  @Override
  public void run()
  {
    // Returning here without rescheduling is what ends the cycle once the view is destroyed.
    if (owner.destroyed) return;
    if (!CommonUtil.isEmpty(owner.watchList.getActiveTickers()))
    {
      if (owner.tableView != null && !CommonUtil.isEmpty(owner.tableView.getSortOrder()))
      {
        // Only the first sort column decides; its user data must be a TableColumnInfo.
        TableColumnInfo info = (TableColumnInfo)((TableColumn)owner.tableView.getSortOrder().get(0)).getUserData();
        if (owner.isNonStandardProperty(info.getProperty())) UIUtil.runOnFxThread(() -> { owner.tableView.sort(); });
      }
      else if (owner.quoteSheetTable != null && !CommonUtil.isEmpty(owner.quoteSheetTable.getSortOrder()))
      {
        TableColumnInfo info = (TableColumnInfo)((TreeTableColumn)owner.quoteSheetTable.getSortOrder().get(0)).getUserData();
        if (owner.isNonStandardProperty(info.getProperty())) UIUtil.runOnFxThread(() ->
        {
          // The flag stays raised through clearing, sorting and reselecting, and the finally block
          // lowers it even if sorting throws.
          owner.selectionSuspended = true;
          try
          {
            // The selected items are copied before the selection is cleared and are reselected by
            // item after sorting, so the selection follows the rows to their new positions.
            ArrayList selItems = new ArrayList(owner.quoteSheetTable.getSelectionModel().getSelectedItems());
            owner.quoteSheetTable.getSelectionModel().clearSelection();
            owner.quoteSheetTable.sort();
            // Now reset the selection
            for(TreeItem item : (ArrayList<TreeItem>)selItems) owner.quoteSheetTable.getSelectionModel().select(item);
          }
          finally {
            owner.selectionSuspended = false;
          }
        });
      }
    }
    // Rescheduling happens even when nothing was sorted, so the check repeats every two seconds.
    AsyncRunner.schedule(this, 2000);
  }
}
