/*
 * Lays out a row's controls left to right, vertically centred, with spacing from UIUtil.a(5). Each
 * create helper sets the control's starting value before it attaches its listener, so building a
 * row never saves; after that every change event goes through changed to save, which by default
 * calls saveValue. Check boxes also call enableFields first. The default saveValue and
 * enableFields do nothing, so subclasses decide what is written and what is disabled.
 */
package app.settings.ui;

import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.LogMessages;
import com.melsanex.platform.common.themes.BarTheme;
import com.melsanex.platform.common.themes.ChartTheme;

import app.controls.DashField;
import controls.ColorEditor;
import controls.ColorPickerButton;
import controls.LineWidthEditor;

import java.awt.Color;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

import org.controlsfx.control.TimePicker;

/**
 * Base of the rows of a settings form: a horizontal row of controls that edits one setting. The
 * create methods build the row's controls, and a change made in one of them while the row is shown
 * calls save (or saveValue), which writes them back to the settings; enableFields follows the
 * row's disabled state and its enabled box.
 */
public class SettingRow extends HBox {
  public SettingRow() {
    setAlignment(Pos.CENTER_LEFT);
    setSpacing(UIUtil.a(5));
  }

  /** Writes the row's value to its settings. */
  public void save() {
    // A row that overrides save without calling super skips saveValue entirely.
    saveValue();
  }

  /** Writes the row's value to its settings; rows override save or this. */
  public void saveValue() {
  }

  /** Enables the controls from the row's disabled state and its enabled box. */
  public void enableFields() {
  }

  /**
   * Saves the row after one of its controls changed while the row is shown; changes made while
   * the row is built, before it is placed in a scene, are not written.
   */
  protected void changed() {
    if (getScene() != null) save();
  }

  /** Adopts the chart's theme; rows that draw in theme colours override this. */
  public void applyTheme(ChartTheme theme) {
  }

  /** Adopts a bar theme; rows that draw in bar colours override this. */
  public void applyTheme(BarTheme theme) {
  }

  /**
   * addControls, addControl and addNodes all append after the existing children, so the calling
   * order is the left-to-right order.
   */
  protected void addControls(Node... nodes) {
    getChildren().addAll(nodes);
  }

  protected void addControl(Node node) {
    getChildren().add(node);
  }

  protected void addNodes(Node... nodes) {
    getChildren().addAll(nodes);
  }

  /**
   * Returns whatever LogMessages gives, with no fallback for a missing key.
   */
  protected String getString(String key) {
    return LogMessages.get(key);
  }

  /** The text of the key, or the fallback when the key has no text. */
  protected String getString(String key, String fallback) {
    String s = LogMessages.get(key);
    // Treats both null and an echo of the key as no text; for example, if LogMessages.get("LBL_X")
    // gives back "LBL_X", the fallback is returned.
    return s == null || s.equals(key) ? fallback : s;
  }

  protected int scale(int size) {
    // The cast drops any fraction, so the result is rounded toward zero.
    return (int) UIUtil.a(size);
  }

  /**
   * Arguments run top, right, bottom, left, as Insets takes them, each passed through scale.
   */
  protected Insets createInsets(int top, int right, int bottom, int left) {
    return new Insets(scale(top), scale(right), scale(bottom), scale(left));
  }

  protected Background createBackground(javafx.scene.paint.Color color) {
    return new Background(new BackgroundFill(color, CornerRadii.EMPTY, Insets.EMPTY));
  }

  /** A check box whose ticking re-applies enableFields and saves the row. */
  protected CheckBox createCheckBox(String key, boolean selected) {
    CheckBox cb = new CheckBox(getString(key));
    cb.setSelected(selected);
    // The listener is added after setSelected, so only later ticks fire it; enableFields runs
    // before changed, so the enabled states are updated before the row saves.
    cb.selectedProperty().addListener((ob, oldVal, newVal) -> {
      enableFields();
      changed();
    });
    return cb;
  }

  protected Label createLabel(String key) {
    return new Label(getString(key));
  }

  protected Region createSpacer(int width) {
    Region r = new Region();
    r.setMinWidth(scale(width));
    r.setPrefWidth(scale(width));
    return r;
  }

