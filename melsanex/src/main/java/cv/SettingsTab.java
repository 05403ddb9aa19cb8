/*
 * Base for a settings page whose subclasses call its factory methods inside createContent to fill
 * a grid of labelled rows, nodes below it and optional bottom check boxes. Each bound factory
 * shows the key's current value, records a Field pairing the key with a reader, and registers the
 * control so its value changes call markChanged. markChanged flags the page, enables the host's
 * apply button and reruns the refresh actions. applyChanges later writes every Field back in
 * creation order, then runs the apply actions. A loading flag silences markChanged while build and
 * loadFields set values from code.
 */
package cv;

import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.databean.BorderInfo;
import com.melsanex.platform.databean.Settings;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.FontInfo;

import app.controls.DashField;
import app.settings.ui.BorderEditor;
import controls.BaseDialog;
import controls.ColorEditor;
import controls.ColorOption;
import controls.FontChooser;
import controls.LineWidthEditor;
import cu.FontChangeListener;
import cu.LabelFormatter;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * A page of a TabHost. Subclasses lay out their controls in createContent. Controls made from a
 * settings bean and a key show the key's value and write it back when the host applies the
 * changes; any change of a control marks the page changed and runs the refresh actions, which
 * enable or disable the controls that depend on others. Apply actions run after the bound
 * controls are written.
 */
public abstract class SettingsTab extends BorderPane {
  /**
   * Null-checked before each use in this class.
   */
  protected final TabHost tabHost;
  /** The next row of the grid being filled; subclasses reset it for each grid. */
  protected int rowIndex;

  private final String titleKey;
  private final String messageKey;
  private final GridPane rows = new GridPane();
  /**
   * Holds the grid first, so nodes added by addNode and addCheckBoxGroup appear below it.
   */
  private final VBox body = new VBox(8);
  /**
   * Kept in creation order: applyChanges writes in this order and getBoundSettings takes the first
   * entry.
   */
  private final List<Field> fields = new ArrayList<>();
  /**
   * Run by enableFields after each change, once after build, and on selection changes of lists
   * from createListView.
   */
  private final List<Runnable> refreshActions = new ArrayList<>();
  private final List<Runnable> applyActions = new ArrayList<>();
  /**
   * Optional test for changes no Field covers; null means only the changed flag counts.
   */
  private PageValidator changeCheck;
  private boolean changed;
  /**
   * True while values are set from code, so listeners firing then do not mark the page changed.
   */
  private boolean loading;

  /** A control bound to a key: how to show a value in it, and how to read it back. */
  private record Field(Settings settings, String key, Consumer<Object> show, Supplier<Object> read) {}

  protected SettingsTab(TabHost tabHost, String titleKey) {
    this(tabHost, titleKey, null);
  }

  protected SettingsTab(TabHost tabHost, String titleKey, String messageKey) {
    this.tabHost = tabHost;
    this.titleKey = titleKey;
    this.messageKey = messageKey;
    rows.setHgap(8);
    rows.setVgap(6);
    body.getChildren().add(rows);
    body.setPadding(new Insets(10));
    setCenter(body);
  }

  public String getTitleKey() {
    return titleKey;
  }

  public String getMessageKey() {
    return messageKey;
  }

  /** Lays out the page's controls. */
  protected abstract void createContent();

  final void build() {
    // Loading stays true through createContent so values set while building neither flag the page
    // nor enable apply.
    loading = true;
    createContent();
    loading = false;
    // Runs the refresh actions once, since markChanged was silenced, so dependent controls start
    // in the state the initial values call for.
    enableFields();
  }

  /** Writes the bound controls to their settings, then runs the apply actions. */
  protected void applyChanges() {
    // Each reader is called now, at apply time, so the value the control holds at this moment is
    // what gets written.
    for (Field f : fields) f.settings().set(f.key(), f.read().get());
    // Apply actions run after every bound key is written, so they can read the new values from the
    // settings.
    for (Runnable r : applyActions) r.run();
    // Only this flag is reset; a change check set with setChangeCheck keeps its own state.
    changed = false;
  }

  /** Releases what the page holds; subclasses remove their listeners here. */
  public void destroy() {
    // With these cleared, applyChanges writes nothing and markChanged refreshes nothing.
    fields.clear();
    refreshActions.clear();
    applyActions.clear();
  }

  /** Shows the values the settings hold for the keys of the bound controls. */
  void loadFields(Settings settings) {
    loading = true;
    // Keys the given settings lack keep their current value; because each Field still writes to
    // its own settings, the next apply copies these values across.
    for (Field f : fields) if (settings.has(f.key())) f.show().accept(settings.get(f.key()));
    loading = false;
    // Called once loading is cleared, so the page counts as changed and apply is enabled for the
    // values just shown.
    markChanged();
  }

