/*
 * Draws one line of text onto a host canvas and keeps the measurements needed to place it and
 * later erase it. Changing the text or font recomputes width and height. setText posts the object
 * to UIUpdater only when the text really changed, and the later doUpdate call redraws it. The
 * caller sets the baseline, and draw uses it unchanged as the text's y position.
 */
package com.melsanex.platform.ui.component;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.cell.UIUpdater;
import com.melsanex.platform.databean.cell.UIUpdater.Task;

import javafx.geometry.Pos;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontSmoothingType;

public class CanvasText implements Task {
    protected String text;
    protected double textWidth;
    protected double textHeight;
    protected double padding; // extra amount of space between text and edge when left or right aligned
    protected double baseline;
    protected Pos alignment;
    protected javafx.scene.paint.Color color;
    protected Font font;
    protected Rectangle bounds;
    final CanvasHost host;

    CanvasText(CanvasHost host) {
        this(host, Pos.CENTER_LEFT, 0);
    }

    CanvasText(CanvasHost host, Pos alignment) {
        this(host, alignment, 0);
    }

    CanvasText(CanvasHost host, Pos alignment, double padding) {
        this.host = host;
        this.color = UIUtil.darkTheme ? javafx.scene.paint.Color.WHITE : javafx.scene.paint.Color.BLACK;
        this.alignment = alignment;
        this.padding = padding;
    }

    void setColor(javafx.scene.paint.Color color) {
        this.color = color;
    }

    javafx.scene.paint.Color getColor() {
        return color;
    }

    double getTextWidth() {
        return textWidth;
    }

    double getTextHeight() {
        return textHeight;
    }

    void draw() {
        GraphicsContext dg = host.getGraphicsContext();
        // Clears the last drawn area with 4 extra pixels of width and 1 of height. Empty text also
        // forgets that area, so the same area is not cleared twice.
        if (bounds != null) dg.clearRect(bounds.getX(), bounds.getY(), bounds.getWidth() + 4, bounds.getHeight() + 1);
        if (CommonUtil.isEmpty(text)) {
            bounds = null;
            return;
        }
        double width = host.canvas.getWidth();
        double x;
        // Example with canvas width 100, text width 40.5 and padding 2: right alignment gives
        // floor(56.5) - 2 = 54, center gives floor(29.75) = 29, and any other alignment gives 3 +
        // 2 = 5.
        if (alignment == Pos.CENTER_RIGHT) x = Math.floor(width - textWidth - 3) - padding;
        else if (alignment == Pos.CENTER) {
            x = Math.floor((width - textWidth) / 2);
        }
        else x = 3 + padding;
        dg.setFont(font);
        dg.setFill(color);
        dg.setFontSmoothingType(FontSmoothingType.LCD);
        dg.fillText(text, x, baseline);
        // The rectangle spans from the baseline minus the text height up to the baseline; the next
        // draw clears this area.
        bounds = new Rectangle(x, baseline - textHeight, textWidth, textHeight);
    }

    void setText(String text) {
        if (!updateText(text)) return;
        UIUpdater.post(this);
    }

    boolean updateText(String text) {
        // Equal text returns false, so no measurement or redraw is queued.
        if (CommonUtil.isEqual(text, this.text)) return false;
        this.text = text;
        measureText();
        return true;
    }

    void measureText() {
        textWidth = UIUtil.getTextWidth(text, font);
    }

    void setFont(Font font) {
        // A font that is the same or equal is ignored. A null font sets the height to 0, and the
        // width is always remeasured against the new font.
        if (this.font == font || (this.font != null && this.font.equals(font))) return;
        this.font = font;
        textHeight = this.font == null ? 0 : Math.round(UIUtil.getFontHeight(this.font));
        measureText();
    }

    @Override
    public void doUpdate() {
        draw();
    }

    void setBaseline(double val) {
        baseline = val;
    }

    double getBaseline() {
        return baseline;
    }
}