  /**
   * Raw types: items and selection are not type-checked. setAll replaces any items, and the value
   * is set before the listener, so the starting choice does not save.
   */
  protected ComboBox createComboBox(List items, Object selected) {
    ComboBox combo = new ComboBox();
    combo.getItems().setAll(items);
    combo.setValue(selected);
    combo.valueProperty().addListener(o -> changed());
    return combo;
  }

  protected ComboBox createComboBox(Object[] items) {
    // An empty array gives no selection; otherwise the first item is chosen, e.g. {A, B} starts on
    // A.
    return createComboBox(Arrays.asList(items), items.length == 0 ? null : items[0]);
  }

  protected ComboBox createComboBoxFromList(List items, Object selected) {
    return createComboBox(items, selected);
  }

  protected ComboBox createComboBoxFromArray(Object[] items, Object selected) {
    return createComboBox(Arrays.asList(items), selected);
  }

  /** An editable spinner of doubles. */
  protected Spinner createSpinner(double value, double min, double max, double step) {
    // Spinner takes min, max, value, step in that order; double arguments give a
    // DoubleSpinnerValueFactory, while createIntSpinner's int arguments give an
    // IntegerSpinnerValueFactory.
    return UIUtil.editable(new Spinner(min, max, value, step), v -> changed());
  }

  protected Spinner createNumberSpinner(double value, double min, double max, double step) {
    return createSpinner(value, min, max, step);
  }

  protected Spinner createIntSpinner(int value, int min, int max, int step) {
    return UIUtil.editable(new Spinner(min, max, value, step), v -> changed());
  }

  protected TextField createTextField(String text, int width, boolean editable) {
    TextField tf = new TextField(text);
    tf.setPrefWidth(scale(width));
    tf.setEditable(editable);
    // Fires on each text change, so typing saves once per edit rather than once when done.
    tf.textProperty().addListener(o -> changed());
    return tf;
  }

  protected Button createButton(String key, EventHandler<ActionEvent> handler) {
    Button b = new Button(getString(key));
    b.setOnAction(handler);
    return b;
  }

  protected Button createIconButton(Icon icon, EventHandler<ActionEvent> handler) {
    Button b = new Button();
    b.setGraphic(icon.get(16));
    b.setOnAction(handler);
    return b;
  }

  protected DatePicker createDatePicker(LocalDate date) {
    DatePicker p = new DatePicker(date);
    p.valueProperty().addListener(o -> changed());
    return p;
  }

  /** A time picker for a time of day given in milliseconds since midnight. */
  protected TimePicker createTimePicker(int millisOfDay) {
    // Millis are cut to whole seconds and wrapped into one day: 90,061,500 ms gives 90,061 s, then
    // 3,661 s, which is 01:01:01. A negative value stays negative after %, and
    // LocalTime.ofSecondOfDay throws DateTimeException for it.
    TimePicker p = new TimePicker(LocalTime.ofSecondOfDay((millisOfDay / 1000) % 86400));
    p.valueProperty().addListener(o -> changed());
    return p;
  }

  protected ColorPickerButton createColorPicker(Color color) {
    ColorPickerButton b = new ColorPickerButton();
    b.setColor(color);
    b.valueProperty().addListener(o -> changed());
    return b;
  }

  protected ColorEditor createColorEditor(Color color) {
    ColorEditor e = new ColorEditor();
    e.setColor(color);
    e.valueProperty().addListener(o -> changed());
    return e;
  }

  protected LineWidthEditor createWidthEditor(float width) {
    LineWidthEditor e = new LineWidthEditor();
    e.setLineWidth(width);
    e.lineWidthProperty().addListener(o -> changed());
    return e;
  }

  protected LineWidthEditor createLineWidthEditor(float width) {
    return createWidthEditor(width);
  }

  protected DashField createDashField(float[] dash) {
    DashField f = new DashField();
    f.setDash(dash);
    // Listens to the text, not a parsed dash, so every edit of the text saves the row.
    f.textProperty().addListener(o -> changed());
    return f;
  }
}
