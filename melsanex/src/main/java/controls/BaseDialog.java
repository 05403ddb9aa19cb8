/*
 * A Stage whose scene stacks the Overlay over a BorderPane, with the header on top, the content in
 * the centre and the buttons at the bottom. Every control made by a create or add method gets a
 * listener that calls enableFields. enableFields runs the refresh actions and redecorates the
 * required fields, and it also runs when the dialog is shown. Controls bound to a settings key
 * register an applier, and close(false) runs these in creation order before the window closes.
 * Hiding the window then calls destroy. getString looks in this package's bundle first and in
 * LogMessages for other keys.
 */
package controls;

import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.LogMessages;
import com.melsanex.platform.databean.Settings;

import app.controls.DashField;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Base of the platform's dialogs: a window with an optional header (icon and message), a content
 * node, and a row of buttons. The create methods build the controls the dialogs lay out; controls
 * made from a settings bean and a key take the key's value and write it back when the dialog is
 * closed with OK. Refresh actions run each time one of the dialog's controls changes, so that
 * dependent controls can be enabled or disabled.
 */
public class BaseDialog extends Stage {
  /**
   * Loaded once. When the bundle is missing it stays null, and every key goes to LogMessages.
   */
  private static final ResourceBundle STRINGS = loadStrings();

  /**
   * Set by createOkButton; each call replaces the button kept before.
   */
  protected Button okButton;
  protected Button cancelButton;
  protected Button helpButton;
  /** Marks the text fields that must not be left empty. */
  protected final FieldDecorator decorator = new FieldDecorator();

  private Window parentWindow;
  private final BorderPane root = new BorderPane();
  private final VBox header = new VBox(4);
  private final Label iconLabel = new Label();
  private final HBox buttonBar = new HBox(8);
  private final Overlay overlay = new Overlay();
  private final List<Runnable> refreshActions = new ArrayList<>();
  /**
   * Insertion order is kept, so appliers write their keys in the order the controls were made.
   */
  private final java.util.Map<Node, Runnable> appliers = new java.util.LinkedHashMap<>();
  private final List<TextInputControl> requiredFields = new ArrayList<>();
  private Icon icon;
  /**
   * Starts true, so a dialog closed any way other than close(false) counts as cancelled.
   */
  private boolean cancelled = true;
  private boolean skipped;

  public BaseDialog() {
    this(null, true);
  }

  public BaseDialog(boolean modal) {
    this(null, modal);
  }

  public BaseDialog(Window owner) {
    this(owner, true);
  }

  public BaseDialog(Window owner, boolean modal) {
    this.parentWindow = owner;
    if (owner != null) initOwner(owner);
    initModality(modal ? Modality.APPLICATION_MODAL : Modality.NONE);
    header.setPadding(new Insets(10, 12, 6, 12));
    header.setVisible(false);
    // Hidden and unmanaged, so the header takes no space until setMessage fills it.
    header.setManaged(false);
    buttonBar.setAlignment(Pos.CENTER_RIGHT);
    buttonBar.setPadding(new Insets(8, 12, 10, 12));
    root.setTop(header);
    root.setBottom(buttonBar);
    // The overlay, added after root, lies on top of it and covers the whole dialog when it is
    // shown.
    StackPane stack = new StackPane(root, overlay);
    setScene(new Scene(stack));
    // Closing from the window frame counts as cancelling, even after setCancelled(false).
    setOnCloseRequest(e -> cancelled = true);
    // The dialog's buttons follow its fields from the start, as after each change.
    setOnShown(e -> {
      // enableFields runs before onOpened, so subclasses see buttons and outlines already set for
      // the initial values.
      enableFields();
      onOpened();
    });
    // destroy runs however the window was hidden, whether by close(false), close(true) or the
    // window frame.
    setOnHidden(e -> destroy());
  }

  /** Called each time the dialog has been shown. */
  protected void onOpened() {
  }

  /** Called when the dialog has been closed; subclasses release their listeners here. */
  public void destroy() {
  }

