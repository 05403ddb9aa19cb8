/*
 * Menu button that filters a watch list view by instrument flag. Its icon follows the view's flag
 * filter: it shows the generic filter icon when no filter is set, and otherwise the selected
 * flag's graphic. The menu is rebuilt on every show from the list's active tickers, so it lists
 * the flags currently in use. Picking an entry sets the view's filter, which fires the listener
 * that updates this icon.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.common.Enums;
import com.melsanex.platform.databean.Flag;
import com.melsanex.platform.databean.LiveTicker;

import cu.ConfigListener;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.MenuButton;
import javafx.scene.control.Tooltip;

public class FilterFlagMenuButton extends MenuButton implements ConfigListener
{
  WatchListView watchListItem;

  public FilterFlagMenuButton(WatchListView watchListItem)
  {
    setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    this.watchListItem = watchListItem;

    // Transparent until hovered; clearing the inline style on mouse enter lets the default button
    // styling show.
    setStyle("-fx-background-color: transparent;");
    setOnMouseEntered(event -> setStyle(""));
    setOnMouseExited(event -> setStyle("-fx-background-color: transparent;"));
    watchListItem.flagFilterProperty().addListener((observable, oldValue, newValue) -> updateIcon());

    updateIcon();
    setTooltip(new Tooltip(getString("LBL_FILTER_BY_FLAG")));
    setFocusTraversable(false);
  }

  private void updateIcon() {
    if (watchListItem.getFlagFilter() == null)
      setGraphic(Enums.Icon.FILTER.get());
    else
      setGraphic(watchListItem.getFlagFilter().getGraphic());
  }

  @Override
  public void show()
  {
    // Collects distinct flags in first-seen order and skips tickers without a flag; for example,
    // tickers flagged A, none, B, A give [A, B].
    List<Flag> flags = new ArrayList<>();
    for(LiveTicker ticker : watchListItem.getWatchList().getActiveTickers()) {
      Flag flag = ticker.getInstrument().getFlag();
      if (flag != null && !flags.contains(flag)) flags.add(flag);
    }

    CustomMenuItem customMenuItem = new CustomMenuItem(new FilterFlagMenuContent(this, flags), true);
    customMenuItem.setMnemonicParsing(false);
    customMenuItem.getStyleClass().add("color-choice");
    getItems().setAll(customMenuItem);
    super.show();
  }
}
