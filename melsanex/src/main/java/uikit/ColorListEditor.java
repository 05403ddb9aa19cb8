/*
 * A vertical colour-list editor: a ListView of swatches sits above a row holding a colour picker
 * and add, replace and remove buttons. The buttons change only the ListView's items. A listener on
 * those items copies them into the colors property, so every edit fires the property with a fresh
 * list. Selecting a colour loads it into the picker so it can be replaced.
 */
package uikit;

import com.melsanex.platform.common.LogMessages;

import controls.ColorEditor;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * An ordered list of colours to edit, each shown as a swatch: the picked colour is added at the
 * end, or replaces the selected one, and the selected one can be removed. Every edit sets the
 * colours property to a new list.
 */
public class ColorListEditor extends VBox {
  /**
   * Holds a copy of the items, never the items list itself, so holders of an earlier value don't
   * see later edits.
   */
  private final ObjectProperty<List<Color>> colors = new SimpleObjectProperty<>(new ArrayList<>());
  private final ListView<Color> list = new ListView<>();
  private final ColorEditor picker = new ColorEditor();

  public ColorListEditor(List<Color> initial) {
    super(5);
    list.setPrefHeight(150);
    list.setCellFactory(v -> new ListCell<Color>() {
      @Override
      protected void updateItem(Color c, boolean empty) {
        super.updateItem(c, empty);
        // Empty or null cells drop their graphic, since cells are reused for other rows.
        setGraphic(empty || c == null ? null : new Rectangle(60, 12, c));
      }
    });
    // A null initial list starts empty; the elements are copied into the items, the given list
    // isn't kept.
    list.getItems().setAll(initial == null ? List.of() : initial);
    list.getItems().addListener((javafx.collections.ListChangeListener<Color>)c -> colors.set(new ArrayList<>(list.getItems())));
    // setAll ran before the listener was attached, so the property is filled here once.
    colors.set(new ArrayList<>(list.getItems()));
    list.getSelectionModel().selectedItemProperty().addListener((p, o, n) -> {
      // Clearing the selection leaves the picker's colour as it was.
      if (n != null) picker.setValue(n);
    });

    Button add = new Button(LogMessages.get("BTN_ADD"));
    add.setOnAction(e -> {
      if (picker.getValue() != null) list.getItems().add(picker.getValue());
    });
    Button replace = new Button(LogMessages.get("BTN_REPLACE"));
    replace.setOnAction(e -> {
      int i = list.getSelectionModel().getSelectedIndex();
      if (i >= 0 && picker.getValue() != null) list.getItems().set(i, picker.getValue());
    });
    Button remove = new Button(LogMessages.get("BTN_REMOVE"));
    remove.setOnAction(e -> {
      int i = list.getSelectionModel().getSelectedIndex();
      if (i >= 0) list.getItems().remove(i);
    });
    replace.disableProperty().bind(list.getSelectionModel().selectedItemProperty().isNull());
    // Both buttons are disabled together while nothing is selected.
    remove.disableProperty().bind(replace.disableProperty());
    getChildren().addAll(list, new HBox(5, picker, add, replace, remove));
  }

  /** The edited colours; set to a new list at every edit. */
  public ObjectProperty<List<Color>> colorsProperty() {
    return colors;
  }

  public List<Color> getColors() {
    // Returns another copy, so callers may change it freely.
    return new ArrayList<>(colors.get());
  }
}