  private static ResourceBundle loadStrings() {
    try {
      return ResourceBundle.getBundle("controls.strings");
    }
    catch (MissingResourceException e) {
      return null;
    }
  }

  /**
   * The text of the key, filled with the arguments ({0}, {1}, ...). The dialogs' own keys come from
   * strings.properties beside this class; the others from LogMessages, where an unknown key stands
   * for itself.
   */
  public static String getString(String key, Object... args) {
    if (key == null) return "";
    if (STRINGS != null && STRINGS.containsKey(key)) {
      String s = STRINGS.getString(key);
      // Without arguments the text is returned raw, so MessageFormat does not touch quotes and
      // braces in it.
      return args == null || args.length == 0 ? s : java.text.MessageFormat.format(s, args);
    }
    return LogMessages.get(key, args);
  }

  public Window getParentWindow() {
    return parentWindow;
  }

  /** Sets the window the dialog belongs to; only before it is first shown. */
  public void setParentWindow(Window owner) {
    parentWindow = owner;
    // initOwner may be called only once and only before the stage is shown, hence both checks.
    // Otherwise only the stored parent changes.
    if (owner != null && getOwner() == null && !isShowing()) initOwner(owner);
  }

  public Icon getIcon() {
    return icon;
  }

  /** Shows the icon's name as a style class in the header; the images are the theme's. */
  public void setIcon(Icon icon) {
    this.icon = icon;
    // Earlier icon classes are removed first, so the label holds at most one; a null icon leaves
    // it with none.
    iconLabel.getStyleClass().removeIf(s -> s.startsWith("icon-"));
    if (icon != null) iconLabel.getStyleClass().add("icon-" + icon.name().toLowerCase());
  }

  /** Shows the text of the key in the header, wrapped at the given width. */
  public void setMessage(String key, int width) {
    // The header is rebuilt on each call, so a second call replaces the message. The icon shows
    // only if setIcon gave the label a class.
    header.getChildren().setAll(new HBox(8, iconLabel, createWrappedText(getString(key), width)));
    header.setVisible(true);
    header.setManaged(true);
  }

  public void setContent(Node content) {
    root.setCenter(content);
    BorderPane.setMargin(content, new Insets(6, 12, 6, 12));
  }

  public Node getContent() {
    return root.getCenter();
  }

  /** The node that holds the header, the content and the buttons. */
  public BorderPane layoutRoot() {
    return root;
  }

  public void setButtons(ButtonBase... buttons) {
    Region fill = new Region();
    // The growing filler takes all free width, pushing the buttons to the right. A second call
    // replaces the earlier buttons.
    HBox.setHgrow(fill, javafx.scene.layout.Priority.ALWAYS);
    buttonBar.getChildren().setAll(fill);
    buttonBar.getChildren().addAll(buttons);
  }

  public void setSize(int width, int height) {
    setWidth(width);
    setHeight(height);
  }

  public Rectangle2D getBounds() {
    return new Rectangle2D(getX(), getY(), getWidth(), getHeight());
  }

  public void setBounds(Rectangle2D r) {
    setX(r.getMinX());
    setY(r.getMinY());
    setWidth(r.getWidth());
    setHeight(r.getHeight());
  }

  public void centerWindow() {
    centerOnScreen();
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }

  public boolean isSkipped() {
    return skipped;
  }

  public void setSkipped(boolean skipped) {
    this.skipped = skipped;
  }

  /**
   * Closes the dialog. When it is not cancelled, the controls bound to settings keys write their
   * values first.
   */
  public void close(boolean cancelled) {
    this.cancelled = cancelled;
    // Appliers run only when the dialog is confirmed, so Cancel leaves every bound setting as it
    // was.
    if (!cancelled) for (Runnable r : appliers.values()) r.run();
    close();
  }

