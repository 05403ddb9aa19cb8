/*
 * Shows the registered custom columns in a list with New, Edit and Delete buttons: New opens
 * CustomColumnWizard, Edit opens CustomColumnEditorDialog for the selection, and Delete asks
 * before deleting. The buttons never change the list directly. The dialog registers itself as a
 * listener of CustomColumn and applies the created, updated and deleted callbacks on the FX
 * thread. destroy removes that listener, so it must run when the dialog goes away.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.common.Enums;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.CustomColumn;

import controls.BaseDialog;

import listeners.ItemChangeListener;

import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Lists the custom columns, and creates (through the custom column wizard), edits and deletes
 * them. The list follows the column registry, so it also shows changes made elsewhere.
 */
public class CustomColumnsDialog extends BaseDialog implements ItemChangeListener
{
  private final ListView<CustomColumn> columnList;
  private final Button editButton, deleteButton;

  public CustomColumnsDialog()
  {
    super(UIUtil.getActiveWindow());
    setTitle(WatchListStrings.get("TITLE_CUSTOM_COLUMNS"));
    setIcon(Enums.Icon.PENCIL);
    setMessage("MSG_MANAGE_CUSTOM_COLUMNS", 450);

    columnList = createListView(300, 250, false);
    // A double-click edits the column.
    columnList.setOnMouseClicked(event -> {
      // A double-click with nothing selected does nothing.
      if (UIUtil.isDoubleClick(event) && !columnList.getSelectionModel().isEmpty()) edit();
    });
    Button newButton = new Button(WatchListStrings.get("BTN_NEW_COLUMN"));
    // The wizard is shown without waiting, so a new column reaches the list only through created.
    newButton.setOnAction(event -> new CustomColumnWizard().show());
    editButton = new Button(WatchListStrings.get("BTN_EDIT_COLUMN"));
    editButton.setOnAction(event -> edit());
    deleteButton = new Button(WatchListStrings.get("BTN_DELETE_COLUMN"));
    deleteButton.setOnAction(event -> {
      CustomColumn column = columnList.getSelectionModel().getSelectedItem();
      // No row is removed here; the list drops the column only in deleted.
      if (column != null && confirmDelete(column)) column.delete();
    });
    for (Button b : new Button[] {newButton, editButton, deleteButton}) b.setMaxWidth(Double.MAX_VALUE);

    HBox box = new HBox(8, columnList, new VBox(6, newButton, editButton, deleteButton));
    HBox.setHgrow(columnList, Priority.ALWAYS);
    setContent(box);
    setButtons(createButton("BTN_CLOSE", event -> close(false)));

    // The list starts from the registry's current columns; later changes arrive through the
    // listener callbacks.
    columnList.getItems().setAll(CustomColumn.getAll());
    CustomColumn.addListener(this);
    enableFields();
  }

  private void edit()
  {
    CustomColumn column = columnList.getSelectionModel().getSelectedItem();
    if (column != null) new CustomColumnEditorDialog(column).show();
  }

  /** Asks whether the column is to be deleted; true when the user confirms. */
  private boolean confirmDelete(CustomColumn column)
  {
    Alert alert = new Alert(Alert.AlertType.CONFIRMATION, WatchListStrings.get("MSG_DELETE_COLUMN", column.getName()), ButtonType.OK, ButtonType.CANCEL);
    alert.initOwner(this);
    alert.setTitle(WatchListStrings.get("TITLE_DELETE_COLUMN"));
    alert.setHeaderText(null);
    // Any answer but OK, including closing the alert, gives false.
    return alert.showAndWait().filter(b -> b == ButtonType.OK).isPresent();
  }

  @Override
  public void enableFields()
  {
    super.enableFields();
    // Edit and Delete act on the selected column.
    boolean none = columnList.getSelectionModel().isEmpty();
    editButton.setDisable(none);
    deleteButton.setDisable(none);
  }

  @Override
  public void destroy()
  {
    CustomColumn.removeListener(this);
  }

  @Override
  public void created(Object item)
  {
    // The callbacks are moved to the FX thread, since JavaFX controls may only be changed there.
    UIUtil.runOnFxThread(() -> {
      columnList.getItems().add((CustomColumn)item);
      // The new column is selected, so Edit and Delete act on it.
      columnList.getSelectionModel().select((CustomColumn)item);
    });
  }

  @Override
  public void updated(Object item)
  {
    // The column object in the list stays the same, so only its cells are redrawn.
    UIUtil.runOnFxThread(() -> columnList.refresh());
  }

  @Override
  public void deleted(Object item)
  {
    UIUtil.runOnFxThread(() -> columnList.getItems().remove(item));
  }
}
