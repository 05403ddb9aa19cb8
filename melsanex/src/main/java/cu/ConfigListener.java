/*
 * Default behaviour for UI components, worked out from the implementing node and its window.
 * getNotifier finds the window: the component itself, else the window of its scene, else the main
 * window. Texts, errors and actions all go through that window. The factory methods build labels,
 * buttons, menus and fields, and most wire a change listener to enableFields so a change refreshes
 * the component's fields. Helpers store removal tasks in the node's properties under CLEANUP_KEY,
 * and destroy or cleanupNode runs them and takes them out.
 */
package cu;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.databean.Settings;

import app.controls.DashField;
import controls.BaseDialog;
import controls.ColorEditor;
import controls.LineWidthEditor;

import windows.AppWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

/**
 * A part of the user interface that shows the window's notices and menus, and runs order actions
 * for the user. The defaults work from the implementing node and its window: errors go to the
 * window, context menus are shown on the node, busy shows a wait cursor. It also builds the texts,
 * sizes and small controls that components lay out.
 */
public interface ConfigListener {
  /** The key under which a node keeps the tasks that destroy() runs (see listenColumns). */
  String CLEANUP_KEY = "cu.ConfigListener.cleanup";

  /** Releases what the component holds when it is removed: the listeners its helpers added. */
  @SuppressWarnings("unchecked")
  default void destroy() {
    // Only a node has properties to hold cleanup tasks, so for any other component there is
    // nothing to do.
    if (!(this instanceof Node)) return;
    // remove takes the list out, so a second destroy finds nothing and runs no task twice.
    List<Runnable> tasks = (List<Runnable>)((Node)this).getProperties().remove(CLEANUP_KEY);
    if (tasks != null) tasks.forEach(Runnable::run);
  }

  /**
   * Releases what one node of the component holds, without destroying the node: the tasks that
   * helpers left under CLEANUP_KEY run, and a table lets go of its rows (their cells with them).
   * A component's destroy() calls it for itself and its tables.
   */
  @SuppressWarnings("unchecked")
  default void cleanupNode(Node node) {
    if (node == null) return;
    // Taken out as in destroy, so each task runs once.
    List<Runnable> tasks = (List<Runnable>)node.getProperties().remove(CLEANUP_KEY);
    if (tasks != null) tasks.forEach(Runnable::run);
    // Clearing a table's items drops its rows; other nodes keep their children.
    List<?> rows = node instanceof javafx.scene.control.TableView ? ((javafx.scene.control.TableView<?>)node).getItems() : null;
    if (rows != null) rows.clear();
  }

  /**
   * Runs the task each time the columns (or other items) of the list change. The listener is
   * removed by destroy() when the component is a node; else it lasts as long as the list.
   */
  @SuppressWarnings("unchecked")
  default void listenColumns(ObservableList list, Runnable task) {
    // One listener instance is kept so that the cleanup task can remove exactly this listener.
    ListChangeListener l = c -> task.run();
    list.addListener(l);
    // The removal task joins the list under CLEANUP_KEY, created on first use, so several calls
    // collect tasks that destroy runs together.
    if (this instanceof Node) {
      ((List<Runnable>)((Node)this).getProperties().computeIfAbsent(CLEANUP_KEY, k -> new ArrayList<Runnable>()))
        .add(() -> list.removeListener(l));
    }
  }

  /** Enables or disables the component's fields after its state changed. */
  default void enableFields() {
  }

  /** The node context menus are shown on. */
  default Node getMenuOwner() {
    // A component that is not a node has no owner, and callers get null.
    return this instanceof Node ? (Node)this : null;
  }

  /**
   * The window that shows this component's errors: the window itself, the window the node sits
   * in, or else the main window.
   */
  default AppWindow getNotifier() {
    // Checked in order: a window first, then the window of the node's scene; a node not yet in a
    // scene falls through to the main window.
    if (this instanceof AppWindow) return (AppWindow)this;
    if (this instanceof Node && ((Node)this).getScene() != null) {
      Window w = ((Node)this).getScene().getWindow();
      if (w instanceof AppWindow) return (AppWindow)w;
    }
    Window main = UIUtil.getMainWindow();
    // Null when the main window is not an AppWindow, which the callers below check for.
    return main instanceof AppWindow ? (AppWindow)main : null;
  }