  /** Writes the controls bound to settings keys that lie within the node to their settings. */
  public void storeLayout(Node node) {
    appliers.forEach((control, r) -> {
      // Walks up from each bound control through its parents. A control is therefore written when
      // the node is the control itself or one of its ancestors, so storeLayout on one tab's
      // content writes only the controls inside that tab.
      for (Node n = control; n != null; n = n.getParent()) {
        if (n == node) {
          r.run();
          break;
        }
      }
    });
  }

  /** Runs the action now and after each change of one of the dialog's controls. */
  public void addRefreshAction(Runnable action) {
    refreshActions.add(action);
    // Runs once straight away, so the dependent controls start in the right state.
    action.run();
  }

  /** Runs the refresh actions and decorates the required fields again. */
  public void enableFields() {
    // Iterates a copy, so an action may add further refresh actions.
    for (Runnable r : new ArrayList<>(refreshActions)) r.run();
    // Redecorating here catches fields the actions enabled or disabled. That changes their outline
    // without changing their text, so their text listeners do not fire.
    decorator.redecorate();
  }

  /** True when a required field is empty. */
  public boolean isInvalid() {
    // Text made only of spaces counts as empty here, while the outline appears only for text of
    // length zero.
    for (TextInputControl f : requiredFields) if (f.getText() == null || f.getText().trim().isEmpty()) return true;
    return false;
  }

  public void focusOn(Node node) {
    // Deferred with Platform.runLater, so a call from a constructor, as in RenameGroupDialog,
    // takes effect later on the FX thread rather than at once.
    javafx.application.Platform.runLater(node::requestFocus);
  }

  public int scale(int size) {
    return (int)Math.round(UIUtil.a(size));
  }

  public Insets insets(int top, int right, int bottom, int left) {
    return new Insets(top, right, bottom, left);
  }

  public Overlay getOverlay() {
    return overlay;
  }

  // Buttons

  public Button createButton(String key) {
    return createButton(key, null);
  }

  public Button createButton(String key, EventHandler<ActionEvent> handler) {
    Button b = new Button(getString(key));
    if (handler != null) b.setOnAction(handler);
    return b;
  }

  /** An OK button that closes the dialog as confirmed. */
  public Button createOkButton() {
    // Without a handler, OK closes the dialog as confirmed, so the appliers write their settings.
    return createOkButton(true, e -> close(false));
  }

  public Button createOkButton(EventHandler<ActionEvent> handler) {
    return createOkButton(true, handler);
  }

  /** An OK button running the handler; as the default button it fires on Enter. */
  public Button createOkButton(boolean isDefault, EventHandler<ActionEvent> handler) {
    // Kept in okButton, which validateName disables. A custom handler must call close(false)
    // itself for the appliers to run.
    okButton = createButton("BTN_OK", handler);
    okButton.setDefaultButton(isDefault);
    return okButton;
  }

  /** A Cancel button that closes the dialog without writing anything. */
  public Button createCancelButton() {
    cancelButton = createButton("BTN_CANCEL", e -> close(true));
    // As the cancel button it fires on Escape.
    cancelButton.setCancelButton(true);
    return cancelButton;
  }

  // Messages

  public boolean confirm(String titleKey, String messageKey) {
    Alert a = new Alert(Alert.AlertType.CONFIRMATION, getString(messageKey), ButtonType.OK, ButtonType.CANCEL);
    a.initOwner(this);
    a.setTitle(getString(titleKey));
    a.setHeaderText(null);
    // True only when OK was chosen; closing the alert any other way gives false.
    return a.showAndWait().filter(b -> b == ButtonType.OK).isPresent();
  }

  public void showError(String titleKey, String messageKey) {
    showError(titleKey, messageKey, null);
  }

  /** Shows the error over the dialog; the handler runs when the user closes the message. */
  public void showError(String titleKey, String messageKey, EventHandler<ActionEvent> onClose) {
    Alert a = new Alert(Alert.AlertType.ERROR, getString(messageKey), ButtonType.OK);
    a.initOwner(this);
    a.setTitle(getString(titleKey));
    a.setHeaderText(null);
    // Blocks until the alert is closed; the handler then runs with a new, empty ActionEvent.
    a.showAndWait();
    if (onClose != null) onClose.handle(new ActionEvent());
  }

