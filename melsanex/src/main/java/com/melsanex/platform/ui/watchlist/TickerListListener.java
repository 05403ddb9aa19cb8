/*
 * Refreshes its owner view's columns through refreshColumns on every change to the observed list,
 * whatever the change.
 */
package com.melsanex.platform.ui.watchlist;

import javafx.collections.ListChangeListener;

class TickerListListener implements ListChangeListener
{
  final WatchListView owner;

  TickerListListener(WatchListView owner) {
    this.owner = owner;
  }

  @Override
  public void onChanged(ListChangeListener.Change c)
  {
    owner.refreshColumns();
  }
}
