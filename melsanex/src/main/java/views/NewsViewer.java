/*
 * Puts a NewsPanel's content into the window's content pane, letting it take all spare height, and
 * destroys the panel when the window is destroyed.
 */
package views;

import com.melsanex.platform.ui.console.dock.NewsPanel;

import windows.AppWindow;

import javafx.scene.Node;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * The news panel in a window of its own, which the console reopens with its layout.
 */
public class NewsViewer extends AppWindow {
  private final NewsPanel panel = new NewsPanel();

  public NewsViewer() {
    Node content = panel.getContent();
    VBox.setVgrow(content, Priority.ALWAYS);
    getContentPane().getChildren().setAll(content);
    setDefaultSize(600, 400);
    updateTitle();
  }

  @Override
  protected String getTypeName() {
    return "news_viewer";
  }

  @Override
  public void destroy() {
    super.destroy();
    // The panel is released after the window's own listeners.
    panel.destroy();
  }
}