  // Labels and layout

  /** A field label: the text of the key. */
  public Label createLabel(String key) {
    Label l = new Label(getString(key));
    // The minimum width follows the preferred width, so a row that runs short of room does not cut
    // the label's text.
    l.setMinWidth(Region.USE_PREF_SIZE);
    return l;
  }

  /** A plain text label, not a field caption. */
  public Label createTextLabel(String key) {
    return new Label(getString(key));
  }

  public TextFlow createWrappedText(String text, int width) {
    Text t = new Text(text);
    // Coloured as the theme colours the other texts.
    t.getStyleClass().add("text");
    TextFlow flow = new TextFlow(t);
    flow.setPrefWidth(width);
    flow.setMaxWidth(width);
    return flow;
  }

  public Region createSpacer(int size) {
    Region r = new Region();
    r.setMinSize(size, size);
    r.setPrefSize(size, size);
    return r;
  }

  public GridPane createGridPane() {
    GridPane g = new GridPane();
    g.setHgap(8);
    g.setVgap(6);
    return g;
  }

  /** The nodes side by side. */
  public HBox createRow(Node... nodes) {
    HBox box = new HBox(6, nodes);
    box.setAlignment(Pos.CENTER_LEFT);
    return box;
  }

  /** The nodes one above the other, the last taking the extra height. */
  public VBox createPane(Node... nodes) {
    VBox box = new VBox(8, nodes);
    box.setPadding(new Insets(8));
    // Only the last node takes extra height; a call with no nodes gives an empty pane.
    if (nodes.length > 0) VBox.setVgrow(nodes[nodes.length - 1], javafx.scene.layout.Priority.ALWAYS);
    return box;
  }

  // Controls