  /** Shows an error in the notifier's window: the title of the key and the message. */
  default void showError(String titleKey, String msg) {
    AppWindow w = getNotifier();
    // Without a window the error is dropped.
    if (w != null) w.showError(titleKey, msg);
  }

  /** The actions of the notifier's window, which menus add items from. */
  default AppWindow.Actions getMenuBuilder() {
    AppWindow w = getNotifier();
    // Null without a window, so menus built from it must check.
    return w == null ? null : w.getMenuBuilder();
  }

  /** Runs the task on the JavaFX thread, later. */
  default void runLater(Runnable r) {
    UIUtil.runLater(r);
  }

  /** The window the component is shown in, or null while it is not shown. */
  default Window getOwnerWindow() {
    if (this instanceof Window) return (Window)this;
    Scene scene = this instanceof Node ? ((Node)this).getScene() : null;
    // Null for a node that is not yet in a scene or whose scene has no window.
    return scene == null ? null : scene.getWindow();
  }

  /**
   * The text of a key, filled with the arguments ({0}, {1}, ...): the window's texts first, then
   * the dialogs' and the log messages; a key without a text stands for itself.
   */
  default String getString(String key, Object... args) {
    // A null key gives an empty text.
    if (key == null) return "";
    AppWindow w = getNotifier();
    String text = w == null ? key : w.getString(key, args);
    // The window returns the key itself when it has no text for it, and only then BaseDialog is
    // asked; without a notifier the key always goes to BaseDialog.
    return key.equals(text) ? BaseDialog.getString(key, args) : text;
  }

  default String translate(String key, Object... args) {
    return getString(key, args);
  }

  /** A size scaled to the default font, as the layout's gaps and margins are. */
  default int scale(int size) {
    // The result of UIUtil.a is cast to int, dropping any fraction.
    return (int)UIUtil.a(size);
  }

  default Insets insets(int top, int right, int bottom, int left) {
    return UIUtil.createInsets(top, right, bottom, left);
  }

  /** The gap between the controls of a row or a column. */
  default int getDefaultSpacing() {
    // 6 before scaling.
    return scale(6);
  }

  /** Tells the component that the user changed the field; it enables or disables its fields. */
  default void fieldChanged(Node field) {
    // Any field change leads to enableFields; a component overrides that method to react.
    enableFields();
  }

  // Layout

  /** The nodes side by side with the gap between them, centred vertically. */
  default HBox hbox(int spacing, Node... nodes) {
    HBox box = new HBox(spacing, nodes);
    // Children start at the left and are centred vertically.
    box.setAlignment(Pos.CENTER_LEFT);
    return box;
  }

  /** The nodes one above the other with the gap between them. */
  default VBox vbox(int spacing, Node... nodes) {
    return new VBox(spacing, nodes);
  }

  /** A row of controls: the nodes side by side. */
  default HBox createRow(Node... nodes) {
    return hbox(getDefaultSpacing(), nodes);
  }

  /** A column of rows and groups: the nodes one above the other. */
  default VBox createColumn(Node... nodes) {
    return vbox(getDefaultSpacing(), nodes);
  }

  /** A grid of labels and fields. */
  default GridPane createGridPane() {
    GridPane g = new GridPane();
    // Columns are 8 apart and rows 6, both scaled.
    g.setHgap(scale(8));
    g.setVgap(scale(6));
    return g;
  }

  /** A fixed gap of the size in pixels, across and down. */
  default Region createSpacer(int size) {
    Region r = new Region();
    // Min as well as pref size are set, so the gap keeps its size when space is short.
    r.setMinSize(size, size);
    r.setPrefSize(size, size);
    return r;
  }

