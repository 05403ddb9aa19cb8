/*
 * Holds the order book's Settings and picks the bid and ask fills per theme and row.
 * HistogramRenderer.draw paints in a fixed order: it clears, applies the fill, draws the bar
 * through drawHistogram, then the highlight, then the label. MBOHistRenderer overrides
 * drawHistogram to split the bar into order segments and mark queue positions. Every setter flags
 * updated only when the value actually changes.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.Settings;
import com.melsanex.platform.databean.TableColumnInfo;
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
 * Base for order book cells. Rows are OrderBookRow items and settings are the book's
 * OrderBookSettings, taken from the format source; all drawing goes through renderer.
 */
public class OBBaseCell extends BaseCell
{
  /**
   * Null when the cell has no format source, and again after destroy().
   */
  protected Settings settings;

  public OBBaseCell(TableColumnInfo info, RowFormatSource rs)
  {
    super(info, rs);
    if (rs != null) settings = rs.getSettings();
  }

  @Override
  public void destroy()
  {
    super.destroy();
    settings = null;
  }

  /** The bid side fill: green or blue as the buy/sell colors are set, shaded by row in light themes. */
  protected Color getBuyFill()
  {
    // In light themes even and odd rows alternate shades; for example, row index 4 uses the LIGHT1
    // color.
    if (UIUtil.darkTheme) return (AppConfig.isBSGreen() ? DOMBaseCell.GREEN_DARK : DOMBaseCell.BLUE_DARK);
    boolean even = getTableRow().getIndex() % 2 == 0;
    if (AppConfig.isBSGreen()) return even ? DOMBaseCell.GREEN_LIGHT1 : DOMBaseCell.GREEN_LIGHT2;
    return even ? DOMBaseCell.BLUE_LIGHT1 : DOMBaseCell.BLUE_LIGHT2;
  }

  /** The ask side fill, shaded by row in light themes. */
  protected Color getSellFill()
  {
    if (UIUtil.darkTheme) return DOMBaseCell.RED_DARK;
    return getTableRow().getIndex() % 2 == 0 ? DOMBaseCell.RED_LIGHT1 : DOMBaseCell.RED_LIGHT2;
  }


  /**
   * Draws volume as a bar sized by volume/maxVolume, with an optional text label.
   */
  public static class HistogramRenderer extends TextRenderer{
  
    protected float volume = 0, maxVolume = 0;
    protected boolean alignLeft = false;
    protected boolean showLabel = true, showHistogram = true;
    /**
     * The width reserved for the label when it is shown and offset is positive.
     */
    protected int offset; 
    protected Color fillColor, volumeColor;
    protected float divisions[];

    protected HistogramRenderer(OBBaseCell owner){
    }
  
    protected void draw(){

      // A zero-sized canvas has nothing to draw.
      if (getWidth() <= 0 || getHeight() <= 0) return;
      GraphicsContext gc = getGC();
      double width = getWidth();
      double height = getHeight();
    
      // Clearing first keeps a shorter bar from leaving the old bar's pixels behind.
      gc.clearRect(0, 0, width, height);
    
      if (fillColor != null){
        gc.setFill(fillColor);
        gc.fillRect(0, 0, width, height);
      }
    
      // Local copies keep one pair of values for the whole draw.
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
            // The translation is undone right after, so the highlight and label use untranslated
            // coordinates.
            if (alignLeft) gc.translate(pad+offset, 0);
            drawHistogram(gc, barwidth, w, height);
            if (alignLeft) gc.translate(-(pad+offset), 0);
          }
        }else{
          // Without an offset the bar spans the full width; for example, per 0.5 on 120px gives
          // 60px.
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
        // The label is centered vertically; for example, height 20 and text height 12 give y 4 and
        // a baseline at 15.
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
      // Right-aligned bars end at w; for example, w 64 and bar 32 start at x 32.
      int x = (int)(alignLeft ? 0 : w - barwidth);
      gc.setFill(volumeColor);
      gc.fillRect(x, 0, barwidth, height);
    }
  