  /**
   * A Browse button that lets the user pick a file for the field, to write (save) or to read,
   * offering the patterns (default *.csv) and all files.
   */
  public Button createBrowseButton(TextField field, boolean save, String... patterns) {
    return createButton("BTN_BROWSE", e -> {
      FileChooser fc = new FileChooser();
      java.io.File f = new java.io.File(field.getText().trim());
      // The chooser opens in the folder of the path already typed, when that folder exists.
      if (f.getParentFile() != null && f.getParentFile().isDirectory()) fc.setInitialDirectory(f.getParentFile());
      if (save) fc.setInitialFileName(f.getName());
      // The first filter is labelled CSV whatever patterns are given; the second offers all files.
      fc.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("CSV", patterns.length > 0 ? patterns : new String[] {"*.csv"}), new FileChooser.ExtensionFilter("*", "*.*"));
      java.io.File chosen = save ? fc.showSaveDialog(this) : fc.showOpenDialog(this);
      // Setting the text fires the field's listeners, so a chosen file runs enableFields.
      // Cancelling the chooser leaves the field unchanged.
      if (chosen != null) field.setText(chosen.getPath());
    });
  }

  public CheckBox createCheckBox(String key, boolean selected) {
    CheckBox cb = new CheckBox(getString(key));
    cb.setSelected(selected);
    cb.selectedProperty().addListener((o, a, b) -> enableFields());
    return cb;
  }

  public Spinner<Integer> createSpinner(Integer value, int min, int max, int step) {
    // A null value starts the spinner at min.
    Spinner<Integer> s = new Spinner<>(new SpinnerValueFactory.IntegerSpinnerValueFactory(min, max, value == null ? min : value, step));
    s.setEditable(true);
    s.valueProperty().addListener((o, a, b) -> enableFields());
    return s;
  }

  public TextField createTextField(String text, int width, boolean required) {
    TextField f = new TextField(text);
    f.setPrefWidth(width);
    // The field is decorated before the listener is added, so the outline is set from the initial
    // text.
    if (required) decorateField(f);
    f.textProperty().addListener((o, a, b) -> enableFields());
    return f;
  }

  /** A text field that takes the available width. */
  public TextField createInputField(String text, boolean required) {
    TextField f = createTextField(text, 200, required);
    f.setMaxWidth(Double.MAX_VALUE);
    return f;
  }

  /** Marks the field as required: it is outlined while empty and makes the dialog invalid. */
  public void decorateField(TextInputControl field) {
    // A field is listed as required only once, and isInvalid checks every listed field.
    if (!requiredFields.contains(field)) requiredFields.add(field);
    decorator.add(field);
  }

  public <T> ComboBox<T> createComboBox(List<T> items) {
    ComboBox<T> box = new ComboBox<>(FXCollections.observableArrayList(items));
    // The first item is selected, so only an empty list starts with no value.
    if (!items.isEmpty()) box.getSelectionModel().select(0);
    box.valueProperty().addListener((o, a, b) -> enableFields());
    return box;
  }

  public <T> ListView<T> createListView(int width, int height, boolean multiple) {
    ListView<T> list = new ListView<>();
    if (width > 0) list.setPrefWidth(width);
    if (height > 0) list.setPrefHeight(height);
    list.getSelectionModel().setSelectionMode(multiple ? SelectionMode.MULTIPLE : SelectionMode.SINGLE);
    // Selection changes refresh the dialog, so refresh actions can enable buttons that act on the
    // selection.
    list.getSelectionModel().getSelectedItems().addListener((javafx.collections.ListChangeListener<T>)c -> enableFields());
    return list;
  }

  /** A table whose columns fill its width when constrained. */
  public <T> TableView<T> createTableView(boolean constrained) {
    TableView<T> table = new TableView<>();
    if (constrained) table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
    table.getSelectionModel().getSelectedItems().addListener((javafx.collections.ListChangeListener<T>)c -> enableFields());
    return table;
  }

  public ColorEditor createColorEditor(java.awt.Color color) {
    ColorEditor e = new ColorEditor();
    e.setColor(color);
    e.valueProperty().addListener((o, a, b) -> enableFields());
    return e;
  }

  public ColorEditor createColorEditor(javafx.scene.paint.Color color) {
    return createColorEditor(UIUtil.toAwtColor(color));
  }

  /** A colour picker shown as a button; changing it refreshes the dialog's fields. */
  public ColorPickerButton createColorPicker(java.awt.Color color) {
    ColorPickerButton b = new ColorPickerButton();
    b.setColor(color);
    b.valueProperty().addListener((o, a, c) -> enableFields());
    return b;
  }

  public LineWidthEditor createLineWidthEditor(float width) {
    LineWidthEditor e = new LineWidthEditor();
    e.setLineWidth(width);
    e.lineWidthProperty().addListener((o, a, b) -> enableFields());
    return e;
  }

  public DashField createDashField(float[] dash) {
    DashField f = new DashField();
    f.setDash(dash);
    return f;
  }

  public FontChooser createFontChooser(Font font) {
    FontChooser c = new FontChooser();
    c.setSelectedFont(font);
    c.fontInfoProperty().addListener((o, a, b) -> enableFields());
    return c;
  }

  // Controls bound to a settings key: they show the key's value and write it on OK.

  public TextField addTextField(Settings bean, String key, int width, boolean required) {
    Object v = bean.get(key);
    TextField f = createTextField(v == null ? "" : v.toString(), width, required);
    // The applier writes the text as typed, without trimming, and only on close(false) or
    // storeLayout.
    appliers.put(f, () -> bean.set(key, f.getText()));
    return f;
  }

  public CheckBox addCheckBox(Settings bean, String key, String labelKey) {
    CheckBox cb = createCheckBox(labelKey, bean.is(key));
    appliers.put(cb, () -> bean.set(key, cb.isSelected()));
    return cb;
  }

  @SuppressWarnings("unchecked")
  public <T> ComboBox<T> addComboBox(Settings bean, String key, T[] values) {
    ComboBox<T> box = createComboBox(java.util.Arrays.asList(values));
    // The bean's value replaces the first item that createComboBox selected; a null value clears
    // the selection.
    box.setValue((T)bean.get(key));
    appliers.put(box, () -> bean.set(key, box.getValue()));
    return box;
  }

  public Spinner<Double> addSpinner(Settings bean, String key, double min, double max, double step) {
    Object v = bean.get(key);
    // A missing or non-numeric value starts the spinner at min. Example: a stored 5 with min 1 and
    // max 10 starts at 5, while a missing key starts at 1.
    double value = v instanceof Number ? ((Number)v).doubleValue() : min;
    Spinner<Double> s = new Spinner<>(new SpinnerValueFactory.DoubleSpinnerValueFactory(min, max, value, step));
    s.setEditable(true);
    s.valueProperty().addListener((o, a, b) -> enableFields());
    appliers.put(s, () -> bean.set(key, s.getValue()));
    return s;
  }

  /**
   * Shows an error under the field while its text is one of the other names (ignoring case), and
   * makes the dialog invalid meanwhile.
   */
  public void validateName(TextField field, List<String> otherNames, String errorKey) {
    Label error = new Label(getString(errorKey));
    error.getStyleClass().add("error-label");
    Runnable check = () -> {
      String name = field.getText() == null ? "" : field.getText().trim();
      // The check trims the text and ignores case. Example: with Energy among the other names,
      // typing " energy " counts as taken, so the field gets a red border and the error as its
      // tooltip.
      boolean taken = otherNames != null && otherNames.stream().anyMatch(n -> n != null && n.equalsIgnoreCase(name));
      field.setTooltip(taken ? new javafx.scene.control.Tooltip(error.getText()) : null);
      field.setStyle(taken ? "-fx-border-color: red;" : "");
      // OK is disabled while the name is taken or a required field is empty. While okButton is
      // still null, only the field is marked.
      if (okButton != null) okButton.setDisable(taken || isInvalid());
    };
    field.textProperty().addListener((o, a, b) -> check.run());
    // Run once, so an initial name that is taken is marked at once.
    check.run();
  }

  /** Outlines required text fields while they are empty. */
  public static class FieldDecorator {
    private final List<TextInputControl> fields = new ArrayList<>();

    void add(TextInputControl field) {
      fields.add(field);
      field.textProperty().addListener((o, a, b) -> decorate(field));
      decorate(field);
    }

    private void decorate(TextInputControl f) {
      boolean empty = f.getText() == null || f.getText().isEmpty();
      // An empty field that is disabled, for example by a refresh action, is not outlined.
      if (empty && !f.isDisabled()) {
        if (!f.getStyleClass().contains("required-empty")) f.getStyleClass().add("required-empty");
        f.setStyle("-fx-border-color: #d04040;");
      }
      else {
        f.getStyleClass().remove("required-empty");
        f.setStyle("");
      }
    }

    /** Decorates every field again, after fields were enabled, disabled or filled. */
    public void redecorate() {
      // Needed because enabling or disabling a field does not fire its text listener.
      for (TextInputControl f : fields) decorate(f);
    }
  }

  /** A pane over the dialog's content that shows a node, such as a notice, until hidden. */
  public static class Overlay extends StackPane {
    Overlay() {
      setVisible(false);
      // Hidden until show is called; its half-transparent background dims the dialog underneath.
      setStyle("-fx-background-color: rgba(0,0,0,0.35);");
    }

    public void show(Node node) {
      StackPane box = new StackPane(node);
      // The box keeps its preferred size, so the StackPane centres it over the dialog rather than
      // stretching it.
      box.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
      box.setPadding(new Insets(12));
      box.setStyle("-fx-background-color: -fx-background; -fx-border-color: -fx-box-border;");
      // Replaces any node shown before.
      getChildren().setAll(box);
      setVisible(true);
    }

    public void hide() {
      getChildren().clear();
      setVisible(false);
    }
  }
}
