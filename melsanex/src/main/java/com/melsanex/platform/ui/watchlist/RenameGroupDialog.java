/*
 * Dialog with one required name field for a quote sheet group. The OK handler trims the text and,
 * only when it is not blank and differs from the current name, renames the group and saves the
 * list through WatchListDirectory.update. In every case OK closes the dialog as confirmed.
 * validateName disables OK while the text matches, ignoring case, a name from
 * NewGroupDialog.groupNames.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums;
import com.melsanex.platform.databean.GroupInfo;
import com.melsanex.platform.databean.WatchList;
import com.melsanex.platform.databean.WatchListDirectory;

import controls.BaseDialog;

import javafx.scene.control.TextField;

/**
 * Renames a quote sheet group. OK gives the group the new name and saves the list; a name that
 * another group of the list has is refused.
 */
public class RenameGroupDialog extends BaseDialog
{
  private final TextField nameField;

  public RenameGroupDialog(WatchList watchList, GroupInfo group)
  {
    setTitle(getString("TITLE_RENAME_GROUP"));
    setIcon(Enums.Icon.PENCIL);
    nameField = createTextField(group.getName(), 250, true);
    setButtons(createOkButton(event -> {
      String name = nameField.getText() == null ? "" : nameField.getText().trim();
      if (!CommonUtil.isBlank(name) && !name.equals(group.getName())) {
        group.setName(name);
        WatchListDirectory.update(watchList);
      }
      close(false);
    }), createCancelButton());
    setContent(createPane(createRow(createLabel("LBL_GROUP_NAME"), nameField)));
    // Comes after createOkButton, so validateName finds okButton and can disable it from the
    // start.
    validateName(nameField, NewGroupDialog.groupNames(watchList, group), "ERR_GROUP_EXISTS");
    focusOn(nameField);
  }
}
