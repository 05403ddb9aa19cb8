/*
 * Shows a task's progress in a modal utility window, with a message line above a bar. The task
 * calls setTotal, advance and done from its own thread; advance updates the counters where it is
 * called and hands the label and bar changes to the FX thread, and done closes the window. The
 * caller shows the window; the finished flag makes sure a task that ends before the window appears
 * still closes it.
 */
package com.melsanex.platform.ui.component;

import com.melsanex.common.ui.UIUtil;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * A small window showing the progress of a task that runs on another thread and reports through
 * it; it closes itself when the task is done.
 */
public class ProgressDialog extends Stage implements ProgressReporter
{
  private final Label messageLabel = new Label();
  private final ProgressBar bar = new ProgressBar(0);
  private int total, done;
  /**
   * Written by done on the task's thread and read on the FX thread in the shown handler, hence
   * volatile.
   */
  private volatile boolean finished;

  /** The title is a text key; total is the amount of work until the task says otherwise. */
  public ProgressDialog(String title, int total)
  {
    super(StageStyle.UTILITY);
    initModality(Modality.APPLICATION_MODAL);
    setTitle(MessagePane.text(title));
    setResizable(false);
    bar.setPrefWidth(320);
    VBox box = new VBox(8, messageLabel, bar);
    box.setPadding(new Insets(12));
    setScene(new Scene(box));
    // done may run close before the window is shown, and closing a window that isn't showing has
    // no effect; this check closes it as soon as it appears.
    setOnShown(e -> {
      if (finished) close();
    });
    // The starting total; a total of zero or less leaves the bar indeterminate on the first
    // advance.
    this.total = total;
  }

  @Override
  public void setTotal(int total)
  {
    // Unlike the popup pane, this does not reset the work done so far.
    this.total = total;
  }

  @Override
  public void advance(String message, int amount)
  {
    // The running sum of all amounts; negative amounts lower it.
    done += amount;
    // The fraction is capped at 1: with a total of 4, done of 3 gives 0.75 and done of 5 gives
    // 1.0; a total of 0 gives the indeterminate value.
    double p = total > 0 ? Math.min(1.0, (double)done / total) : ProgressBar.INDETERMINATE_PROGRESS;
    // The computed values are captured so the FX thread uses the ones from this call.
    UIUtil.runOnFxThread(() -> {
      if (message != null) messageLabel.setText(message);
      bar.setProgress(p);
    });
  }

  @Override
  public void done()
  {
    // Set before the close is queued, so a window shown after this point closes itself in the
    // shown handler.
    finished = true;
    UIUtil.runOnFxThread(this::close);
  }
}