  /** A gap that takes the spare width of a bar. */
  default Region filler() {
    Region r = new Region();
    // The HBox grow constraint lets the region take the width left over in an HBox.
    HBox.setHgrow(r, Priority.ALWAYS);
    return r;
  }

  /** An upright line between the groups of a tool bar. */
  default Separator createSeparator() {
    return new Separator(Orientation.VERTICAL);
  }

  // Labels

  /** A field label: the text of the key. */
  default Label createLabel(String key) {
    return createBlankLabel(getString(key));
  }

  /** A label that shows the text as it is, such as an empty caption that holds a grid column. */
  default Label createBlankLabel(String text) {
    Label l = new Label(text);
    // A min width equal to the preferred width keeps the label from being cut to an ellipsis when
    // the row is short.
    l.setMinWidth(Region.USE_PREF_SIZE);
    return l;
  }

  /** The caption of a group of fields: the text of the key in bold. */
  default Label createGroupLabel(String key) {
    Label l = createLabel(key);
    l.getStyleClass().add("group-label");
    // Bold through an inline style, besides the style class.
    l.setStyle("-fx-font-weight: bold;");
    return l;
  }

  /** A heading above a form, showing the text as it is; a width above 0 wraps it to that width. */
  default Label createHeader(String text, int width) {
    Label l = new Label(text);
    l.getStyleClass().add("header-label");
    l.setStyle("-fx-font-weight: bold; -fx-font-size: 1.15em;");
    // A width of 0 or less leaves the header on one line at its natural width.
    if (width > 0) {
      l.setWrapText(true);
      l.setPrefWidth(width);
    }
    return l;
  }

  // Buttons and menus

  /** A button showing the text of the key that runs the handler. */
  default Button createButton(String key, EventHandler<ActionEvent> handler) {
    Button b = new Button(getString(key));
    b.setOnAction(handler);
    return b;
  }

  /** A button showing only the icon, with the text of the key (if any) as its tool tip. */
  default Button createIconButton(Icon icon, String tipKey, EventHandler<ActionEvent> handler) {
    Button b = new Button(null, icon.get());
    b.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    b.getStyleClass().add("flat-button");
    // No tool tip without a key.
    if (tipKey != null) b.setTooltip(new Tooltip(getString(tipKey)));
    b.setOnAction(handler);
    // Not focus-traversable, so Tab moves between the fields and skips this button.
    b.setFocusTraversable(false);
    return b;
  }

  /** A button for an action that cannot be undone, such as cancelling all orders. */
  default Button createWarningButton(String key, EventHandler<ActionEvent> handler) {
    Button b = createButton(key, handler);
    b.getStyleClass().add("warning-button");
    b.setStyle("-fx-text-fill: #e08020;");
    return b;
  }

  default Button createBuyButton(String key, EventHandler<ActionEvent> handler) {
    Button b = createButton(key, handler);
    b.getStyleClass().add("buy-button");
    b.setStyle("-fx-base: #2060c0;");
    return b;
  }

  default Button createSellButton(String key, EventHandler<ActionEvent> handler) {
    Button b = createButton(key, handler);
    b.getStyleClass().add("sell-button");
    b.setStyle("-fx-base: #c03030;");
    return b;
  }

  /** An icon button that is pressed while the flag is set; pressing it sets or clears the flag. */
  default ToggleButton createToggle(Icon icon, String tipKey, BooleanProperty flag) {
    return createIconToggle(icon, icon, tipKey, flag);
  }

  /** A toggle button for the flag showing the first icon while the flag is set, else the second. */
  default ToggleButton createIconToggle(Icon on, Icon off, String tipKey, BooleanProperty flag) {
    ToggleButton b = new ToggleButton();
    b.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    b.getStyleClass().add("flat-button");
    if (tipKey != null) b.setTooltip(new Tooltip(getString(tipKey)));
    // Bound before the graphic is chosen, so isSelected already shows the flag's state.
    b.selectedProperty().bindBidirectional(flag);
    b.setGraphic((b.isSelected() ? on : off).get());
    // With the same icon on both sides no listener is added; otherwise icon.get() gives a fresh
    // graphic on each switch.
    if (on != off) b.selectedProperty().addListener((o, old, sel) -> b.setGraphic((sel ? on : off).get()));
    b.setFocusTraversable(false);
    return b;
  }