  /** The settings the first bound control edits. */
  Settings getBoundSettings() {
    // Null when the page binds no control.
    return fields.isEmpty() ? null : fields.get(0).settings();
  }

  boolean isChanged() {
    // The change check is asked on every call, not cached.
    return changed || (changeCheck != null && changeCheck.isChanged());
  }

  /** Marks the page changed, so the host applies it, and refreshes the dependent controls. */
  public void markChanged() {
    // Ignored during build and loadFields.
    if (loading) return;
    changed = true;
    if (tabHost != null) tabHost.setApplyEnabled(true);
    enableFields();
  }

  /** Runs the refresh actions. */
  public void enableFields() {
    // Iterates a copy, so an action may add refresh actions without a
    // ConcurrentModificationException; the new ones run from the next call on.
    for (Runnable r : new ArrayList<>(refreshActions)) r.run();
  }

  public void setChangeCheck(PageValidator check) {
    this.changeCheck = check;
  }

  public void addRefreshAction(Runnable action) {
    refreshActions.add(action);
  }

  public void addApplyAction(Runnable action) {
    applyActions.add(action);
  }

  /** Registers a control made by the subclass, so that its changes mark the page changed. */
  protected void addControl(Node control) {
    // Node types valueOf does not know give null and are not tracked, so their changes must be
    // reported through markChanged.
    ObservableValue<?> v = valueOf(control);
    if (v != null) v.addListener((o, a, b) -> markChanged());
  }

  private static ObservableValue<?> valueOf(Node control) {
    if (control instanceof CheckBox cb) return cb.selectedProperty();
    if (control instanceof ComboBox<?> c) return c.valueProperty();
    if (control instanceof Spinner<?> s) return s.valueProperty();
    if (control instanceof ColorEditor c) return c.valueProperty();
    if (control instanceof ColorOption c) return c.valueProperty();
    if (control instanceof FontChooser c) return c.fontInfoProperty();
    // Text controls mark the page changed on every keystroke, as each edit changes the text
    // property.
    if (control instanceof javafx.scene.control.TextInputControl t) return t.textProperty();
    return null;
  }

  private <N extends Node> N bind(Settings settings, String key, N control, Consumer<Object> show, Supplier<Object> read) {
    // The value is shown before the change listener is attached, so the initial display never
    // marks the page changed, even outside build.
    show.accept(settings.get(key));
    // The reader is kept for applyChanges and not called here.
    fields.add(new Field(settings, key, show, read));
    addControl(control);
    return control;
  }

  public String getString(String key, Object... args) {
    return BaseDialog.getString(key, args);
  }

  public void showMessage(String titleKey, String messageKey) {
    if (tabHost != null) tabHost.showMessage(titleKey, messageKey);
  }

  // Layout

  /** Adds a labelled row to the page's grid. */
  protected void addRow(String labelKey, Node node) {
    addNodeRow(createLabel(labelKey), node);
  }

  protected void addNodeRow(Node label, Node node) {
    // Post-increment, so each call fills the next row and leaves rowIndex on the first free one.
    rows.addRow(rowIndex++, label, node);
  }

  /** Adds a node below the page's grid; the last node added takes the extra height. */
  protected void addNode(Node node) {
    body.getChildren().add(node);
    // Clearing every child's grow first leaves only the newest node growing; the grid and earlier
    // nodes fall back to their preferred height.
    for (Node n : body.getChildren()) VBox.setVgrow(n, null);
    VBox.setVgrow(node, javafx.scene.layout.Priority.ALWAYS);
  }

  /** The check boxes in two columns under the page's grid. */
  protected void addCheckBoxGroup(List<CheckBox> boxes) {
    GridPane g = createGridPane();
    // Half the boxes rounded up go in each column: 5 boxes give 3, so boxes 0 to 2 fill column 0
    // and 3 to 4 column 1; an empty list gives 0, which addColumns raises to 1.
    addColumns(g, 0, boxes, (boxes.size() + 1) / 2);
    body.getChildren().add(g);
  }

  /** The check boxes one under the other at the bottom of the page. */
  protected void addBottomCheckBoxGroup(List<CheckBox> boxes) {
    VBox box = new VBox(6);
    box.getChildren().addAll(boxes);
    // Replaces any bottom node set earlier, so only the last group is shown.
    setBottom(box);
    BorderPane.setMargin(box, new Insets(10));
  }

