/*
 * Keeps a list view of groups beside an instrument selector that shows the instruments of the
 * selected group. The selector edits its own list, and commitTickers writes that list into the
 * group at three points: when the selection moves, when a group is moved, and when getGroups or
 * applyTo reads the groups. A group taken from the list is shown as it is until it is renamed or
 * given other instruments. At that point editable swaps in a copy and records its original in
 * originals, and applyTo later writes each copy back into its original. Every add, rename, remove
 * and move re-enables the buttons and tells the settings listeners through fireChanged.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.GroupInfo;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.WatchList;

import app.bean.ChangeNotifier;
import app.bean.SettingsListener;
import controls.InstrumentSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Edits the groups of a quote sheet: their names, their order and the instruments of each. The
 * groups of the list stay untouched until applyTo; a group that is renamed or given other
 * instruments is edited as a copy, so an unchanged panel returns the list's own groups.
 */
public class QuoteSheetInstrumentsPanel extends BorderPane
{
  private final ListView<GroupInfo> groupList = new ListView<>();
  private final InstrumentSelector instrumentSelector = new InstrumentSelector();
  private final TextField nameField = new TextField();
  private final Button addButton, renameButton, removeButton, upButton, downButton;
  private final ChangeNotifier notifier = new ChangeNotifier(this);
  /** The list's own group of each copy being edited. */
  private final Map<GroupInfo, GroupInfo> originals = new HashMap<>();
  /** The list's own groups that are shown as they are, not copied yet. */
  private final List<GroupInfo> loaded = new ArrayList<>();
  /** The group whose instruments the selector shows. */
  private GroupInfo current;

