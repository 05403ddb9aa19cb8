package com.melsanex.platform.databean.cell;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;

import java.awt.FontMetrics;

import javafx.geometry.Pos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontSmoothingType;

public class TextRenderer$TextInfo {
	protected String text;
	protected double tw, th;
	protected Pos alignment;

	public TextRenderer$TextInfo() {
	}

	public TextRenderer$TextInfo(String text) {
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

	public void drawText(GraphicsContext g, Color bgColor, Canvas c) {
		if (CommonUtil.isEmpty(text)) return;
		double W = c.getWidth(), H = c.getHeight();
		// 3.0 is the horizontal padding from the cell edge
		double x = 3.0, y = 0;
		if (alignment == Pos.CENTER_RIGHT)
			x = Math.floor(W - tw - 3.0);
		else if (alignment == Pos.CENTER)
			x = Math.floor((W - tw)/2.0);
		// Centres the text vertically, clamped at 0 when the text is taller than the cell, with
		// the baseline at H-y-1. For example, H 20 and th 14 give y 3 and baseline 16.
		y = Math.round(((H- th)/2.0));
		if (y < 0) y = 0;
		drawText(g, bgColor, x, H-y-1, W);
	}

	public void drawText(GraphicsContext g, Color bgColor, double x, double y, double boxWidth) {
		if (CommonUtil.isEmpty(text)) return;
		g.setFont(getFont());
		Color textColor = this.textColor;
		// With no text colour set, use a contrast to the background, or the theme default when
		// there is no background.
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
		if (CommonUtil.isEqual((Object) text, (Object) this.text)) return;
		// Text is stored trimmed and its width is remeasured on every change.
		this.text = text.trim();
		layoutText();
	}

	public String getText() {
		return text;
	}

	public void layoutText() {
		// Width is 0 when there is no text or no font.
		if (CommonUtil.isEmpty(text) || font == null) {
			tw = 0;
			return;
		}
		if (fm == null) fm = UIUtil.getFontMetrics(font);
		tw = fm.stringWidth(text);
	}

	public void setFont(Font font) {
		if (this.font == font) return;
		if (this.font != null && this.font.equals(font)) return;
		this.font = font;
		th = this.font == null ? 0 : Math.round(UIUtil.getFontHeight(this.font));
		// Cached metrics belong to the old font, so they must be dropped.
		fm = null;
		layoutText();
	}

	public Font getFont() {
		return font;
	}
	
	protected Color textColor = UIUtil.darkTheme ? Color.WHITE : Color.BLACK;
	protected Font font;
	protected FontMetrics fm;	
}
