/*
 * Mutable holder of how one wave degree is drawn. The degree is fixed at construction, and the
 * drawing attributes are set one by one through the setters.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums.WaveDegree;

import java.awt.Color;
import java.awt.Font;

/**
 * How the Elliott wave tool draws the waves of one degree: the font and color of their labels and
 * the width, dash and color of their lines (or the font color, when the line follows it).
 */
public class DegreeDescriptor
{
  public DegreeDescriptor(WaveDegree degree)
  {
    this.degree = degree;
  }

  public WaveDegree getDegree() { return degree; }

  public Font getFont() { return font; }
  public Color getFontColor() { return fontColor; }
  public Color getLineColor() { return lineColor; }
  public boolean isLineUseFontColor() { return lineUseFontColor; }
  public float getLineWidth() { return lineWidth; }
  /**
   * Returns the array itself, so changing its elements changes this descriptor.
   */
  public float[] getLineDash() { return lineDash; }

  public void setFont(Font font) { this.font = font; }
  public void setFontColor(Color fontColor) { this.fontColor = fontColor; }
  public void setLineColor(Color lineColor) { this.lineColor = lineColor; }
  public void setLineUseFontColor(boolean lineUseFontColor) { this.lineUseFontColor = lineUseFontColor; }
  public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
  public void setLineDash(float[] lineDash) { this.lineDash = lineDash; }

  private final WaveDegree degree;
  private Font font;
  private Color fontColor, lineColor;
  /**
   * Starts true, and lineWidth starts at 1; font, both colors and the dash stay null until they
   * are set.
   */
  private boolean lineUseFontColor = true;
  private float lineWidth = 1f;
  private float[] lineDash;
}
