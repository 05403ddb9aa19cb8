/*
 * Holds one line of text in a padded rectangle and paints it onto an AWT graphics context. The
 * constructor and pack measure the text with the font's metrics and size the box, keeping its
 * current top-left corner, while the owning component sets the location. draw then fills the
 * background, strokes the outline and prints the text, in that order, and puts back the
 * antialiasing hint and the clip it changed. The size is recomputed only in pack, so after setText
 * or setPadding a caller packs again before painting.
 */
package com.melsanex.platform.ui.draw;

import com.melsanex.common.Enums.Text.Outline;
import com.melsanex.common.ui.UIUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

/**
 * A line of text in a box: padding around the text, an optional filled background and an outline.
 * pack sizes the box to its text; the location is set by the component that owns the box.
 */
public class TextBox extends DrawComponent
{
  private String text;
  private Font font;
  private Insets padding;
  private boolean filled;
  private Outline outline = Outline.NONE;
  private Color background = Color.WHITE, foreground = Color.BLACK;
  private int maxWidth = Integer.MAX_VALUE;

  /**
   * Creates a box sized to the text. When filled is set, the background is painted behind the
   * text.
   */
  public TextBox(String text, Font font, Insets padding, boolean filled)
  {
    // Null text becomes empty so pack and draw can measure and print it without a check; empty
    // text packs to the padding width alone.
    this.text = text == null ? "" : text;
    this.font = font;
    // With no padding the box is exactly the text's advance width by the font's ascent plus
    // descent.
    this.padding = padding == null ? new Insets(0, 0, 0, 0) : padding;
    this.filled = filled;
    pack();
  }

  public String getText() { return text; }
  public void setText(String text) { this.text = text == null ? "" : text; }

  public void setPadding(int top, int left, int bottom, int right) { padding = new Insets(top, left, bottom, right); }
  public void setMaxWidth(int maxWidth) { this.maxWidth = maxWidth; }
  public void setOutline(Outline outline) { this.outline = outline == null ? Outline.NONE : outline; }
  public Color getBackground() { return background; }
  public void setBackground(Color background) { this.background = background; }
  public Color getForeground() { return foreground; }
  public void setForeground(Color foreground) { this.foreground = foreground; }

  /** Sizes the box to the text plus the padding, no wider than the maximum width. */
  public void pack()
  {
    FontMetrics fm = UIUtil.getFontMetrics(font);
    int w = fm.stringWidth(text) + padding.left + padding.right;
    int h = fm.getAscent() + fm.getDescent() + padding.top + padding.bottom;
    // Only the width is capped: with maxWidth 50 and text 80 pixels wide plus 6 of padding, the
    // box is 50 wide and draw clips the rest of the text.
    setBounds(getLeft(), getTop(), Math.min(w, maxWidth), h);
  }

  /** Paints the background, the outline and the text, clipped to the box. */
  public void draw(Graphics2D gc)
  {
    if (!isVisible()) return;
    int x = (int)getLeft(), y = (int)getTop(), w = (int)getWidth(), h = (int)getHeight();
    // The caller's hint is saved so it can be put back once the shapes are drawn; the text itself
    // is printed under the caller's hint.
    Object aa = gc.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    if (filled && background != null) {
      gc.setColor(background);
      if (outline == Outline.ROUNDED) gc.fillRoundRect(x, y, w, h, 6, 6);
      else gc.fillRect(x, y, w, h);
    }
    if (outline != Outline.NONE) {
      gc.setColor(foreground);
      // The outline is drawn one pixel inside so its right and bottom strokes stay within the w by
      // h box.
      if (outline == Outline.ROUNDED) gc.drawRoundRect(x, y, w - 1, h - 1, 6, 6);
      else gc.drawRect(x, y, w - 1, h - 1);
    }
    gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa);
    java.awt.Shape clip = gc.getClip();
    // clipRect intersects with the caller's clip, so text longer than the box is cut at its edges;
    // the saved clip is restored after the text.
    gc.clipRect(x, y, w, h);
    gc.setFont(font);
    gc.setColor(foreground);
    // The baseline sits one ascent below the top padding: top padding 1 and ascent 10 put it 11
    // pixels below the box top.
    gc.drawString(text, x + padding.left, y + padding.top + gc.getFontMetrics().getAscent());
    gc.setClip(clip);
  }

  @Override
  protected void paint(Graphics2D gc) { draw(gc); }
}
