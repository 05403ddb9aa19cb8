package com.melsanex.platform.ui.watchlist;

import com.melsanex.common.CommonUtil;

import javafx.collections.ListChangeListener;

class SortOrderListener implements ListChangeListener
{
  final WatchListView owner;

  SortOrderListener(WatchListView owner) {
    this.owner = owner;
  }

  @Override
  public void onChanged(ListChangeListener.Change c)
  {
    // Changes made during a rebuild are ignored, so a rebuild does not trigger another one.
    if (owner.rebuildingTree) return;
    // Rebuild the quote sheet once the tree sort order has been cleared
    if (CommonUtil.isEmpty(owner.quoteSheetTable.getSortOrder())) owner.rebuildTree();
  }
}