  public QuoteSheetInstrumentsPanel()
  {
    nameField.setPromptText(WatchListStrings.get("LBL_GROUP_NAME"));
    nameField.textProperty().addListener((observable, oldValue, newValue) -> enableButtons());
    addButton = button("BTN_ADD_GROUP", () -> {
      // The add button is enabled only by enableButtons, so the trimmed name here is neither blank
      // nor used by another group. The new group starts with no instruments and is not in loaded,
      // so applyTo passes it on as it is.
      GroupInfo group = new GroupInfo(CommonUtil.trim(nameField.getText()), new ArrayList<>());
      groupList.getItems().add(group);
      groupList.getSelectionModel().select(group);
      nameField.clear();
      fireChanged();
    });
    renameButton = button("BTN_RENAME_GROUP", () -> {
      // Swapping in a copy before setName leaves the loaded group's own name untouched until
      // applyTo. refresh redraws the row, because changing a property of an item does not change
      // the items list.
      GroupInfo group = editable(groupList.getSelectionModel().getSelectedItem());
      group.setName(CommonUtil.trim(nameField.getText()));
      groupList.refresh();
      fireChanged();
    });
    removeButton = button("BTN_REMOVE", () -> {
      int index = groupList.getSelectionModel().getSelectedIndex();
      // Clearing current first means the selection change caused by the removal commits nothing.
      // Any instruments still pending in the selector for this group are dropped with it.
      current = null;
      groupList.getItems().remove(index);
      fireChanged();
    });
    upButton = button("LBL_MOVE_UP", () -> move(-1));
    downButton = button("LBL_MOVE_DOWN", () -> move(1));

    // Leaving a group keeps the instruments chosen for it; the selector then shows the new group's.
    groupList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
      // Runs before current changes, so the instruments edited in the selector go to the group
      // being left, not to the new one.
      commitTickers();
      current = newValue;
      instrumentSelector.setTickers(newValue == null ? new ArrayList<>() : newValue.getTickers());
      // With no selection the selector is emptied and disabled.
      instrumentSelector.setDisable(newValue == null);
      if (newValue != null) nameField.setText(newValue.getName());
      enableButtons();
    });
    groupList.setPrefWidth(200);

    HBox nameRow = new HBox(6, nameField, addButton, renameButton);
    HBox.setHgrow(nameField, Priority.ALWAYS);
    VBox groupsBox = new VBox(6, new Label(WatchListStrings.get("LBL_GROUPS")), groupList, nameRow, new HBox(6, upButton, downButton, removeButton));
    VBox.setVgrow(groupList, Priority.ALWAYS);
    groupsBox.setPadding(new Insets(8));
    setLeft(groupsBox);
    setCenter(instrumentSelector);
    BorderPane.setMargin(instrumentSelector, new Insets(8));
    instrumentSelector.setDisable(true);
    enableButtons();
  }

  /** Shows the groups of the quote sheet. */
  public void loadWatchList(WatchList list)
  {
    // Clearing current before setAll stops the selection change caused by setAll from committing
    // the selector's instruments into a group of the previous list.
    originals.clear();
    current = null;
    loaded.clear();
    if (list != null) loaded.addAll(list.getGroups());
    groupList.getItems().setAll(loaded);
    // Selecting the first group shows its instruments; an empty or null list leaves the selector
    // disabled.
    if (!groupList.getItems().isEmpty()) groupList.getSelectionModel().select(0);
  }

  /** The groups as edited, in order. */
  public List<GroupInfo> getGroups()
  {
    // Commits first, so instruments that are still only in the selector are included.
    commitTickers();
    return new ArrayList<>(groupList.getItems());
  }

  /**
   * Gives the list the edited groups in their order. A group of the list takes the name and
   * instruments of its edited copy, so that its link and colours stay.
   */
  public void applyTo(WatchList list)
  {
    List<GroupInfo> result = new ArrayList<>();
    for (GroupInfo group : getGroups()) {
      // Only copies made by editable have an original, so new groups and untouched loaded groups
      // are added as they are. Example: with loaded groups A and B, and A renamed to C, the result
      // holds A's own object, now named C, followed by B.
      GroupInfo original = originals.get(group);
      if (original == null) result.add(group);
      else {
        original.setName(group.getName());
        original.setTickers(group.getTickers());
        result.add(original);
      }
    }
    // The group collection is replaced in place, so the list object stays the same and groups
    // removed in the panel drop out here.
    list.getGroups().clear();
    list.getGroups().addAll(result);
  }

  public void addSettingsListener(SettingsListener l)
  {
    notifier.addListener(l);
  }

  /** The selector's instruments become those of the current group, when they differ. */
  private void commitTickers()
  {
    if (current == null || !groupList.getItems().contains(current)) return;
    List<LiveTicker> tickers = new ArrayList<>(instrumentSelector.getTickers());
    // Unchanged instruments leave a loaded group uncopied, so just clicking through the groups
    // never makes copies.
    if (CommonUtil.isSameList(current.getTickers(), tickers)) return;
    editable(current).setTickers(tickers);
  }

  /**
   * The group to change in place of the given one: a group of the loaded list is replaced by a
   * copy, which becomes the current group when it was.
   */
  private GroupInfo editable(GroupInfo group)
  {
    // A copy is made only once. A group no longer in loaded, such as a copy or a new group, is
    // changed in place.
    if (!loaded.remove(group)) return group;
    GroupInfo copy = new GroupInfo(group.getName(), new ArrayList<>(group.getTickers()));
    copy.setLink(group.getLink());
    originals.put(copy, group);
    // current follows the copy because commitTickers only writes to a group that is still among
    // the items, and the original no longer is.
    if (current == group) current = copy;
    // The copy takes the group's place without moving the selection.
    groupList.getItems().set(groupList.getItems().indexOf(group), copy);
    return copy;
  }

  private void move(int offset)
  {
    int index = groupList.getSelectionModel().getSelectedIndex();
    int target = index + offset;
    // Example: with three groups, up on index 0 gives target -1 and down on index 2 gives target
    // 3. Both do nothing, matching the disabled buttons.
    if (index < 0 || target < 0 || target >= groupList.getItems().size()) return;
    // The commit must come before the removal. Removing the selected group changes the selection
    // while the group is out of the items, so the listener's commit would skip it and its edited
    // instruments would be lost.
    commitTickers();
    GroupInfo group = groupList.getItems().remove(index);
    groupList.getItems().add(target, group);
    // Selecting the target reselects the moved group, which the listener makes current again and
    // shows in the selector.
    groupList.getSelectionModel().select(target);
    fireChanged();
  }

  private void fireChanged()
  {
    enableButtons();
    notifier.fireChanged();
  }

  /**
   * A name is added or given only when it is not blank and no other group has it; moving needs a
   * neighbour in that direction.
   */
  private void enableButtons()
  {
    int index = groupList.getSelectionModel().getSelectedIndex();
    String name = CommonUtil.trim(nameField.getText());
    boolean nameFree = !CommonUtil.isBlank(name);
    // The comparison ignores case and includes the selected group, so typing its own name disables
    // rename. Example: with groups Energy and Metals, typing " metals " trims to metals, matches
    // Metals, and disables both add and rename.
    for (GroupInfo g : groupList.getItems()) if (g.getName() != null && g.getName().equalsIgnoreCase(name)) nameFree = false;
    addButton.setDisable(!nameFree);
    renameButton.setDisable(index < 0 || !nameFree);
    removeButton.setDisable(index < 0);
    upButton.setDisable(index <= 0);
    // Example: with three groups, index 2 disables down and index 0 disables up. No selection
    // (index -1) disables every button but add.
    downButton.setDisable(index < 0 || index >= groupList.getItems().size() - 1);
  }

  private static Button button(String key, Runnable action)
  {
    Button b = new Button(WatchListStrings.get(key));
    b.setOnAction(event -> action.run());
    return b;
  }
}
