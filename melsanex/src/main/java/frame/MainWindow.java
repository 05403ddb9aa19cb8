package frame;

import cu.ConfigListener;
import windows.AppWindow;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

/**
 * A window of the platform as its panels reach it: they open pop-out station windows from it,
 * drag images over its canvas, and report order errors through it. Every AppWindow is one.
 */
public interface MainWindow extends ConfigListener {
  /** The pane that holds the window's content. */
  Pane getContentPane();

  /** The transparent pane over the content that drag images are drawn on. */
  Pane getCanvas();

  /** The node that holds the content and the canvas. */
  Node getContentRoot();

  /** Opens the window (a pop-out station) beside this one. */
  void openStation(AppWindow window);
}
