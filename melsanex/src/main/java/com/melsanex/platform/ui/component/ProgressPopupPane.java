/*
 * Shows a long task's progress in a pane that a utility stage displays over an owner window. The
 * task reports through setTotal, advance, setTitle and setMessage from its own thread, and each of
 * these passes its label or bar change to the FX thread. show blocks the caller until close runs,
 * which done and the Cancel button both call. cancelled tells the task whether the user stopped
 * it. closed is set on the FX thread and is never cleared, so a pane that is closed, even before
 * being shown, never shows again.
 */
package com.melsanex.platform.ui.component;

import com.melsanex.common.ui.UIUtil;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

/**
 * The progress of a task that runs while a window waits: a title, the current step, a bar and a
 * Cancel button. The task reports through it from its own thread (ProgressReporter); without a
 * total the bar runs indeterminate. show blocks the caller (in a nested event loop) until close is
 * called or the user cancels.
 */
public class ProgressPopupPane extends BorderPane implements ProgressReporter
{
  private final Label titleLabel = new Label();
  private final Label messageLabel = new Label();
  private final ProgressBar bar = new ProgressBar(ProgressBar.INDETERMINATE_PROGRESS);
  /**
   * Set by the Cancel button or by the user closing the window, and read by the task on its own
   * thread through isCancelled, hence volatile.
   */
  private volatile boolean cancelled = false;
  private int total, done;
  private Stage stage;
  /**
   * Written only on the FX thread inside close; show reads it there as well.
   */
  private boolean closed;

  public ProgressPopupPane()
  {
    // No total: the bar starts indeterminate until setTotal or the other constructor gives one.
    this(0);
  }

  public ProgressPopupPane(int total)
  {
    getStyleClass().add("progress-popup");
    setPadding(new Insets(12));
    titleLabel.setStyle("-fx-font-weight: bold;");
    bar.setPrefWidth(320);
    Button cancel = new Button(MessagePane.text("BTN_CANCEL"));
    // The flag is set before closing, so a task that sees the window gone can tell a cancel apart
    // from a normal done.
    cancel.setOnAction(e -> {
      cancelled = true;
      close();
    });
    HBox buttons = new HBox(cancel);
    buttons.setAlignment(Pos.CENTER_RIGHT);
    setCenter(new VBox(8, titleLabel, messageLabel, bar));
    setBottom(buttons);
    BorderPane.setMargin(buttons, new Insets(10, 0, 0, 0));
    // Goes through setTotal, so a positive total starts the bar at zero and anything else keeps it
    // indeterminate.
    setTotal(total);
  }

  public void setTitle(String key)
  {
    // The key is resolved as a text of this package and set on the FX thread, so tasks may call
    // this from their own thread.
    UIUtil.runOnFxThread(() -> titleLabel.setText(MessagePane.text(key)));
  }

  public void setMessage(String key)
  {
    UIUtil.runOnFxThread(() -> messageLabel.setText(MessagePane.text(key)));
  }

  public boolean isCancelled()
  {
    return cancelled;
  }

  @Override
  public void setTotal(int total)
  {
    this.total = total;
    this.done = 0;
    // Resetting done makes a new total start a fresh count: setTotal(10) and then advance(null, 5)
    // shows 0.5, whatever was done before.
    UIUtil.runOnFxThread(() -> bar.setProgress(total > 0 ? 0 : ProgressBar.INDETERMINATE_PROGRESS));
  }

  @Override
  public void advance(String message, int amount)
  {
    // Counted on the calling thread; the fraction below works as in ProgressDialog, capped at 1
    // and indeterminate without a positive total.
    done += amount;
    double p = total > 0 ? Math.min(1.0, (double)done / total) : ProgressBar.INDETERMINATE_PROGRESS;
    UIUtil.runOnFxThread(() -> {
      // Unlike ProgressDialog, the message is treated as a text key; a null message keeps the
      // previous one.
      if (message != null) messageLabel.setText(MessagePane.text(message));
      bar.setProgress(p);
    });
  }

  @Override
  public void done()
  {
    // done and close share one path, so a task finishing normally leaves cancelled false.
    close();
  }

  /**
   * Shows the pane over the owner and returns once it is closed. A pane already closed by its task
   * is not shown.
   */
  public void show(Window owner)
  {
    // Covers a task that finishes before the caller gets to show the pane: its queued close has
    // already set closed.
    if (closed) return;
    stage = new Stage(StageStyle.UTILITY);
    // With an owner only that window is blocked and its style sheets are reused; without one the
    // stage gets no modality.
    if (owner != null) {
      stage.initOwner(owner);
      stage.initModality(Modality.WINDOW_MODAL);
      if (owner.getScene() != null) getStylesheets().setAll(owner.getScene().getStylesheets());
    }
    stage.setTitle(titleLabel.getText());
    // Closing the window through its frame counts as a cancel, the same as the Cancel button.
    stage.setOnCloseRequest(e -> cancelled = true);
    stage.setScene(new Scene(this));
    // Blocks in a nested event loop until close or the user hides the stage; it must run on the FX
    // thread.
    stage.showAndWait();
  }

  /** Closes the pane; it may be called from any thread. */
  public void close()
  {
    // Both steps run on the FX thread, so closed and stage are only touched there, and a close
    // before show still marks the pane closed.
    UIUtil.runOnFxThread(() -> {
      closed = true;
      if (stage != null) stage.close();
    });
  }
}
