/*
 * Keeps two multi-select list views: the hidden list on the left and the selected list on the
 * right, both filled by setColumns from the offered columns. move transfers the selected items
 * from one list to the other, and shift reorders the selected block within the right list. Both
 * end in fireChanged, which calls every registered listener with the selector. A runnable, run on
 * each selection change, disables the buttons that have nothing selected to act on. applyColumns,
 * getColumns and getHiddenColumns all read the lists in their current order.
 */
package components;

import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.databean.CustomColumn;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.WatchList;
import com.melsanex.platform.service.AppServices;

import controls.BaseDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Chooses the columns of a watch list and their order: the columns offered (the standard ones and
 * the custom columns) on the left, the chosen ones on the right. Buttons or a double-click move
 * columns across; the settings listeners are told of every change.
 */
public class ColumnSelector extends HBox {
  private final ListView<TableColumnInfo> hiddenList = new ListView<>();
  private final ListView<TableColumnInfo> selectedList = new ListView<>();
  private final List<Consumer<ColumnSelector>> listeners = new ArrayList<>();
  /**
   * Holds the standard columns followed by the custom ones; setColumns splits these into chosen
   * and rest.
   */
  private final List<TableColumnInfo> offered = new ArrayList<>();

  /** Starts from the default columns of new lists. */
  public ColumnSelector() {
    this(AppConfig.getTableColumns(), AppServices.getDefaultColumns());
  }

