package cu;

import com.melsanex.common.ui.UIUtil;

import windows.AppWindow;

import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.stage.Window;

/**
 * A part of the user interface that shows the window's notices and menus, and runs order actions
 * for the user. The defaults work from the implementing node and its window: errors go to the
 * window, context menus are shown on the node, busy shows a wait cursor.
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

  /** Shows a wait cursor over the component while it is busy. */
  default void setBusy(boolean busy) {
    Scene scene = this instanceof Node ? ((Node)this).getScene() : null;
    if (scene != null) UIUtil.runOnFxThread(() -> scene.setCursor(busy ? Cursor.WAIT : Cursor.DEFAULT));
  }
}
