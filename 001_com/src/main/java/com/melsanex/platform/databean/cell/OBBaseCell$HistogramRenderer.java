package com.melsanex.platform.databean.cell;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

/**
 * Draws volume as a bar sized by volume/maxVolume, with an optional text label.
 */
public class OBBaseCell$HistogramRenderer extends TextRenderer{
  
  protected float volume = 0, maxVolume = 0;
  protected boolean alignLeft = false;
  protected boolean showLabel = true, showHistogram = true;
  protected int offset; 
  protected Color fillColor, volumeColor;
  protected float divisions[];

  protected OBBaseCell$HistogramRenderer(OBBaseCell owner){
  }
  
  protected void draw(){

    // A zero-sized canvas has nothing to draw.
    if (getWidth() <= 0 || getHeight() <= 0) return;
    GraphicsContext gc = getGC();
    double width = getWidth();
    double height = getHeight();
    
    gc.clearRect(0, 0, width, height);
    
    if (fillColor != null){
      gc.setFill(fillColor);
      gc.fillRect(0, 0, width, height);
    }
    
    float vol = volume;
    float max = maxVolume;

    // With no volume only the background fill is drawn, and highlight and label are skipped too.
    if (vol <= 0) return;

    if (max > 0 && showHistogram){
      // Clamped to [0,1], so volume 150 with max 100 fills the whole width.
      double per = (double)vol/max;
      if (per > 1) per = 1;
      if (per < 0) per = 0;
      
      // A positive offset with the label shown shrinks the bar area by offset plus 6px padding.
      // For example, width 100 and offset 30 leave 64px. Left-aligned bars are shifted past that
      // area, and right-aligned bars end before it.
      if (offset > 0 && showLabel){
        double pad = 6;
        double w = width - offset - pad;
        int barwidth = (int)Math.round(w * per);
        // Bars of 2px or less are not drawn.
        if (barwidth > 2){
          if (alignLeft) gc.translate(pad+offset, 0);
          drawHistogram(gc, barwidth, w, height);
          if (alignLeft) gc.translate(-(pad+offset), 0);
        }
      }else{
        int barwidth = (int)Math.round(width * per);
        if (barwidth > 2) drawHistogram(gc, barwidth, width, height);
      }
    }
    
    drawHighlightColor();
    
    if (showLabel){
      Color fg = getTextColor();
      // With no text color set, the color follows the theme.
      if (fg == null) fg = UIUtil.darkTheme ? Color.WHITE : Color.BLACK;
      text.setTextColor(fg);
      
      double x, y;
      if (alignLeft) x = 5;
      else x = Math.floor(width - text.getWidth() - 1) - 2;
      y = Math.round((height - text.th)/2);
      if (y < 0) y = 0;
      text.drawText(gc, bgColor, x, height - y - 1, (int)width);
    }
  }
 
  /**
   * Plain single-color bar. Subclasses override this to split it into segments.
   */
  protected void drawHistogram(GraphicsContext gc, int barwidth, double w, double height){
    if (volumeColor == null) return;
    int x = (int)(alignLeft ? 0 : w - barwidth);
    gc.setFill(volumeColor);
    gc.fillRect(x, 0, barwidth, height);
  }
  
  public void clear(){
    maxVolume = 0;
    volume = 0;
    super.clear();
  }
  
  public void setAlignLeft(boolean left){
    if (left == this.alignLeft) return;
    this.alignLeft = left;
    updated = true;
  }

  public void setShowLabel(boolean show){
    if (show == this.showLabel) return;
    this.showLabel = show;
    updated = true;
  }

  public void setShowHistogram(boolean show){
    if (show == this.showHistogram) return;
    this.showHistogram = show;
    updated = true;
  }
  
  public void setFillColor(Color color){
    if (CommonUtil.isEqual(color, this.fillColor)) return;
    this.fillColor = color;
    updated = true;
  }
  public Color getFillColor(){
    return fillColor;
  }
  
  public void setVolumeColor(Color color){
    if (CommonUtil.isEqual(color, this.volumeColor)) return;
    this.volumeColor = color;
    updated = true;
  }
  
  public void setVolume(float volume){
    if (this.volume == volume) return;
    this.volume = volume;
    updated = true;
  }
  
  public void setMaxVolume(float maxVol){
    if (this.maxVolume == maxVol) return;
    this.maxVolume = maxVol;
    updated = true;
  }
}
