/*
 * Works like the flat table handler but on tree items. Rows come from the given factory, or are
 * plain rows when it is null, and get drag handlers. The dragged table and tree item are kept in
 * static fields of this class, shared by all its handlers and cleared when the drag is done. A
 * drop moves the item under its new parent, then selects it and tells the listener.
 */
package com.melsanex.common.ui.fx;

import java.util.function.BiConsumer;

import javafx.scene.Node;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.util.Callback;

/**
 * Lets the rows of tree tables be dragged to another place in the same tree or into another tree
 * table that has a handler. A row dropped on a group goes into the group; one dropped on a leaf
 * takes that leaf's place. After each move the listener gets the table the row left and the table
 * it went to, which may be the same. The rows come from the row factory given.
 */
public class TreeTableRowChangeHandler
{
  private static TreeTableView<?> dragTable;
  private static TreeItem<?> dragItem;

  private final BiConsumer<Node, Node> listener;
  private final Callback<TreeTableView, TreeTableRow> rowFactory;

  public TreeTableRowChangeHandler(BiConsumer<Node, Node> listener, Callback<TreeTableView, TreeTableRow> rowFactory)
  {
    this.listener = listener;
    this.rowFactory = rowFactory;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public void install(TreeTableView table)
  {
    table.setRowFactory(view -> {
      // The handler sets its drag handlers on whatever row the factory returns, replacing any drag
      // handlers that row already had.
      TreeTableRow row = rowFactory == null ? new TreeTableRow() : rowFactory.call((TreeTableView)view);
      row.setOnDragDetected(e -> {
        TreeItem item = row.getTreeItem();
        // The root, rows without an item and tables with a sort order start no drag.
        if (item == null || item.getParent() == null || !table.getSortOrder().isEmpty()) return;
        Dragboard db = row.startDragAndDrop(TransferMode.MOVE);
        db.setDragView(row.snapshot(null, null));
        ClipboardContent content = new ClipboardContent();
        content.put(TableRowChangeHandler.ROW_FORMAT, row.getIndex());
        db.setContent(content);
        dragTable = table;
        dragItem = item;
        e.consume();
      });
      row.setOnDragOver(e -> {
        // Refusing rows inside the dragged item keeps a group from being dropped into itself or
        // its own descendants; an empty row has no item and is accepted.
        if (dragTable != null && e.getDragboard().hasContent(TableRowChangeHandler.ROW_FORMAT) && !isWithin(row.getTreeItem(), dragItem)) {
          e.acceptTransferModes(TransferMode.MOVE);
          e.consume();
        }
      });
      row.setOnDragDropped(e -> {
        if (dragTable == null || !e.getDragboard().hasContent(TableRowChangeHandler.ROW_FORMAT)) return;
        TreeTableView<?> from = dragTable;
        // The root is passed so that a drop on an empty row appends the item to this table's root.
        move((TreeItem)dragItem, row.getTreeItem(), table.getRoot());
        // Selection is by the tree item, so the moved item is selected wherever it now sits.
        table.getSelectionModel().select(dragItem);
        e.setDropCompleted(true);
        e.consume();
        listener.accept(from, table);
      });
      row.setOnDragDone(e -> {
        dragTable = null;
        dragItem = null;
      });
      return row;
    });
  }

  /** True when the item is the dragged one or lies within it. */
  private static boolean isWithin(TreeItem<?> item, TreeItem<?> dragged)
  {
    // Walks up from the item through its parents; a null item gives false.
    for (TreeItem<?> i = item; i != null; i = i.getParent()) {
      if (i == dragged) return true;
    }
    return false;
  }

  private static <T> void move(TreeItem<T> item, TreeItem<T> target, TreeItem<T> root)
  {
    // A drop on the dragged item or on one of its descendants moves nothing.
    if (item == null || isWithin(target, item)) return;
    // The parent cannot be null, because drag detection refuses the root.
    item.getParent().getChildren().remove(item);
    if (target == null) {
      if (root != null) root.getChildren().add(item);
    }
    else if (!target.isLeaf() || target.getParent() == null) target.getChildren().add(0, item);
    else {
      TreeItem<T> parent = target.getParent();
      // Inserting at the leaf's index puts the item just before it: with children [a, b, c], a
      // drop of x on leaf b gives [a, x, b, c].
      parent.getChildren().add(parent.getChildren().indexOf(target), item);
    }
  }
}
