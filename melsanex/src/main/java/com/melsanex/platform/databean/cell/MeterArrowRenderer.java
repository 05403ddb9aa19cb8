/*
 * Extends the text renderer to draw a filled meter bar behind the text and an optional up or down
 * arrow beside it. The setters store the percent, direction and fill, and set the updated flag
 * only when a value changes. draw() then paints the layers in order: background, meter, highlight,
 * text, arrow. Both the bar and the arrow follow the renderer's alignment.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.AppConfig;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public class MeterArrowRenderer extends TextRenderer{
  
  static public final Color LIGHTBLUE = new Color(0.6784313917160034D, 0.8470588326454163D, 0.9019607901573181D, 1.0D);
  static public final Color LIGHTGREEN = Color.LIGHTGREEN;
  static public final Color PINK = new Color(1.0D, 0.7529411911964417D, 0.7960784435272217D, 1.0D);
  private static final Color UP = Color.rgb(0, 122, 204);
  private static final Color UP_GREEN = Color.rgb(20, 140, 40);
  private static final Color DOWN = Color.rgb(220, 35, 0);
  private Color fill = Color.rgb(0, 122, 204);
  /**
   * The fraction of the cell width the meter fills, expected as 0 to 1.
   */
  private double per;
  /**
   * Null means no arrow is drawn; true draws an upward arrow, false a downward one.
   */
  private Boolean up;
  private boolean showArrow = true, showMeter = true;
  
  public MeterArrowRenderer(boolean showMeter){
    this.showMeter = showMeter;
  }
  
  public MeterArrowRenderer(){
  }
  
  protected void draw(){
    GraphicsContext gc = getGC();
    // A missing or transparent background is cleared first so earlier frames don't show through.
    if (bgColor == null || !bgColor.isOpaque()) gc.clearRect(0, 0, getWidth(), getHeight());
    drawBG();
    
    if (fill != null && showMeter){
      // The meter width is rounded to whole pixels, so width 80 and per 0.25 give a 20 px bar, and
      // anything under half a pixel draws nothing.
      int w = (int)Math.round(getWidth()*per);
      if(w > 0){
        gc.setFill(fill);
        switch(getAlignment()){
          case BOTTOM_LEFT:
          case TOP_LEFT:
          case BASELINE_LEFT:
          case CENTER_LEFT:{
            gc.fillRect(0, 1, w, getHeight()-2);
            break;
          }
          case BOTTOM_RIGHT:
          case TOP_RIGHT:
          case BASELINE_RIGHT:
          case CENTER_RIGHT:{
            gc.fillRect(getWidth()-w, 1, w, getHeight()-2);
            break;
          }
          case BASELINE_CENTER:
          case TOP_CENTER:
          case BOTTOM_CENTER:
          case CENTER:
          default:{
            // The centred bar uses integer w/2, so an odd width sits half a pixel left.
            gc.fillRect(getWidth()/2-w/2, 1, w, getHeight()-2);
          }
        }
      }
    }
    
    drawHighlightColor();
    drawText();
    
    if (!showArrow) return;
    Boolean up = this.up;
    if (up == null) return;
    double width = getWidth();
    // The default case, which covers right alignment, puts the arrow centre 12 px left of where
    // the text starts.
    double x = Math.floor(width - text.getWidth() - 9 - 3);
    switch (getAlignment()){
      case BOTTOM_CENTER:
      case BASELINE_CENTER:
      case TOP_CENTER:
      case CENTER:{
        x = width/2 - text.getWidth()/2 - 9 - 3;
        break;
      }
      case BOTTOM_LEFT:
      case BASELINE_LEFT:
      case TOP_LEFT:
      case CENTER_LEFT:{
        // Left-aligned text puts the arrow centre 12 px to the right of the text's end.
        x = 3 + text.getWidth() + 9;
        break;
      }
    }
    
    // Translating to the arrow centre lets the shape use offsets from 0,0, and the finally block
    // undoes it even if drawing throws.
    double y = getHeight()/2;
    gc.translate(x, y);
    try{
    // The shaft is 6 px wide (hw 3) and 12 px tall (hh 6); the head spans 14 px (ind 7) and its
    // tip is 6 px from the centre.
    int ax = 0, ay = 0, hw = 3, hh = 6, ind = 7;
    if (up){
      gc.setFill(AppConfig.isBSGreen() ? UP_GREEN : UP);
      gc.beginPath();
      gc.moveTo(ax-hw, ay+hh);
      gc.lineTo(ax+hw, ay+hh);
      gc.lineTo(ax+hw, ay-hh+ind);
      gc.lineTo(ax+ind, ay-hh+ind);
      gc.lineTo(ax, ay-hh);
      gc.lineTo(ax-ind, ay-hh+ind);
      gc.lineTo(ax-hw, ay-hh+ind);
      gc.closePath();
      gc.fill();
    }else{
      gc.setFill(DOWN);
      gc.beginPath();
      gc.moveTo(ax-hw, ay-hh);
      gc.lineTo(ax+hw, ay-hh);
      gc.lineTo(ax+hw, ay+hh-ind);
      gc.lineTo(ax+ind, ay+hh-ind);
      gc.lineTo(ax, ay+hh);
      gc.lineTo(ax-ind, ay+hh-ind);
      gc.lineTo(ax-hw, ay+hh-ind);
      gc.closePath();
      gc.fill();
    }    
    }finally{
      gc.translate(-x, -y);
    }
  }
  
  /**
   * Resetting direction and percent before the base clear leaves no stale arrow or bar.
   */
  public void clear(){
    setDirection(null);
    setPercent(0);
    super.clear();
  }
  
  public void setDirection(Boolean up){
    if (this.up == up) return;
    this.up = up;
    updated = true;
  }
  
  public void setPercent(double per){
    if (this.per == per) return;
    this.per = per;
    updated = true;
  }
  
  public void setFill(Color fill){
    if (CommonUtil.isEqual(fill, this.fill)) return;
    this.fill = fill;
    updated = true;
  }
  
  /**
   * This does not set updated, so the change shows only when something else triggers a redraw.
   */
  public void setShowArrow(boolean arrow){
    this.showArrow = arrow;
  }
  public boolean isShowArrow(){return showArrow;}
  
  public void setShowMeter(boolean meter){
    this.showMeter = meter;
  }
  public boolean isShowMeter(){return showMeter;}
}
