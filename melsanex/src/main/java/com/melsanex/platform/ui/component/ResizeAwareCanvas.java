/*
 * Canvas that reports itself resizable and, on each layout resize, takes its parent Region's
 * current size. It then asks the host to redraw unless either side is 10 pixels or less; redraw
 * errors are printed, not thrown.
 */
package com.melsanex.platform.ui.component;

import javafx.scene.canvas.Canvas;
import javafx.scene.layout.Region;

class ResizeAwareCanvas extends Canvas {

    final CanvasHost host;

    ResizeAwareCanvas(CanvasHost host) {
        this.host = host;
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public void resize(double width, double height) {
        super.resize(width, height);
        setWidth(((Region) getParent()).getWidth());
        setHeight(((Region) getParent()).getHeight());
        if (getWidth() <= 10 || getHeight() <= 10) return;
        try {
            host.redraw();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