  /** Puts the nodes into the grid from the column given, a new column after each perColumn rows. */
  protected void addColumns(GridPane grid, int column, List<? extends Node> nodes, int perColumn) {
    // Raised to at least 1; with 1, each node gets its own column along row 0.
    int n = Math.max(1, perColumn);
    // The column advances every n nodes and the row wraps: with column 0 and n 3, node 4 lands at
    // column 1, row 1.
    for (int i = 0; i < nodes.size(); i++) grid.add(nodes.get(i), column + i / n, i % n);
  }

  protected GridPane createGridPane() {
    GridPane g = new GridPane();
    g.setHgap(8);
    g.setVgap(6);
    return g;
  }

  protected HBox createRow(Node... nodes) {
    return createSpacedRow(6, nodes);
  }

  protected HBox createSpacedRow(int spacing, Node... nodes) {
    HBox box = new HBox(spacing, nodes);
    box.setAlignment(Pos.CENTER_LEFT);
    return box;
  }

  /** The nodes one above the other. */
  protected VBox createStack(Node... nodes) {
    VBox box = new VBox(8, nodes);
    box.setPadding(new Insets(8));
    return box;
  }

  protected Region createSpacer(int size) {
    Region r = new Region();
    r.setMinWidth(size);
    r.setPrefWidth(size);
    return r;
  }

  protected Insets insets(int top, int right, int bottom, int left) {
    return new Insets(top, right, bottom, left);
  }

  protected Label createLabel(String key) {
    Label l = new Label(getString(key));
    // Keeps the label from shrinking below its text width and being cut off in a narrow row.
    l.setMinWidth(Region.USE_PREF_SIZE);
    return l;
  }

  /** Plain text, such as the text between two controls of a row. */
  protected Label createTextLabel(String key) {
    return new Label(getString(key));
  }

  /** The unit shown after a value. */
  protected Label createUnitLabel(String key) {
    Label l = createTextLabel(key);
    l.getStyleClass().add("unit-label");
    return l;
  }

  /** A section heading. */
  protected Label createSectionLabel(String key) {
    Label l = createTextLabel(key);
    l.setStyle("-fx-font-weight: bold;");
    return l;
  }

  // Controls not bound to a key

  protected Button createButton(Icon icon, String tipKey, EventHandler<ActionEvent> handler) {
    Button b = new Button();
    // The button gets no text or graphic; its look comes only from this style class, built from
    // the lower-cased constant name.
    b.getStyleClass().add("icon-" + icon.name().toLowerCase());
    b.setTooltip(new Tooltip(getString(tipKey)));
    b.setOnAction(handler);
    return b;
  }

  protected CheckBox createCheckBox(String key, boolean selected) {
    CheckBox cb = new CheckBox(getString(key));
    // Set before registration, so the initial state does not mark the page changed.
    cb.setSelected(selected);
    addControl(cb);
    return cb;
  }

  /** A check box that hands each change to the listener. */
  protected CheckBox createCheckBox(String key, boolean selected, Consumer<Boolean> listener) {
    CheckBox cb = createCheckBox(key, selected);
    // Added after addControl's listener, so each toggle both marks the page changed and reaches
    // the listener.
    cb.selectedProperty().addListener((o, a, b) -> listener.accept(b));
    return cb;
  }

  protected Spinner<Integer> createSpinner(int value, int min, int max, int step) {
    // The factory takes min, max, initial value and step, in that order.
    Spinner<Integer> s = new Spinner<>(new SpinnerValueFactory.IntegerSpinnerValueFactory(min, max, value, step));
    s.setEditable(true);
    addControl(s);
    return s;
  }

  protected Spinner<Double> createSpinner(double value, double min, double max, double step) {
    Spinner<Double> s = new Spinner<>(new SpinnerValueFactory.DoubleSpinnerValueFactory(min, max, value, step));
    s.setEditable(true);
    addControl(s);
    return s;
  }

  @SuppressWarnings("unchecked")
  protected <T> ComboBox<T> createComboBox(T[] items, Object selected) {
    ComboBox<T> box = new ComboBox<>(FXCollections.observableArrayList(items));
    // The cast is unchecked; the value is shown even when it is not one of the items.
    box.setValue((T)selected);
    addControl(box);
    return box;
  }

  protected <T> ComboBox<T> createComboBox(T[] items, T selected, FontChangeListener<T> listener) {
    ComboBox<T> box = createComboBox(items, selected);
    // Runs alongside the page's change listener and gets the new value, which may be null.
    box.valueProperty().addListener((o, a, b) -> listener.changed(b));
    return box;
  }

