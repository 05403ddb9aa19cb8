/*
 * A JavaFX pane that paints one table cell (background, highlight fill, text and a dashed
 * highlight border) onto its own canvas. Setters skip values equal to the current ones and
 * otherwise set the updated flag; postUpdate redraws only when that flag is set, so callers can
 * apply many changes and pay for one redraw. resize sizes the canvas and redraws directly once
 * both sides exceed 10 pixels. TextInfo keeps the string, font, colour and alignment, and
 * remeasures the text width whenever the text or the font changes.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.sdk.common.FontInfo;

import javafx.geometry.Pos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontSmoothingType;

import java.awt.FontMetrics;

public class TextRenderer extends Pane {

	public TextRenderer() {
		getChildren().addAll(canvas);
	}

	@Override
	public boolean isResizable() {
		return true;
	}

	@Override
	public void resize(double width, double height) {
		// Besides resizing the pane, the canvas is given the same size here, since it is the
		// canvas that gets painted.
		super.resize(width, height);
		setWidth(width);
		setHeight(height);
		// The canvas is drawn at the renderer's size: the pane lays it out at its own (zero) size.
		canvas.setWidth(width);
		canvas.setHeight(height);
		// Cells 10 pixels or smaller on either side are resized but not painted.
		if (getWidth() <= 10 || getHeight() <= 10)
			return;
		try {
			draw();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected GraphicsContext getGC() {
		return canvas.getGraphicsContext2D();
	}

	protected void draw() {
		// Clearing is skipped when the background is opaque, because drawBG then covers the whole
		// area anyway.
		if (bgColor == null || !bgColor.isOpaque())
			getGC().clearRect(0, 0, getWidth(), getHeight());
		// Order matters: the highlight fill sits over the background, the text over both, and the
		// dashed border on top.
		drawBG();
		drawHighlightColor();
		drawText();
		if (isHighlighted())
			drawHighlight();
	}

	protected void drawBG() {
		if (bgColor == null)
			return;
		GraphicsContext gc = getGC();
		gc.setFill(bgColor);
		gc.fillRect(0, 0, getWidth(), getHeight());
	}

	protected void drawHighlightColor() {
		if (highlightColor == null)
			return;
		GraphicsContext gc = getGC();
		gc.setFill(highlightColor);
		gc.fillRect(0, 0, getWidth(), getHeight());
	}

	protected void drawText() {
		text.drawText(getGC(), bgColor, canvas);
	}

	/**
	 * Clears the renderer except for the background color
	 */
	public void clearExceptBg() {
		setText("");
		setHighlightColor(null);
		highlighted = false;
		updated = true;
		postUpdate();
	}

	/**
	 * Clears the renderer back to completely empty
	 */
	public void clear() {
		setText("");
		setBGColor(null);
		setHighlightColor(null);
		highlighted = false;
		updated = true;
		postUpdate();
	}

	/**
	 * An equal value leaves the updated flag alone, so a later postUpdate does not redraw for it.
	 */
	public void setText(String text) {
		if (CommonUtil.isEqual(text, this.text.getText()))
			return;
		this.text.setText(text);
		updated = true;
	}

	public String getText() {
		return text.getText();
	}

	public void setFont(Font font) {
		if (text.getFont() == font)
			return;
		if (text.getFont() != null && text.getFont().equals(font))
			return;
		text.setFont(font);
		updated = true;
	}

	/**
	 * Null or disabled FontInfo is ignored, and only its non-null parts are applied; a FontInfo
	 * without a colour keeps the current text colour.
	 */
	public void setFrom(FontInfo fi) {
		if (fi == null || !fi.isEnabled())
			return;

		if (fi.getFont() != null)
			setFont(UIUtil.toFxFont(fi.getFont()));
		if (fi.getColor() != null)
			setTextColor(UIUtil.toFxColor(fi.getColor()));
		if (fi.getBgColor() != null)
			setBGColor(UIUtil.toFxColor(fi.getBgColor()));
	}

	public void setAlignment(Pos a) {
		if (text.getAlignment() == a)
			return;
		text.setAlignment(a);
		updated = true;
	}

	public Pos getAlignment() {
		return text.getAlignment();
	}

	public void setTextColor(Color color) {
		if (CommonUtil.isEqual(color, text.getTextColor()))
			return;
		text.setTextColor(color);
		updated = true;
	}

	public Color getTextColor() {
		return text.getTextColor();
	}

	public void setBGColor(Color bgColor) {
		if (CommonUtil.isEqual(bgColor, this.bgColor))
			return;
		this.bgColor = bgColor;
		updated = true;
	}

	public Color getBGColor() {
		return bgColor;
	}

	public void setHighlightColor(Color highlightColor) {
		if (CommonUtil.isEqual(highlightColor, this.highlightColor))
			return;
		this.highlightColor = highlightColor;
		updated = true;
	}

	public Color getHighlightColor() {
		return highlightColor;
	}

	public void setTextWhite() {
		setTextColor(Color.WHITE);
	}

	public void setTextBlack() {
		setTextColor(Color.BLACK);
	}

	public void postUpdate() {
		if (!updated)
			return;
		// The flag is cleared before drawing, so a redraw happens only once per batch of changes.
		updated = false;
		draw();
	}

	public void setHighlighted(boolean highlighted) {
		if (this.highlighted == highlighted)
			return;
		this.highlighted = highlighted;
		updated = true;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	protected void drawHighlight() {
		if (!highlighted)
			return;
		GraphicsContext g = getGC();
		g.setStroke(Color.GRAY);
		g.setLineWidth(1.5);
		g.setLineDashes(5, 5);
		// The 1-pixel inset keeps the 1.5-wide dashed stroke inside the canvas.
		g.strokeRect(1, 1, getWidth() - 2, getHeight() - 2);
	}

	protected TextRenderer.TextInfo text = new TextRenderer.TextInfo();
	/**
	 * A null background means no fill, and the canvas is cleared instead; a null highlight colour
	 * means no highlight fill.
	 */
	protected Color bgColor = null, highlightColor = null;
	protected boolean updated = false;
	protected boolean highlighted = false;
	/**
	 * Reports itself as resizable; its size is set directly in resize.
	 */
	private Canvas canvas = new Canvas() {
		@Override
		public boolean isResizable() {
			return true;
		}
	};

	public static class TextInfo {
		protected String text;
		/**
		 * tw is the pixel width measured with AWT font metrics and is 0 when the text is empty or
		 * no font is set; th is the rounded font height and is 0 without a font.
		 */
		protected double tw, th;
		protected Pos alignment;

		public TextInfo() {
		}

		public TextInfo(String text) {
			setText(text);
		}


		public void setAlignment(Pos alignment) {
			this.alignment = alignment;
		}

		public Pos getAlignment() {
			return alignment;
		}

		public void setTextColor(Color textColor) {
			this.textColor = textColor;
		}

		public Color getTextColor() {
			return textColor;
		}

		public double getWidth() {
			return tw;
		}

		public double getHeight() {
			return th;
		}

		/**
		 * Example: W=100, tw=40, right-aligned gives x=floor(100-40-3)=57; with H=20 and th=14,
		 * y=3, and the baseline is drawn at 20-3-1=16. Other alignments keep x=3, and y is clamped
		 * to 0 when the text is taller than the cell.
		 */
		public void drawText(GraphicsContext g, Color bgColor, Canvas c) {
			if (CommonUtil.isEmpty(text)) return;
			double W = c.getWidth(), H = c.getHeight();
			// 3.0 is the horizontal padding from the cell edge
			double x = 3.0, y = 0;
			if (alignment == Pos.CENTER_RIGHT)
				x = Math.floor(W - tw - 3.0);
			else if (alignment == Pos.CENTER)
				x = Math.floor((W - tw)/2.0);
			y = Math.round(((H- th)/2.0));
			if (y < 0) y = 0;
			drawText(g, bgColor, x, H-y-1, W);
		}

		public void drawText(GraphicsContext g, Color bgColor, double x, double y, double boxWidth) {
			if (CommonUtil.isEmpty(text)) return;
			g.setFont(getFont());
			// With no explicit colour, the text is white or black by theme when there is no
			// background, or else a colour chosen to contrast with the background.
			Color textColor = this.textColor;
			if (textColor == null) {
				if (bgColor == null) 
					textColor = UIUtil.darkTheme ? Color.WHITE : Color.BLACK;
				else textColor = CommonUtil.getContrastColor(bgColor);
			}
			g.setFill(textColor);
			g.setFontSmoothingType(FontSmoothingType.LCD);
			g.fillText(text, x, y);
		}

	
		public void setText(String text) {
			// The equality check runs before trimming, so a string that differs only by
			// surrounding spaces still gets stored and remeasured.
			if (CommonUtil.isEqual(text, this.text)) return;
			this.text = text.trim();
			layoutText();
		}

		public String getText() {
			return text;
		}

		public void layoutText() {
			if (CommonUtil.isEmpty(text) || font == null) {
				tw = 0;
				return;
			}
			// Metrics are cached for the current font; setFont clears the cache, so they are
			// fetched again only after a font change.
			if (fm == null) fm = UIUtil.getFontMetrics(font);
			tw = fm.stringWidth(text);
		}

		public void setFont(Font font) {
			if (this.font == font) return;
			if (this.font != null && this.font.equals(font)) return;
			this.font = font;
			th = this.font == null ? 0 : Math.round(UIUtil.getFontHeight(this.font));
			fm = null;
			layoutText();
		}

		public Font getFont() {
			return font;
		}
	
		/**
		 * Chosen from the theme when the TextInfo is created.
		 */
		protected Color textColor = UIUtil.darkTheme ? Color.WHITE : Color.BLACK;
		protected Font font;
		protected FontMetrics fm;	
	}
}
