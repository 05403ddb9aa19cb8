package cu;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.LogMessages;

import app.controls.DashField;
import controls.ColorEditor;
import controls.LineWidthEditor;

import windows.AppWindow;

import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.stage.Window;

/**
 * A part of the user interface that shows the window's notices and menus, and runs order actions
 * for the user. The defaults work from the implementing node and its window: errors go to the
 * window, context menus are shown on the node, busy shows a wait cursor. It also builds the texts,
 * sizes and small controls that components lay out.
 */
public interface ConfigListener {
  /** Releases what the component holds when it is removed. */
  default void destroy() {
  }

  /** Enables or disables the component's fields after its state changed. */
  default void enableFields() {
  }

  /** The node context menus are shown on. */
  default Node getMenuOwner() {
    return this instanceof Node ? (Node)this : null;
  }

  /**
   * The window that shows this component's errors: the window itself, the window the node sits
   * in, or else the main window.
   */
  default AppWindow getNotifier() {
    if (this instanceof AppWindow) return (AppWindow)this;
    if (this instanceof Node && ((Node)this).getScene() != null) {
      Window w = ((Node)this).getScene().getWindow();
      if (w instanceof AppWindow) return (AppWindow)w;
    }
    Window main = UIUtil.getMainWindow();
    return main instanceof AppWindow ? (AppWindow)main : null;
  }

  /** The actions of the notifier's window, which menus add items from. */
  default AppWindow.Actions getMenuBuilder() {
    AppWindow w = getNotifier();
    return w == null ? null : w.getMenuBuilder();
  }

  /** Runs the task on the JavaFX thread, later. */
  default void runLater(Runnable r) {
    UIUtil.runLater(r);
  }

  /** The text of a key, filled with the arguments ({0}, {1}, ...); an unknown key stands for itself. */
  default String getString(String key, Object... args) {
    return LogMessages.get(key, args);
  }

  default String translate(String key, Object... args) {
    return getString(key, args);
  }

  /** A size scaled to the default font, as the layout's gaps and margins are. */
  default int scale(int size) {
    return (int)UIUtil.a(size);
  }

  default Insets insets(int top, int right, int bottom, int left) {
    return UIUtil.createInsets(top, right, bottom, left);
  }

  /** A check box without a label; changing it enables or disables the fields. */
  default CheckBox createCheckBox(boolean selected) {
    return createLabeledCheckBox(null, selected);
  }

  /** A check box labelled with the text of the key; changing it enables or disables the fields. */
  default CheckBox createLabeledCheckBox(String key, boolean selected) {
    CheckBox cb = new CheckBox(CommonUtil.isEmpty(key) ? null : getString(key));
    cb.setSelected(selected);
    cb.selectedProperty().addListener((obs, old, val) -> enableFields());
    return cb;
  }

  default ColorEditor createColorEditor() {
    return new ColorEditor();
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
    if (scene != null) UIUtil.runOnFxThread(() -> scene.setCursor(busy ? Cursor.WAIT : Cursor.DEFAULT));
  }
}