  /** A choice of the items that hands each change to the listener. */
  protected <T> ComboBox<T> createListComboBox(List<T> items, T selected, FontChangeListener<T> listener) {
    // Like createComboBox with a listener, but built from a List and without the unchecked cast.
    ComboBox<T> box = new ComboBox<>(FXCollections.observableArrayList(items));
    box.setValue(selected);
    addControl(box);
    box.valueProperty().addListener((o, a, b) -> listener.changed(b));
    return box;
  }

  /** Shows the box's items, and its value, by the text the formatter gives. */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  protected void setLabelFormatter(ComboBox box, LabelFormatter formatter) {
    // One factory serves both the popup cells and the button cell; the button cell comes from
    // calling it with null, which the lambda ignores.
    javafx.util.Callback<ListView, ListCell> cells = v -> new ListCell() {
      @Override
      protected void updateItem(Object item, boolean empty) {
        super.updateItem(item, empty);
        // Empty cells get no text, so the formatter is never called for them.
        setText(empty ? null : formatter.format(item));
      }
    };
    box.setCellFactory(cells);
    box.setButtonCell(cells.call(null));
  }

  protected ColorEditor createColorEditor(Color color, FontChangeListener<Color> listener) {
    ColorEditor e = new ColorEditor();
    e.setColor(color);
    addControl(e);
    // The listener is given getColor rather than the property's new value b.
    e.valueProperty().addListener((o, a, b) -> listener.changed(e.getColor()));
    return e;
  }

  protected FontChooser createFontPicker(Font font, FontChangeListener<Font> listener) {
    return createFontPicker(font, null, listener);
  }

  /** A font chooser showing the font, or the fallback while it is null. */
  protected FontChooser createFontPicker(Font font, Font fallback, FontChangeListener<Font> listener) {
    FontChooser c = new FontChooser();
    // With both font and fallback null, the chooser is given null.
    c.setSelectedFont(font != null ? font : fallback);
    addControl(c);
    // Fires on FontInfo changes but passes the selected plain Font.
    c.fontInfoProperty().addListener((o, a, b) -> listener.changed(c.getSelectedFont()));
    return c;
  }

  /** A list of items shown by the given text, or by toString when it is null. */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  protected ListView createListView(int width, int height, boolean multiple, Function<Object, String> text) {
    ListView list = new ListView();
    // Zero or a negative size keeps the list's default preferred size.
    if (width > 0) list.setPrefWidth(width);
    if (height > 0) list.setPrefHeight(height);
    list.getSelectionModel().setSelectionMode(multiple ? SelectionMode.MULTIPLE : SelectionMode.SINGLE);
    list.setCellFactory(v -> new ListCell() {
      @Override
      protected void updateItem(Object item, boolean empty) {
        super.updateItem(item, empty);
        // Null items show blank; text, when given, replaces toString for all other items.
        setText(empty || item == null ? null : text != null ? text.apply(item) : item.toString());
      }
    });
    // Selection changes rerun the refresh actions, for example to enable buttons that need a
    // selection, without marking the page changed.
    list.getSelectionModel().getSelectedItems().addListener((javafx.collections.ListChangeListener)c -> enableFields());
    return list;
  }

  /** Runs the action when Delete or Backspace is pressed in the list. */
  protected void setDeleteAction(ListView<?> list, Runnable action) {
    list.addEventHandler(KeyEvent.KEY_PRESSED, e -> {
      if (UIUtil.isDeleteKey(e)) action.run();
    });
  }

