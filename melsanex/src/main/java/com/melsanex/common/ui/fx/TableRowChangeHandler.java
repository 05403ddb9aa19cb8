/*
 * Installs a row factory whose rows start a move drag, accept it over other rows and carry it out
 * on a drop. The dragged table and item are kept in static fields shared by every handler, so a
 * drop in one table can take a row dragged from another. The dragboard carries only the marker
 * format and the row index, and the drop does not read the index. The drag-done event clears the
 * shared fields.
 */
package com.melsanex.common.ui.fx;

import java.util.function.BiConsumer;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

/**
 * Lets the rows of tables be dragged to another place in the same table or into another table
 * that has a handler. After each move the listener gets the table the row left and the table it
 * went to, which may be the same.
 */
public class TableRowChangeHandler
{
  /**
   * Shared with the tree table handler; each handler also checks its own static drag table, so a
   * drag is only accepted between tables of the same kind.
   */
  static final DataFormat ROW_FORMAT = new DataFormat("application/x-melsanex-row");

  /** The table and item of the drag in progress; drags stay within the application. */
  private static TableView<?> dragTable;
  private static Object dragItem;

  private final BiConsumer<Node, Node> listener;
  private String rowStyleClass;

  public TableRowChangeHandler(BiConsumer<Node, Node> listener)
  {
    this.listener = listener;
  }

  /** The style class given to every row the handler makes. */
  public void setRowStyleClass(String styleClass)
  {
    this.rowStyleClass = styleClass;
  }

  public <T> void install(TableView<T> table)
  {
    table.setRowFactory(view -> {
      TableRow<T> row = new TableRow<>();
      if (rowStyleClass != null) row.getStyleClass().add(rowStyleClass);
      row.setOnDragDetected(e -> {
        // Empty rows and tables with a sort order start no drag.
        if (row.isEmpty() || !table.getSortOrder().isEmpty()) return;
        Dragboard db = row.startDragAndDrop(TransferMode.MOVE);
        db.setDragView(row.snapshot(null, null));
        ClipboardContent content = new ClipboardContent();
        content.put(ROW_FORMAT, row.getIndex());
        db.setContent(content);
        dragTable = table;
        // The drop finds the item with indexOf in the source list, not by the row index put on the
        // dragboard.
        dragItem = row.getItem();
        e.consume();
      });
      row.setOnDragOver(e -> {
        // A row refuses a drag of its own item, so a row cannot be dropped on itself.
        if (dragTable != null && e.getDragboard().hasContent(ROW_FORMAT) && row.getItem() != dragItem) {
          e.acceptTransferModes(TransferMode.MOVE);
          e.consume();
        }
      });
      row.setOnDragDropped(e -> {
        if (dragTable == null || !e.getDragboard().hasContent(ROW_FORMAT)) return;
        TableView<?> from = dragTable;
        // A drop on an empty row below the last item appends the item.
        move(from, table, row.isEmpty() ? -1 : row.getIndex());
        e.setDropCompleted(true);
        e.consume();
        // The listener runs after the move, so it sees both lists in their new order.
        listener.accept(from, table);
      });
      row.setOnDragDone(e -> {
        // Clearing here ends the drag for every handler, since the drag-done event goes to the row
        // where the drag started.
        dragTable = null;
        dragItem = null;
      });
      return row;
    });
  }

  /** Moves the dragged item to the index of the target table, or to its end for -1. */
  @SuppressWarnings("unchecked")
  private static <T> void move(TableView<?> from, TableView<T> to, int index)
  {
    ObservableList<Object> source = (ObservableList<Object>)from.getItems();
    int old = source.indexOf(dragItem);
    // An item that is no longer in the source list moves nothing.
    if (old < 0) return;
    source.remove(old);
    ObservableList<T> target = to.getItems();
    // Within one table, removing the item first shifts later rows up by one. Moving b onto e in
    // [a, b, c, d, e] removes it at 1, lowers the index from 4 to 3 and gives [a, c, d, b, e],
    // just before the row dropped on.
    if (index < 0 || index > target.size()) index = target.size();
    else if (from == to && old < index) index--;
    target.add(index, (T)dragItem);
    // The moved row ends up as the only selected row.
    to.getSelectionModel().clearAndSelect(index);
  }
}
