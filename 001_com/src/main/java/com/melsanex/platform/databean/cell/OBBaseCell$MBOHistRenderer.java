package com.melsanex.platform.databean.cell;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.FontInfo;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Iterator;
import java.util.List;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.text.FontSmoothingType;

/**
 * Histogram whose bar is split into one segment per order, each sized by its share of totalSize.
 */
public class OBBaseCell$MBOHistRenderer extends OBBaseCell$HistogramRenderer{

  protected OBBaseCell$MBOHistRenderer(OBBaseCell owner){
    super(owner);
  }
  
  protected Color orderColor;
  protected float[] orderSizes;
  protected float totalSize, filter;
  protected List piqs;
  protected FontInfo mboFont;
  protected ColorInfo piqMarker;
  
  private FontMetrics fm;
  private Font fmFont;
  private javafx.scene.text.Font fxFont;
  private Color fxColor;
  
  protected void drawHistogram(GraphicsContext gc, int barwidth, double w, double height){
    if (volumeColor == null) return;
    
    float[] orderSizes = this.orderSizes;
    // With no order sizes or no order color, fall back to the plain bar plus queue markers.
    if (orderSizes == null || orderSizes.length == 0 || orderColor == null){
      super.drawHistogram(gc, barwidth, w, height);
      drawPIQ(gc, barwidth, w, height);
      return;
    }

    updateFont();
    
    int x = (int)(alignLeft ? 0 : w - barwidth);
    int remaining = barwidth;
    float inset = 0;
    float tsize = totalSize;
    for(float size : orderSizes){
      // len is the order's share of the total, so size 20 of 100 on a 50px bar gives 10px.
      float len = size / tsize;
      int ibar = Math.round(len * barwidth);
      // Orders that are too narrow or below the filter are accumulated and drawn in the volume color
      if (ibar <= 4 || size < filter){
        inset += len;
      }else{
        // Skipped small shares are drawn as one volume-colored block before the next wide order.
        // For example, 0.04 + 0.06 on 50px gives 5px.
        int ibarInset = Math.round(inset * barwidth);
        if (ibarInset > 0){
          gc.setFill(volumeColor);
          gc.fillRect(x, 0, ibarInset, height);
          x += ibarInset;
          remaining -= ibarInset;
        }
        
        gc.setFill(orderColor);
        // The last pixel of each segment is painted in the volume color to separate adjacent
        // orders.
        gc.fillRect(x, 0, ibar-1, height);

        gc.setFill(volumeColor);
        gc.fillRect(x+ibar-1, 0, 1, height);

        if (mboFont.isEnabled()){
          // Sizes under 1000 are shown as integers and larger ones through TimeFormatter.format. A
          // label is drawn only if its AWT-measured width fits in the segment.
          String sslen = (size < 1000 ? ""+(int)size : TimeFormatter.format(size));
          int width = fm.stringWidth(sslen);
          if (width <= ibar){
            double y = Math.round((height - fm.getMaxAscent())/2);
            if (y < 0) y = 0;
            gc.setFont(fxFont);
            gc.setFill(fxColor);
            gc.setFontSmoothingType(FontSmoothingType.LCD);
            gc.fillText(sslen, x + (ibar-width)/2, height - y - 1);
          }
        }
        x += ibar;
        inset = 0;
        remaining -= ibar;
      }
    }
    
    // Trailing small orders and rounding leftovers are filled with the volume color.
    if (remaining > 0){
      gc.setFill(volumeColor);
      gc.fillRect(x, 0, remaining, height);
    }

    drawPIQ(gc, barwidth, w, height);
  }
  
  private void drawPIQ(GraphicsContext gc, int barwidth, double w, double height){
    if (CommonUtil.isNullOrEmpty(piqs) || volume <= 0 || !piqMarker.isEnabled()) return;
    gc.setFill(piqMarker.getColorFX());
    for(Iterator iter=piqs.iterator(); iter.hasNext();){
      float piq = (Float)iter.next();
      // A marker sits at piq/volume along the bar, or at the bar end when piq >= volume, and is
      // 2px wide. For example, piq 25, volume 100 and an 80px bar give 20px from the aligned edge.
      int bar = (piq >= volume ? barwidth : (int)((piq/volume)*barwidth));
      int x = (int)(alignLeft ? bar : w - bar);
      gc.fillRect(x, 0, 2, height);
    }
  }

  private void updateFont(){
    // Metrics, FX font and color are rebuilt only when getFont returns a different object.
    if (fmFont == mboFont.getFont()) return;
    
    fmFont = mboFont.getFont();
    fm = UIUtil.getFontMetrics(fmFont);
    fxFont = UIUtil.toFXFont(fmFont);
    fxColor = UIUtil.toFXColor(mboFont.getColor());
  }
}