  protected void setDoubleClickHandler(ListView<?> list, EventHandler<MouseEvent> handler) {
    list.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
      if (UIUtil.isDoubleClick(e)) handler.handle(e);
    });
  }

  // Controls bound to a key

  protected CheckBox createCheckBox(Settings settings, String key, String labelKey) {
    CheckBox cb = new CheckBox(getString(labelKey));
    // Null or non-Boolean values show unchecked; reading always returns a Boolean.
    return bind(settings, key, cb, v -> cb.setSelected(Boolean.TRUE.equals(v)), cb::isSelected);
  }

  /**
   * A spinner of whole numbers. The value is written back as the kind of number the key held, so
   * that float and double keys stay so.
   */
  protected Spinner<Integer> createSpinner(Settings settings, String key, int min, int max, int step) {
    // Starts at min; bind replaces this at once with the key's value.
    Spinner<Integer> s = new Spinner<>(new SpinnerValueFactory.IntegerSpinnerValueFactory(min, max, min, step));
    s.setEditable(true);
    // The kind of number is taken once, from the value at creation; later loads do not change it.
    Object initial = settings.get(key);
    // Non-numbers show min; fractions are truncated, so 2.7 shows as 2.
    return bind(settings, key, s, v -> s.getValueFactory().setValue(v instanceof Number n ? n.intValue() : min), () -> {
      int v = s.getValue();
      // Example: a key holding the Double 2.5 shows 2 and, if left unchanged, is written back as
      // 2.0; kinds not listed here are written as Integer.
      if (initial instanceof Double) return (double)v;
      if (initial instanceof Float) return (float)v;
      if (initial instanceof Long) return (long)v;
      return v;
    });
  }

  @SuppressWarnings("unchecked")
  protected <T> ComboBox<T> createComboBox(Settings settings, String key, T[] values) {
    return createComboBox(settings, key, Arrays.asList(values));
  }

  @SuppressWarnings("unchecked")
  protected <T> ComboBox<T> createComboBox(Settings settings, String key, List<T> values) {
    ComboBox<T> box = new ComboBox<>(FXCollections.observableArrayList(values));
    // Unchecked cast; a loaded value is shown even when it is not among the items.
    return bind(settings, key, box, v -> box.setValue((T)v), box::getValue);
  }

  /** A choice of the constants of the key's enum. */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  protected ComboBox createComboBox(Settings settings, String key) {
    Object v = settings.get(key);
    // getDeclaringClass gives the enum type even for constants with their own bodies; a null or
    // non-enum value gives an empty choice.
    Object[] values = v instanceof Enum e ? e.getDeclaringClass().getEnumConstants() : new Object[0];
    return createComboBox(settings, key, values);
  }

  /** A choice of left, centre and right. */
  protected ComboBox<Align> createAlignComboBox(Settings settings, String key) {
    return createComboBox(settings, key, Align.leftMidRight());
  }

  protected ColorEditor createColorEditor(Settings settings, String key) {
    return createColorEditor(settings, key, null);
  }

  /** A colour editor for the key, showing the fallback while the key holds no colour. */
  protected ColorEditor createColorEditor(Settings settings, String key, Color fallback) {
    ColorEditor e = new ColorEditor();
    // Anything but a Color, null included, shows the fallback; applying then writes whatever the
    // editor holds, which may be that fallback.
    return bind(settings, key, e, v -> e.setColor(v instanceof Color c ? c : fallback), e::getColor);
  }

  /** A colour that can be switched on and off, for a key holding a ColorInfo. */
  protected ColorOption createColorOption(Settings settings, String key) {
    // The cast throws ClassCastException if the key holds another type; bind then shows the same
    // value again.
    ColorOption o = new ColorOption((ColorInfo)settings.get(key));
    return bind(settings, key, o, v -> o.setValue((ColorInfo)v), o::getValue);
  }

  /** A font chooser for a key holding a FontInfo, showing the fallback while it holds none. */
  protected FontChooser createFontChooser(Settings settings, String key, FontInfo fallback) {
    FontChooser c = new FontChooser();
    // Anything but a FontInfo, null included, shows the fallback.
    return bind(settings, key, c, v -> c.setFontInfo(v instanceof FontInfo f ? f : fallback), c::getFontInfo);
  }

  /** A font chooser for a key holding a FontInfo or a plain font; it writes back the same kind. */
  protected FontChooser createFontChooser(Settings settings, String key) {
    FontChooser c = new FontChooser();
    // Decided once at creation from the key's value; a null value counts as the FontInfo kind.
    boolean plain = settings.get(key) instanceof Font;
    return bind(settings, key, c, v -> {
      // Anything not a FontInfo is cast to Font, and a null value is passed to setSelectedFont.
      if (v instanceof FontInfo f) c.setFontInfo(f);
      else c.setSelectedFont((Font)v);
    }, () -> plain ? c.getSelectedFont() : c.getFontInfo());
  }

  /** A border editor for a key holding a BorderInfo. */
  protected BorderEditor createBorderEditor(Settings settings, String key) {
    BorderEditor e = new BorderEditor((BorderInfo)settings.get(key));
    bind(settings, key, e, v -> e.setValue((BorderInfo)v), e::getValue);
    return e;
  }

  /** A line width editor for a key holding a float. */
  protected LineWidthEditor createLineWidthEditor(Settings settings, String key) {
    LineWidthEditor e = new LineWidthEditor();
    // Non-numbers, null included, show a width of 1.
    return bind(settings, key, e, v -> e.setLineWidth(v instanceof Number n ? n.floatValue() : 1f), e::getLineWidth);
  }

  /** A dash pattern field for a key holding a float array. */
  protected DashField createDashField(Settings settings, String key) {
    DashField f = new DashField();
    // The cast fails for anything but a float array; a null value passes through to setDash.
    return bind(settings, key, f, v -> f.setDash((float[])v), f::getDash);
  }
}