    public void clear(){
      // With both volumes reset, the next draw shows only the fill.
      maxVolume = 0;
      volume = 0;
      super.clear();
    }
  
    public void setAlignLeft(boolean left){
      // These setters return early on an unchanged value and leave updated as it is.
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
      // Floats are compared exactly, so any difference at all marks the renderer updated.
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

  /**
   * Histogram whose bar is split into one segment per order, each sized by its share of totalSize.
   */
  public static class MBOHistRenderer extends OBBaseCell.HistogramRenderer{

    protected MBOHistRenderer(OBBaseCell owner){
      super(owner);
    }
  
    /**
     * orderSizes are drawn in array order from the aligned edge, and each size is divided by
     * totalSize; orders smaller than filter are merged into the plain volume color. piqs holds
     * Float positions on the same scale as volume.
     */
    protected Color orderColor;
    protected float[] orderSizes;
    protected float totalSize, filter;
    protected List piqs;
    protected FontInfo mboFont;
    protected ColorInfo piqMarker;
  
    /**
     * A cache keyed by the AWT font object, filled by updateFont().
     */
    private FontMetrics fm;
    private Font fmFont;
    private javafx.scene.text.Font fxFont;
    private Color fxColor;
  
    protected void drawHistogram(GraphicsContext gc, int barwidth, double w, double height){
      if (volumeColor == null) return;
    
      // Reading the field once keeps the loop on a single array even if the field is replaced
      // meanwhile.
      float[] orderSizes = this.orderSizes;
      // With no order sizes or no order color, fall back to the plain bar plus queue markers.
      if (orderSizes == null || orderSizes.length == 0 || orderColor == null){
        super.drawHistogram(gc, barwidth, w, height);
        drawPIQ(gc, barwidth, w, height);
        return;
      }

      // Needed before the loop, because the labels use fm, fxFont and fxColor.
      updateFont();
    
      int x = (int)(alignLeft ? 0 : w - barwidth);
      // remaining counts the pixels of barwidth that are not painted yet, so the leftover can be
      // filled after the loop.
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
              // Vertical centering uses the font's maximum ascent.
              double y = Math.round((height - fm.getMaxAscent())/2);
              if (y < 0) y = 0;
              gc.setFont(fxFont);
              gc.setFill(fxColor);
              gc.setFontSmoothingType(FontSmoothingType.LCD);
              // The label is centered in the segment using integer division; for example, ibar 40
              // and width 15 give an offset of 12.
              gc.fillText(sslen, x + (ibar-width)/2, height - y - 1);
            }
          }
          x += ibar;
          // The merged share is drawn once and then reset before the next order.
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
      // Markers are skipped when there are no queue positions, no volume, or the marker is
      // disabled.
      if (CommonUtil.isEmpty(piqs) || volume <= 0 || !piqMarker.isEnabled()) return;
      gc.setFill(piqMarker.getColorFX());
      for(Iterator iter=piqs.iterator(); iter.hasNext();){
        // Every element must be a Float, or the cast throws.
        float piq = (Float)iter.next();
        // A marker sits at piq/volume along the bar, or at the bar end when piq >= volume, and is
        // 2px wide. For example, piq 25, volume 100 and an 80px bar give 20px from the aligned edge.
        int bar = (piq >= volume ? barwidth : (int)((piq/volume)*barwidth));
        // Each marker is 2px wide and drawn to the right of x; with right alignment, x counts back
        // from w.
        int x = (int)(alignLeft ? bar : w - bar);
        gc.fillRect(x, 0, 2, height);
      }
    }

    private void updateFont(){
      // Metrics, FX font and color are rebuilt only when getFont returns a different object.
      if (fmFont == mboFont.getFont()) return;
    
      fmFont = mboFont.getFont();
      fm = UIUtil.getFontMetrics(fmFont);
      fxFont = UIUtil.toFxFont(fmFont);
      fxColor = UIUtil.toFxColor(mboFont.getColor());
    }
  }
}
