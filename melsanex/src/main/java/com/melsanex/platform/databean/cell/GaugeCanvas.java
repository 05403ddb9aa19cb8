/*
 * The canvas follows the gauge pane's size through property bindings.
 */
package com.melsanex.platform.databean.cell;

import javafx.scene.canvas.Canvas;

/** The canvas a memory gauge draws on; it takes the size of the gauge's pane. */
class GaugeCanvas extends Canvas {

  GaugeCanvas(MemoryGauge.Gauge gauge, MemoryGauge owner) {
    // While bound, the width and height cannot be set directly; they change only with the gauge.
    widthProperty().bind(gauge.widthProperty());
    heightProperty().bind(gauge.heightProperty());
  }
}
