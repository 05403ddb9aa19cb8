/*
 * Dialog that lists every watch list from the directory and returns the user's selection, in
 * either multi-select or single-select mode. In single mode, a skip button clears the selection
 * before closing, so getSelectedWatchList then returns null. Double-clicking a row fires OK.
 * enableFields keeps OK disabled while nothing is selected.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.WatchList;
import com.melsanex.platform.databean.WatchListDirectory;

import controls.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import javafx.event.EventHandler;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseEvent;

public class WatchListChooserDialog extends BaseDialog
{
  private ListView watchListView;

  public WatchListChooserDialog() {
    // Defaults to multi-select with nothing preselected.
    this(null, true);
  }

  public WatchListChooserDialog(WatchList currentWatchList, boolean multipleMode)
  {
    setTitle(getString("TITLE_CHOOSE_WATCH_LIST"));
    setIcon(Enums.Icon.WATCH_LIST);
    setMessage((multipleMode ? "MSG_CHOOSE_WATCH_LISTS" : "MSG_CHOOSE_WATCH_LIST"), 400);
    if (multipleMode) {
      setButtons(createOkButton(), createCancelButton());
    }
    else {
      setButtons(createOkButton(), createButton("BTN_SKIP", event -> {
        watchListView.getSelectionModel().clearSelection();
        close(false);
      }), createCancelButton());
    }

    watchListView = createListView(400, 200, multipleMode);
    watchListView.setOnMouseClicked((EventHandler<MouseEvent>)event -> {
      if (UIUtil.isDoubleClick(event)) okButton.fire();
    });
    watchListView.getItems().setAll(WatchListDirectory.getWatchLists());
    setContent(watchListView);
    // Preselection runs after the items are loaded, because selecting by value only selects an
    // object that is already in the list.
    if (currentWatchList != null) watchListView.getSelectionModel().select(currentWatchList);
  }

  public WatchList getSelectedWatchList() {
    List watchLists = getSelectedWatchLists();
    // Returns the first selected item, or null when nothing is selected.
    return CommonUtil.isEmpty(watchLists) ? null : (WatchList)watchLists.get(0);
  }

  public List getSelectedWatchLists() {
    // Copies the selection so the returned list does not change when the view's selection changes
    // later.
    return new ArrayList<>(watchListView.getSelectionModel().getSelectedItems());
  }

  @Override
  public void enableFields() {
    okButton.setDisable(watchListView.getSelectionModel().getSelectedItems().size() == 0);
  }
}
