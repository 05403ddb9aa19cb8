/*
 * A read-only text area fed by a java.util.logging Handler, which the constructor adds to
 * CommonUtil.logger and destroy removes again. Each record that passes the handler's level and
 * filter is formatted by SimpleFormatter and appended. Nothing logged before the window opened is
 * shown.
 */
package views;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;

import windows.AppWindow;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import javafx.scene.control.TextArea;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Shows the messages of the platform's log, where the studies write theirs, as they are logged
 * while the window is open.
 */
public class StudyLogViewer extends AppWindow {
  private final TextArea text = new TextArea();
  private final Handler handler = new Handler() {
    @Override
    public void publish(LogRecord record) {
      if (!isLoggable(record)) return;
      // Formatting happens on the logging thread; only the append is handed to
      // UIUtil.runOnFxThread.
      String line = getFormatter().format(record);
      UIUtil.runOnFxThread(() -> text.appendText(line));
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
  };

  public StudyLogViewer() {
    text.setEditable(false);
    VBox.setVgrow(text, Priority.ALWAYS);
    getContentPane().getChildren().setAll(text);
    handler.setFormatter(new SimpleFormatter());
    CommonUtil.logger.addHandler(handler);
    setDefaultSize(700, 400);
    updateTitle();
  }

  @Override
  protected String getTypeName() {
    return "study_log";
  }

  @Override
  public void destroy() {
    super.destroy();
    // Without removal the logger would keep the handler and keep appending to the closed window's
    // text area.
    CommonUtil.logger.removeHandler(handler);
  }
}
