/*
 * A one-second Timeline calls update, which formats AppServices.getCurrentTime in the configured
 * time zone; the constructor fills the text once so the label never starts empty.
 */
package com.melsanex.platform.ui.component;

import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.service.AppServices;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.scene.control.Label;
import javafx.util.Duration;

/**
 * The status bar's clock: the current time of the connected service (else the local time) in the
 * chart time zone, updated each second while the label is shown in a window.
 */
public class ClockLabel extends Label
{
  private final Timeline timeline = new Timeline(new KeyFrame(Duration.seconds(1), e -> update()));

  public ClockLabel()
  {
    getStyleClass().add("clock");
    // Repeats without end; play is called only from the scene listener, so a label never added to
    // a scene shows one fixed time.
    timeline.setCycleCount(Timeline.INDEFINITE);
    update();
    // The clock runs only while the label is in a scene, so a closed window leaves no timer.
    sceneProperty().addListener((o, old, scene) -> {
      if (scene == null) timeline.stop();
      else {
        // Updates at once on entering a scene, so the time shown is not up to a second old.
        update();
        timeline.play();
      }
    });
  }

  private void update()
  {
    setText(TimeFormatter.formatTime(AppServices.getCurrentTime(), AppConfig.getTimeZone()));
  }
}