  /**
   * Starts with the selected columns chosen; the standard columns given and the custom columns are
   * offered besides them.
   */
  @SuppressWarnings("unchecked")
  public ColumnSelector(List<TableColumnInfo> selected, List standardColumns) {
    // The raw list's elements are cast one by one, so an element that is not a TableColumnInfo
    // throws ClassCastException here. A null list offers only the custom columns.
    for (Object o : standardColumns == null ? List.of() : standardColumns) offered.add((TableColumnInfo)o);
    for (CustomColumn c : CustomColumn.getAll()) offered.add(c.toTableColumn());
    hiddenList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    selectedList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    setColumns(selected);

    Button add = button("BTN_ADD_COLUMN", ">", () -> move(hiddenList, selectedList));
    Button remove = button("BTN_REMOVE_COLUMN", "<", () -> move(selectedList, hiddenList));
    Button up = button("TIP_MOVE_SELECTED_UP", "\u25b2", () -> shift(-1));
    Button down = button("TIP_MOVE_SELECTED_DOWN", "\u25bc", () -> shift(1));
    hiddenList.setOnMouseClicked(e -> {
      if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 2) move(hiddenList, selectedList);
    });
    selectedList.setOnMouseClicked(e -> {
      if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 2) move(selectedList, hiddenList);
    });
    Runnable enable = () -> {
      add.setDisable(hiddenList.getSelectionModel().isEmpty());
      remove.setDisable(selectedList.getSelectionModel().isEmpty());
      up.setDisable(selectedList.getSelectionModel().isEmpty());
      down.setDisable(selectedList.getSelectionModel().isEmpty());
    };
    hiddenList.getSelectionModel().getSelectedItems().addListener((ListChangeListener<TableColumnInfo>)c -> enable.run());
    selectedList.getSelectionModel().getSelectedItems().addListener((ListChangeListener<TableColumnInfo>)c -> enable.run());
    // Run once so the buttons start disabled, as nothing is selected yet.
    enable.run();

    VBox buttons = new VBox(6, add, remove, up, down);
    buttons.setAlignment(Pos.CENTER);
    VBox left = column("LBL_AVAILABLE_COLUMNS", hiddenList);
    VBox right = column("LBL_SELECTED_COLUMNS", selectedList);
    HBox.setHgrow(left, Priority.ALWAYS);
    HBox.setHgrow(right, Priority.ALWAYS);
    setSpacing(8);
    setPadding(new Insets(4, 0, 4, 0));
    getChildren().setAll(left, buttons, right);
  }

  private static VBox column(String key, ListView<TableColumnInfo> list) {
    VBox.setVgrow(list, Priority.ALWAYS);
    list.setPrefSize(220, 300);
    return new VBox(4, new Label(BaseDialog.getString(key)), list);
  }

  private static Button button(String tipKey, String text, Runnable action) {
    Button b = new Button(text);
    b.setTooltip(new javafx.scene.control.Tooltip(BaseDialog.getString(tipKey)));
    b.setMaxWidth(Double.MAX_VALUE);
    b.setOnAction(e -> action.run());
    return b;
  }

  /** Chooses the columns (in their order) and offers the rest. */
  private void setColumns(List<TableColumnInfo> selected) {
    List<TableColumnInfo> chosen = new ArrayList<>();
    // Nulls and later columns with an already chosen property are dropped. Example: Last, Bid,
    // Last gives Last, Bid. A selected column that is not offered is still chosen.
    if (selected != null) for (TableColumnInfo c : selected) if (c != null && find(chosen, c.getProperty()) == null) chosen.add(c);
    List<TableColumnInfo> rest = new ArrayList<>();
    // An offered column whose property is already chosen stays out of the left list, so no column
    // appears on both sides.
    for (TableColumnInfo c : offered) if (find(chosen, c.getProperty()) == null) rest.add(c);
    selectedList.getItems().setAll(chosen);
    hiddenList.getItems().setAll(rest);
  }

  private static TableColumnInfo find(List<TableColumnInfo> list, String property) {
    for (TableColumnInfo c : list) if (c.hasProperty(property)) return c;
    return null;
  }

  private void move(ListView<TableColumnInfo> from, ListView<TableColumnInfo> to) {
    // Copied first, because removing the items from the source list changes its selection.
    List<TableColumnInfo> items = new ArrayList<>(from.getSelectionModel().getSelectedItems());
    if (items.isEmpty()) return;
    from.getItems().removeAll(items);
    to.getItems().addAll(items);
    to.getSelectionModel().clearSelection();
    // The moved columns stay selected in the target list, so the opposite button can send them
    // straight back.
    for (TableColumnInfo c : items) to.getSelectionModel().select(c);
    fireChanged();
  }

  /** Moves the chosen columns that are selected one place up (-1) or down (1). */
  private void shift(int step) {
    List<TableColumnInfo> items = selectedList.getItems();
    List<TableColumnInfo> moving = new ArrayList<>(selectedList.getSelectionModel().getSelectedItems());
    if (moving.isEmpty()) return;
    // first and last become the lowest and highest indexes of the selected columns, which need not
    // be next to each other.
    int first = items.indexOf(moving.get(0)), last = first;
    for (TableColumnInfo c : moving) {
      first = Math.min(first, items.indexOf(c));
      last = Math.max(last, items.indexOf(c));
    }
    // Example: in A, B, C, D, moving D down gives last + 1 = 4, which is the size, so nothing
    // happens.
    if (first + step < 0 || last + step >= items.size()) return;
    items.removeAll(moving);
    // The columns go back as one block at first + step. Example: A, B, C, D with B and D selected
    // and step -1 gives first 1; the removal leaves A, C, and inserting at 0 gives B, D, A, C. The
    // clamp keeps the index within the shortened list: with A and C selected and step 1, the
    // result is B, A, C, D.
    int at = Math.max(0, Math.min(items.size(), first + step));
    items.addAll(at, moving);
    selectedList.getSelectionModel().clearSelection();
    for (TableColumnInfo c : moving) selectedList.getSelectionModel().select(c);
    fireChanged();
  }

  /** Gives the list copies of the chosen columns, in their order, as its visible columns. */
  public void applyColumns(WatchList list) {
    List<TableColumnInfo> cols = new ArrayList<>();
    for (TableColumnInfo c : selectedList.getItems()) {
      // Each column is cloned, so the list does not get the objects this selector holds, and every
      // clone is marked visible.
      TableColumnInfo copy = c.clone();
      copy.setVisible(true);
      cols.add(copy);
    }
    list.updateColumns(cols);
  }

  /** The chosen columns, in their order. */
  public List<TableColumnInfo> getColumns() {
    return new ArrayList<>(selectedList.getItems());
  }

  /** The columns offered but not chosen. */
  public List<TableColumnInfo> getHiddenColumns() {
    return new ArrayList<>(hiddenList.getItems());
  }

  /** The listener is told after each change of the chosen columns. */
  public void addSettingsListener(Consumer<ColumnSelector> listener) {
    // A listener that is already registered is not added again.
    if (!listeners.contains(listener)) listeners.add(listener);
  }

  private void fireChanged() {
    // Iterates a copy, so a listener may add or remove listeners while being told.
    for (Consumer<ColumnSelector> l : new ArrayList<>(listeners)) l.accept(this);
  }

  /** Forgets the listeners, when the dialog that shows the selector closes. */
  public void destroy() {
    // After this, changes are no longer reported; the lists keep their columns.
    listeners.clear();
  }
}
