/*
 * Shows one label for each service connection, with a coloured dot for its state and a tool tip.
 * refresh rebuilds all the labels from ServiceManager's current connections. It is called once
 * when built, by a three-second repeating timeline and by the listener callbacks, which queue it
 * on the FX thread. destroy stops the timeline and removes the listener; without it the bar keeps
 * polling and stays registered.
 */
package com.melsanex.platform.ui.component;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.ServiceListener;
import com.melsanex.platform.service.ServiceManager;
import com.melsanex.platform.service.srvc.ServiceConnection;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.util.Duration;

/**
 * The status bar's services: each service set up for the workspace with a green dot while it is
 * connected and a red one while it is not. It is refreshed when a service connects or drops and
 * every few seconds, which also catches a service closed by the user. destroy stops both.
 */
public class ServiceStatusBar extends HBox implements ServiceListener
{
  /**
   * The timeline's handler runs on the FX thread, so refresh can touch the children directly.
   */
  private final Timeline timeline = new Timeline(new KeyFrame(Duration.seconds(3), e -> refresh()));

  public ServiceStatusBar()
  {
    super(8);
    setAlignment(Pos.CENTER_LEFT);
    getStyleClass().add("service-status");
    // The first refresh fills the bar before any event or timer tick.
    refresh();
    AppServices.addServiceListener(this);
    timeline.setCycleCount(Timeline.INDEFINITE);
    timeline.play();
  }

  private void refresh()
  {
    // The labels are built first and set in one step, so the bar never shows a partial list.
    List<Label> labels = new ArrayList<>();
    for (ServiceConnection c : ServiceManager.getConnections()) {
      boolean up = c.isConnected();
      Label l = new Label(c.getService().getName(), new Circle(4, up ? Color.LIMEGREEN : Color.RED));
      l.setTooltip(new Tooltip(MessagePane.text(up ? "LBL_CONNECTED" : "LBL_DISCONNECTED")));
      labels.add(l);
    }
    getChildren().setAll(labels);
  }

  @Override
  public void connected(ServiceConnection conn)
  {
    // Listener calls may come from a service's own thread, so the refresh is queued on the FX
    // thread.
    UIUtil.runOnFxThread(this::refresh);
  }

  @Override
  public void onServiceDisconnected(ServiceConnection conn, String account)
  {
    UIUtil.runOnFxThread(this::refresh);
  }

  public void destroy()
  {
    // Both are undone, since the timeline and the listener registration each keep the bar alive
    // and updating.
    timeline.stop();
    AppServices.removeServiceListener(this);
  }
}
