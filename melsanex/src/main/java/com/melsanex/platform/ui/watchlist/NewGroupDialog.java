/*
 * Shows one name field whose input validateName checks against the names of the list's other
 * groups, refusing duplicates with ERR_GROUP_EXISTS; getGroupName returns the trimmed result for
 * the caller.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.common.Enums;
import com.melsanex.platform.databean.GroupInfo;
import com.melsanex.platform.databean.WatchList;

import controls.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.TextField;

/**
 * Asks for the name of a new quote sheet group. A name that another group of the list already
 * has is refused. The caller adds the group once the dialog is confirmed.
 */
public class NewGroupDialog extends BaseDialog
{
  private final TextField nameField;

  public NewGroupDialog(WatchList watchList)
  {
    setTitle(getString("TITLE_NEW_GROUP"));
    setIcon(Enums.Icon.NEW_DOCUMENT);
    setButtons(createOkButton(), createCancelButton());
    nameField = createTextField("", 250, true);
    setContent(createPane(createRow(createLabel("LBL_GROUP_NAME"), nameField)));
    // No group is left out here, since the new group is not in the list yet.
    validateName(nameField, groupNames(watchList, null), "ERR_GROUP_EXISTS");
    focusOn(nameField);
  }

  /** The names of the list's groups, leaving out the given one. */
  static List<String> groupNames(WatchList watchList, GroupInfo except)
  {
    List<String> names = new ArrayList<>();
    if (watchList == null) return names;
    // The group to leave out is matched by identity, so another group with the same name stays in
    // the list.
    for (GroupInfo g : watchList.getGroups()) if (g != except) names.add(g.getName());
    return names;
  }

  /** The name typed, without surrounding spaces. */
  public String getGroupName()
  {
    // A null text gives an empty name rather than null.
    return nameField.getText() == null ? "" : nameField.getText().trim();
  }
}
