/*
 * Handles key presses in a watch list view. The delete key removes the selected tickers and passes
 * the list to WatchListDirectory.update. Letters and digits build a type-ahead prefix that selects
 * and scrolls to the first row whose symbol starts with it. For example, pressing "a" then "p"
 * less than two seconds apart gives the prefix "AP"; a pause over 2000 ms makes the next key start
 * a new prefix.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.WatchListDirectory;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.KeyEvent;

class KeyNavigationHandler implements EventHandler
{
  /**
   * Time in milliseconds of the last letter or digit press; it decides when the prefix starts
   * over.
   */
  long lastKeyTime;
  String typedPrefix;
  final WatchListView owner;

  KeyNavigationHandler(WatchListView owner)
  {
    this.owner = owner;
    lastKeyTime = 0;
    typedPrefix = "";
  }

  public void handleKeyPressed(KeyEvent ke)
  {
    if (UIUtil.isDeleteKey(ke))
    {
      owner.watchList.removeTickers(owner.getSelectedTickers());
      WatchListDirectory.update(owner.watchList);
      return;
    }

    if (ke.getCode().isLetterKey() || ke.getCode().isDigitKey())
    {
      // Start a new prefix when more than two seconds passed since the last key
      if (System.currentTimeMillis() - lastKeyTime > 2000) typedPrefix = "";
      lastKeyTime = System.currentTimeMillis();
      typedPrefix = typedPrefix + ke.getText();
      // Upper-casing both the prefix here and the symbol in matches makes the search
      // case-insensitive.
      typedPrefix = typedPrefix.toUpperCase();
      // The first shown row whose symbol starts with the prefix is selected and scrolled to.
      if (owner.watchList.isQuoteSheet()) {
        TreeTableView table = owner.quoteSheetTable;
        // Only rows currently shown are searched, so tickers under collapsed tree items are not
        // found.
        for(int i = 0; i < table.getExpandedItemCount(); i++)
          if (matches(table.getTreeItem(i).getValue())) { table.getSelectionModel().clearAndSelect(i); table.scrollTo(i); break; }
      }
      else {
        TableView table = owner.tableView;
        for(int i = 0; i < table.getItems().size(); i++)
          if (matches(table.getItems().get(i))) { table.getSelectionModel().clearAndSelect(i); table.scrollTo(i); break; }
      }
    }
  }

  private boolean matches(Object row)
  {
    // Rows that are not LiveTicker objects never match.
    return row instanceof LiveTicker && ((LiveTicker)row).getSymbol().toUpperCase().startsWith(typedPrefix);
  }

  @Override
  public void handle(Event arg0)
  {
    // The cast assumes this handler is only registered for key events.
    handleKeyPressed((KeyEvent)arg0);
  }
}