  default Menu createMenu(String key) {
    return new Menu(getString(key));
  }

  /** A check item showing the text of the key; choosing it hands its new state to the handler. */
  default CheckMenuItem createCheckItem(String key, boolean selected, Consumer<Boolean> handler) {
    CheckMenuItem item = new CheckMenuItem(getString(key));
    item.setSelected(selected);
    // isSelected is read in the handler, which by then holds the state after the click.
    item.setOnAction(e -> handler.accept(item.isSelected()));
    return item;
  }

  default MenuItem addMenuItem(ContextMenu menu, String key, EventHandler<ActionEvent> handler) {
    // The cast picks the Node overload; a bare null would be ambiguous among the Icon, Image and
    // Node versions.
    return addMenuItem(menu, key, (Node)null, handler);
  }

  default MenuItem addMenuItem(ContextMenu menu, String key, Icon icon, EventHandler<ActionEvent> handler) {
    return addMenuItem(menu, key, icon == null ? null : icon.get(), handler);
  }

  default MenuItem addMenuItem(ContextMenu menu, String key, Image image, EventHandler<ActionEvent> handler) {
    return addMenuItem(menu, key, image == null ? null : new ImageView(image), handler);
  }

  /** Adds an item showing the text of the key, with the graphic if any, that runs the handler. */
  default MenuItem addMenuItem(ContextMenu menu, String key, Node graphic, EventHandler<ActionEvent> handler) {
    MenuItem item = new MenuItem(getString(key), graphic);
    item.setOnAction(handler);
    menu.getItems().add(item);
    return item;
  }

  /** Adds an item for the action, named by its text key, when the action is allowed. */
  default MenuItem addMenuItem(ContextMenu menu, Action action, EventHandler<ActionEvent> handler) {
    // A disallowed action adds nothing and returns null.
    return action.isAllowed() ? addMenuItem(menu, action.name(), handler) : null;
  }

  default CheckMenuItem addCheckMenuItem(Menu menu, String key, boolean selected, EventHandler<ActionEvent> handler) {
    return addCheckMenuItem(menu, key, null, selected, handler);
  }

  /** Adds a check item showing the text of the key and the image, if any, that runs the handler. */
  default CheckMenuItem addCheckMenuItem(Menu menu, String key, Image image, boolean selected, EventHandler<ActionEvent> handler) {
    CheckMenuItem item = new CheckMenuItem(getString(key), image == null ? null : new ImageView(image));
    item.setSelected(selected);
    item.setOnAction(handler);
    menu.getItems().add(item);
    return item;
  }

  // Fields

  /** An editable spinner of whole numbers; changing it enables or disables the fields. */
  default Spinner<Integer> createSpinner(Integer value, int min, int max, int step) {
    // A null value starts at min: createSpinner(null, 1, 10, 1) starts at 1.
    Spinner<Integer> s = new Spinner<>(new SpinnerValueFactory.IntegerSpinnerValueFactory(min, max, value == null ? min : value, step));
    s.setEditable(true);
    s.valueProperty().addListener((o, old, val) -> enableFields());
    return s;
  }

  /** An editable spinner kept in step with the number under the key of the settings. */
  default Spinner<Double> createSpinner(Settings bean, String key, double min, double max, double step) {
    Object v = bean.get(key);
    // A missing or non-number entry starts the spinner at min.
    double value = v instanceof Number ? ((Number)v).doubleValue() : min;
    Spinner<Double> s = new Spinner<>(new SpinnerValueFactory.DoubleSpinnerValueFactory(min, max, value, step));
    s.setEditable(true);
    bean.bind(key, s.getValueFactory().valueProperty());
    s.valueProperty().addListener((o, old, val) -> enableFields());
    return s;
  }

