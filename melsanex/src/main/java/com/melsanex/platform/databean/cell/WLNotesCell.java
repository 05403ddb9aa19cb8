/*
 * Table cell that edits the notes of a Ticker row's instrument in place. beginEdit swaps the
 * renderer for a TextField. Enter, or focus moving to any other node, commits the edit, and Escape
 * discards it. A weak listener on the scene's focus owner detects focus leaving and is detached on
 * commit, discard and destroy. The committed flag makes a second commit after the first do
 * nothing.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.Ticker;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class WLNotesCell extends BaseCell {
  private TextField editor;
  /**
   * True whenever no edit is open; commitEdit returns without saving while it is true.
   */
  private boolean committed = true;
  private ReadOnlyObjectProperty focusOwner;

  /**
   * Any focus change to a node other than the editor commits; the editor null check skips calls
   * after the edit has ended.
   */
  private ChangeListener focusListener = (observable, oldNode, newNode) -> {
    if ((Node) newNode != editor && editor != null)
      commitEdit();
  };

  /**
   * The scene holds only this weak wrapper, and the strong focusListener field keeps the lambda
   * alive as long as the cell.
   */
  private WeakChangeListener weakFocusListener =
    new WeakChangeListener(focusListener);

  @Override
  public void destroy() {
    super.destroy();
    if (focusOwner != null) {
      focusOwner.removeListener(weakFocusListener);
      focusOwner = null;
    }
    editor = null;
  }

  public void beginEdit() {
    Ticker row = (Ticker) getTableRow().getItem();
    if (row == null) return;

    editor = new TextField();
    editor.getStyleClass().add("text-field-compact");
    // Null notes become text via nonNull, and selecting existing text lets typing replace it.
    String text = CommonUtil.nonNull(row.getInstrument().getNotes());
    editor.setText(text);
    if (!CommonUtil.isEmpty(text)) editor.selectAll();
    setGraphic(editor);

    // Focus is requested before the listener is registered, so this first focus move is not
    // reported to it.
    editor.requestFocus();
    editor.setOnKeyPressed((KeyEvent ev) -> {
      if (ev.getCode().equals(KeyCode.ENTER))
        commitEdit();
      else if (ev.getCode().equals(KeyCode.ESCAPE))
        discard();
    });

    Scene scene = getScene();
    if (scene != null) {
      focusOwner = scene.focusOwnerProperty();
      if (focusOwner != null)
        focusOwner.addListener(weakFocusListener);
    }
    // Set last, so commits are accepted only after the editor and listener are in place.
    committed = false;
  }

  public void commitEdit() {
    // The listener is detached before the checks below, so it is removed even when nothing is
    // committed.
    if (focusOwner != null) {
      focusOwner.removeListener(weakFocusListener);
      focusOwner = null;
    }

    Ticker row = (Ticker) getTableRow().getItem();
    // A second commit, such as Enter followed by focus loss, returns here.
    if (committed || row == null) return;

    committed = true;
    String text = CommonUtil.trim(editor.getText());
    // Input of only whitespace clears the notes to null; "  abc " is stored as "abc".
    if (CommonUtil.isEmpty(text)) {
      row.getInstrument().setNotes(null);
    }
    else {
      row.getInstrument().setNotes(text);
    }

    renderer.setText(text);
    setGraphic(renderer);

    editor = null;
  }

  public void discard() {
    // Leaves the instrument's notes unchanged and restores the renderer without updating its text.
    committed = true;
    if (focusOwner != null) {
      focusOwner.removeListener(weakFocusListener);
      focusOwner = null;
    }
    setGraphic(renderer);
    editor = null;
  }

  public WLNotesCell(TableColumnInfo cInfo, RowFormatSource formatSrc) {
    super(cInfo, formatSrc);
  }
}
