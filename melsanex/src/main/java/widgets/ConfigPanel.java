/*
 * A BorderPane base for settings panels that forwards each field change to an optional
 * ConfigListener. Field listeners call fieldChanged, which runs enableFields and then
 * notifyChanged. Validators are listeners on a text field's text. They set or clear an inline red
 * border, and add a tooltip message when the text matches a taken name.
 */
package widgets;

import com.melsanex.common.ui.UIUtil;

import cu.ConfigListener;

import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.BorderPane;

/**
 * A panel of fields that edits a bean for another component, its listener: each change the user
 * makes is passed on to the listener, which enables its own fields (an OK button, for one). Text
 * fields can be marked invalid: a required field while it is empty, a unique one while its text is
 * one of the names taken.
 */
public class ConfigPanel extends BorderPane implements ConfigListener {
  /**
   * Set as the whole inline style, so markInvalid and markValid overwrite any other inline style
   * on the field.
   */
  private static final String INVALID_STYLE = "-fx-border-color: #d04040;";

  private final ConfigListener listener;

  public ConfigPanel(ConfigListener listener) {
    this.listener = listener;
  }

  /** Tells the listener that the panel's bean changed. */
  public void notifyChanged() {
    // With no listener the change goes nowhere.
    if (listener != null) listener.fieldChanged(this);
  }

  /** Enables the panel's fields and tells the listener of the change. */
  @Override
  public void fieldChanged(Node field) {
    enableFields();
    notifyChanged();
  }

  /** A text field of the width showing the text; a required one is invalid while it is empty. */
  public TextField createTextField(String text, int width, boolean required) {
    TextField f = new TextField(text);
    if (width > 0) f.setPrefWidth(width);
    // Added before the change listener below, so the field is styled before fieldChanged runs.
    if (required) addRequiredUniqueValidator(f, null, null);
    f.textProperty().addListener((o, old, val) -> fieldChanged(f));
    return f;
  }

  /** A choice of the values showing the one selected; changing it enables the fields. */
  public <T> ComboBox<T> createComboBox(T[] values, T selected) {
    // Arrays.asList wraps the array without copying, so the list is fixed-size and backed by it.
    return createComboBox(Arrays.asList(values), selected);
  }

  public void markInvalid(TextField field) {
    field.setStyle(INVALID_STYLE);
  }

  public void markValid(TextField field) {
    field.setStyle("");
    // Also clears the tooltip a taken name left behind.
    field.setTooltip(null);
  }

  /** Marks the field invalid while its text is one of the names (ignoring case), with the message. */
  public void addUniqueValidator(TextField field, List<String> names, String message) {
    addValidator(field, names, message, false);
  }

  /** Marks the field invalid while it is empty or its text is one of the names (ignoring case). */
  public void addRequiredUniqueValidator(TextField field, List<String> names, String message) {
    addValidator(field, names, message, true);
  }

  private void addValidator(TextField field, List<String> names, String message, boolean required) {
    field.textProperty().addListener((o, old, text) -> {
      String name = text == null ? "" : text.trim();
      // Text is trimmed and compared ignoring case: with names [Main, Alt], the text " main "
      // counts as taken.
      boolean taken = names != null && names.stream().anyMatch(n -> n != null && n.equalsIgnoreCase(name));
      if (taken || (required && name.isEmpty())) {
        markInvalid(field);
        // The tooltip is set only for a taken name with a message; an empty required field gets
        // the border alone.
        if (taken && message != null) field.setTooltip(new Tooltip(message));
      }
      else markValid(field);
    });
    // The listener fires only on later changes, so a required field that starts empty is marked
    // here.
    if (required && (field.getText() == null || field.getText().trim().isEmpty())) markInvalid(field);
  }

  /** Moves the focus to the node once the panel is shown. */
  public void focusLater(Node node) {
    // Deferred through UIUtil.runLater rather than requested at once.
    UIUtil.runLater(node::requestFocus);
  }
}