  /** A choice of the values kept in step with the value under the key of the settings. */
  default <T> ComboBox<T> createComboBox(Settings bean, String key, T[] values) {
    ComboBox<T> box = createComboBox(values);
    bean.bind(key, box.valueProperty());
    return box;
  }

  /** A choice of the values, the first chosen; changing it enables or disables the fields. */
  default <T> ComboBox<T> createComboBox(T[] values) {
    // An empty array leaves nothing chosen.
    return createComboBox(Arrays.asList(values), values.length == 0 ? null : values[0]);
  }

  default <T> ComboBox<T> createComboBox(Collection<T> values, T selected) {
    ComboBox<T> box = new ComboBox<>(FXCollections.observableArrayList(values));
    box.setValue(selected);
    box.valueProperty().addListener((o, old, val) -> enableFields());
    return box;
  }

  /** A check box without a label kept in step with the flag under the key of the settings. */
  default CheckBox createCheckBox(Settings bean, String key) {
    // The box starts from the settings' flag before it is bound.
    CheckBox cb = createCheckBox(bean.is(key));
    bean.bind(key, cb.selectedProperty());
    return cb;
  }

  /**
   * A field that takes a number only. A required field that is left empty gets its last number
   * back when it loses the focus.
   */
  default TextField createNumberField(double value, boolean required) {
    TextField f = new TextField(CommonUtil.formatDouble(value));
    // The filter drops any edit whose result is not digits with at most one point and an optional
    // leading minus: "-", ".5", "12." and empty text pass, while "1.2.3" and "1e5" are refused and
    // the text stays as it was.
    f.setTextFormatter(new TextFormatter<>(c -> c.getControlNewText().matches("-?\\d*\\.?\\d*") ? c : null));
    f.setPrefColumnCount(6);
    // A one-element array, so the focus listener can change the remembered text.
    String[] last = {f.getText()};
    f.focusedProperty().addListener((o, old, focused) -> {
      // Gaining focus remembers the text; losing it with a required field empty puts that text
      // back.
      if (focused) last[0] = f.getText();
      else if (required && CommonUtil.isEmpty(f.getText())) f.setText(last[0]);
    });
    f.textProperty().addListener((o, old, val) -> enableFields());
    return f;
  }

  /** A check box without a label; changing it enables or disables the fields. */
  default CheckBox createCheckBox(boolean selected) {
    return createLabeledCheckBox(null, selected);
  }

  /** A check box labelled with the text of the key; changing it enables or disables the fields. */
  default CheckBox createLabeledCheckBox(String key, boolean selected) {
    // An empty or null key leaves the box without text.
    CheckBox cb = new CheckBox(CommonUtil.isEmpty(key) ? null : getString(key));
    cb.setSelected(selected);
    cb.selectedProperty().addListener((obs, old, val) -> enableFields());
    return cb;
  }

  default ColorEditor createColorEditor() {
    return new ColorEditor();
  }

  /** A colour picker showing the colour; changing it enables or disables the fields. */
  default ColorEditor createColorEditor(java.awt.Color color) {
    ColorEditor editor = createColorEditor();
    editor.setColor(color);
    editor.valueProperty().addListener((o, old, val) -> enableFields());
    return editor;
  }

  default LineWidthEditor createLineWidthEditor(float width) {
    LineWidthEditor editor = new LineWidthEditor();
    editor.setLineWidth(width);
    return editor;
  }

  default DashField createDashField(float[] dash) {
    DashField field = new DashField();
    field.setDash(dash);
    return field;
  }

  /** Shows a wait cursor over the component while it is busy. */
  default void setBusy(boolean busy) {
    Scene scene = this instanceof Node ? ((Node)this).getScene() : null;
    // runOnFxThread lets callers set busy from any thread; with no scene nothing changes.
    if (scene != null) UIUtil.runOnFxThread(() -> scene.setCursor(busy ? Cursor.WAIT : Cursor.DEFAULT));
  }
}
