/*
 * A BorderPane base for extra settings tabs whose hooks do nothing here. save calls applyChanges,
 * which calls reload and then enableFields, so a subclass overrides reload, enableFields and
 * isModified to give them effect. Helpers build check boxes and list views whose changes call
 * enableFields, label list cells through a function, and stack a check box, a tool bar and a list.
 */
package widgets;

import cu.ConfigListener;

import java.util.function.Function;

import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * A tab that a settings form shows beside the tabs built from its descriptor. The tab keeps the
 * key of its title; its fields are written into the settings it edits by reload, which
 * applyChanges (and so save) runs. Subclasses enable their fields, tell whether the user changed
 * anything and write the changes.
 */
public class ExtraSettingsTab extends BorderPane implements ConfigListener {
  private final String titleKey;

  public ExtraSettingsTab(String titleKey) {
    this.titleKey = titleKey;
  }

  /** The key of the tab's title. */
  public String getTitle() {
    return titleKey;
  }

  /** Enables or disables the fields after a change; the base tab has none. */
  @Override
  public void enableFields() {
  }

  /** True when the fields differ from the settings the tab edits. */
  public boolean isModified() {
    // The base reports no changes, since it has no fields.
    return false;
  }

  /** Saves the changes of the tab. */
  public void save() {
    // Goes through applyChanges, so an override there also changes saving.
    applyChanges();
  }

  /** Writes the fields into the settings the tab edits; the base tab has none. */
  public void reload() {
  }

  /** Applies the changes: the fields go into the settings, and the fields are enabled again. */
  protected void applyChanges() {
    // reload runs before enableFields, so fields are enabled against the settings just written.
    reload();
    enableFields();
  }

  /** A check box labelled with the text of the key; changing it enables or disables the fields. */
  protected CheckBox createCheckBox(String key, boolean selected) {
    return createLabeledCheckBox(key, selected);
  }

  /** A list of the width; a change of its selection enables or disables the fields. */
  protected <T> ListView<T> createListView(int width, boolean multiple) {
    ListView<T> list = new ListView<>();
    if (width > 0) list.setPrefWidth(width);
    list.getSelectionModel().setSelectionMode(multiple ? SelectionMode.MULTIPLE : SelectionMode.SINGLE);
    // Any change to the selected items, adding or removing, re-runs enableFields.
    list.getSelectionModel().getSelectedItems().addListener((javafx.collections.ListChangeListener<T>)c -> enableFields());
    return list;
  }

  /** Shows each item of the list as the label the function gives it, or as itself without one. */
  protected <T> void setItemLabels(ListView<T> list, Function<T, String> labels) {
    list.setCellFactory(v -> new ListCell<T>() {
      @Override
      protected void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        if (empty || item == null) {
          // Empty or null cells clear their text, since reused cells could otherwise show an
          // earlier item.
          setText(null);
          return;
        }
        String label = labels.apply(item);
        // A null label falls back to toString, so a function giving null for some items still
        // shows them.
        setText(label == null ? item.toString() : label);
      }
    });
  }

  /** The check box above the tool bar and the list, the list taking the spare height. */
  protected VBox createLayout(CheckBox checkBox, ToolBar toolBar, ListView list) {
    VBox box = new VBox(scale(6), checkBox, toolBar, list);
    box.setPadding(new Insets(scale(8)));
    // Only the list grows; the check box and tool bar keep their preferred heights.
    VBox.setVgrow(list, Priority.ALWAYS);
    return box;
  }
}
