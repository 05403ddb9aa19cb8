package com.melsanex.platform.databean.cell;

import app.core.ConfigListener;

import com.melsanex.common.Enums$Icon;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;

/**
 * Status bar item: a heap usage gauge followed by a button that requests garbage collection.
 */
public class MemoryGauge extends HBox implements ConfigListener{

  boolean destroyed = false;
  /**
   * Only sets a flag. The gauge's redraw loop checks it on each run and stops rescheduling itself.
   */
  @Override public void destroy(){destroyed = true;}
  
  public MemoryGauge(){
    super(1);
    Button trash = new Button("", Enums$Icon.TRASH_BIN.createGraphic(Color.WHITE, null, Color.ORANGE, 14));
    trash.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    trash.getStyleClass().add("flat-button");
    trash.setTooltip(new Tooltip(translate("TIP_RUN_GARBAGE_COLLECTOR")));
    trash.setStyle("-fx-padding: 1 2 1 2;");
    // System.gc is only a request, and the JVM may ignore it.
    trash.setOnAction(e->{System.gc();});

    MemoryGauge$Gauge gauge = new MemoryGauge$Gauge(this);
    setMargin(gauge, insets(3,0,3,0));
    setAlignment(Pos.CENTER_LEFT);
    getChildren().setAll(gauge, trash);
  }
  
}
