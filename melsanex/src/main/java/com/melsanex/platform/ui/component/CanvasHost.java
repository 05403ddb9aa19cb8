/*
 * Holds the canvas in a package-private field the subclass must set before getGraphicsContext is
 * called, or that call throws NullPointerException; redraw must repaint the whole canvas each
 * time.
 */
package com.melsanex.platform.ui.component;

import com.melsanex.common.util.Destroyable;

import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.Pane;

/**
 * A pane that paints its content on one canvas, which its canvas texts draw on. The subclass
 * creates the canvas and repaints the whole of it in redraw, which the canvas calls when resized.
 * Its container destroys it when it is removed.
 */
public abstract class CanvasHost extends Pane implements Destroyable
{
  Canvas canvas;

  protected GraphicsContext getGraphicsContext()
  {
    return canvas.getGraphicsContext2D();
  }

  protected abstract void redraw();
}
