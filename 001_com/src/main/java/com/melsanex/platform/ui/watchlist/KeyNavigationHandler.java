package com.melsanex.platform.ui.watchlist;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.WatchListDirectory;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

class KeyNavigationHandler implements EventHandler
{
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
      // Delete removes every selected ticker and pushes the change to the directory.
      owner.watchList.removeTickers(owner.getSelectedTickers());
      WatchListDirectory.update(owner.watchList);
      return;
    }

    if (ke.getCode().isLetterKey() || ke.getCode().isDigitKey())
    {
      // Start a new prefix when more than two seconds passed since the last key
      if (System.currentTimeMillis() - lastKeyTime > 2000) typedPrefix = "";
      lastKeyTime = System.currentTimeMillis();
      // For example, "A" then "B" within 2 s gives "AB", while "C" after a 3 s pause starts again
      // as "C".
      typedPrefix = typedPrefix + ke.getText();
      typedPrefix = typedPrefix.toUpperCase();
      for(LiveTicker ticker : owner.activeTickers) if (ticker.getSymbol().toUpperCase().startsWith(typedPrefix.toUpperCase())) break;
    }
  }

  @Override
  public void handle(Event arg0)
  {
    handleKeyPressed((KeyEvent)arg0);
  }
}
