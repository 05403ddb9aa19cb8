/*
 * A base cell for depth-of-market tables whose rows hold DOMRow items, drawn through the renderer
 * inherited from BaseCell. updateItem picks the text colour from the theme, then the column
 * colour, then the row format, sets a striped background that marks the last-price row, and passes
 * the value to format for subclasses to draw. Helpers give buy and sell fills that alternate by
 * row index in the light theme and format volumes. The nested HistogramRenderer draws a
 * proportional volume bar with a label, and MBOHistRenderer splits that bar into per-order
 * segments with optional size labels and PIQ markers.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.RowFormat;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.Settings;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.FontInfo;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.List;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;
import javafx.scene.control.TableRow;
import javafx.scene.text.FontSmoothingType;

public class DOMBaseCell extends BaseCell
{
  /**
   * Remains null when the cell is built without a format source; getRowBg then returns no
   * highlight.
   */
  protected Settings settings;
  
  public DOMBaseCell(TableColumnInfo info, Color fg, Color bg, Color bgHilite, RowFormatSource rs)
  {
    super(info, fg, bg, bgHilite, rs);
    if (rs!=null) settings = rs.getSettings();
  }

  public DOMBaseCell(TableColumnInfo info, RowFormatSource rs)
  {
    super(info, rs);
    if (rs!=null) settings = rs.getSettings();
  }

  @Override
  public void destroy()
  {
    super.destroy();
    settings = null;
  }

  /**
   * Final, so subclasses change behaviour through format, isClearOnEmpty and getRowBg rather than
   * by overriding this method.
   */
  @Override
  protected final void updateItem(Object value, boolean empty)
  {
    super.updateItem(value, empty);
    TableRow row = getTableRow();
    if (row==null)
    {
      renderer.clear();
      return;
    }
    
    DOMRow dr = (DOMRow)row.getItem();
    if (dr==null)
    {
      renderer.clear();
      return;
    }

    RowFormat format = (formatSrc==null ? null : formatSrc.getFormat(row));

    if (isDark()) renderer.setTextWhite();
    else renderer.setTextBlack();
    
    renderer.setBGColor(stripe(getRowBg(dr)));
    
    if (textColor!=null) renderer.setTextColor(textColor);
    
    // Later settings override earlier ones: a format foreground beats the column colour, and a
    // format with only a background gets a contrasting text colour.
    if (format!=null)
    {
      row.setStyle(format.getStyle());
      if (format.getForeground()!=null) renderer.setTextColor(format.getForeground());
      else if (format.getBackground()!=null) renderer.setTextColor(CommonUtil.getContrastColor(format.getBackground()));
    }
    else row.setStyle(null);

    // The background and row style are already set, so an empty cell still shows its striping
    // while its text is cleared.
    if (isClearOnEmpty() && (value==null || empty))
    {
      renderer.clearExceptBg();
      return;
    }
    
    // Exceptions from format are printed and kept from propagating out of updateItem.
    try
    {
      format(dr, value);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  
  protected boolean isClearOnEmpty()
  {
    return true;
  }

  protected void fillRowBg(DOMRow dr)
  {
    Color c = getRowBg(dr);
    if (c!=null) renderer.setBGColor(stripe(c));
  }
  
  protected Color getRowBg(DOMRow dr)
  {
    DOMSettings ds = (DOMSettings)settings;
    if (ds==null) return null;
    // Marks the row only when the last-price colour is enabled and the row is flagged as the last
    // price.
    if (!ds.getLastPriceRow().isEnabled()) return null;
    if (!dr.isHighlightLast()) return null;
    ColorInfo ci = ds.getLastPriceRow(); 
    if (!ci.isEnabled()) return null;
    return ci.getColorFX();
  }
  
  protected Color getBuyFill()
  {
    // Dark theme ignores the row index. In the light theme, even rows get the first shade and odd
    // rows the second, so row 3 gets GREEN_LIGHT2 or BLUE_LIGHT2; this needs a non-null table row.
    if (UIUtil.darkTheme) return (AppConfig.isBSGreen() ? GREEN_DARK : BLUE_DARK);
    TableRow row = getTableRow();
    return (AppConfig.isBSGreen() ? (row.getIndex()%2==0 ? GREEN_LIGHT1 : GREEN_LIGHT2) : (row.getIndex()%2==0 ? BLUE_LIGHT1 : BLUE_LIGHT2));
  }
  
  protected Color getSellFill()
  {
    if (UIUtil.darkTheme) return RED_DARK;
    TableRow row =  getTableRow();
    return (row.getIndex()%2==0 ? RED_LIGHT1 : RED_LIGHT2);
  }

  protected String formatVol(float vol, MWInstrument ins)
  {
    // A volume of zero is shown as blank.
    if (vol==0) return "";
    if (!((DOMSettings)settings).isFormatMK())
    {
      return CommonUtil.formatDecimal(CommonUtil.scale(vol, 5.0), 5);
    }
    else
    {
      if (ins!=null && ins.supportsFractionalVolume()) return TimeFormatter.formatFractionalVolume(vol, ins);

      // Whole volumes within ±10000 are printed plainly, so 2500.4 becomes "2500"; larger values
      // such as 12000 go to formatIntVolume.
      int v = Math.round(vol);
      if (v<=10000 && v>=-10000) return ""+v;
      return TimeFormatter.formatIntVolume(v);
    }
  }
  
  /** Sets the highlight state of the cell's renderer. */
  public void setHighlighted(boolean flag)
  {
    TextRenderer nr = renderer;
    nr.setHighlighted(flag);
    // postUpdate follows the change so the renderer can redraw with the new highlight.
    nr.postUpdate();
  }
  
  protected static final Color VOL_BAR_DARK = Color.rgb(140, 140, 140, 102 / 255.0);
  protected static final Color VOL_BAR_LIGHT = Color.rgb(180, 180, 180, 102 / 255.0);
  
  public static final Color RED_DARK = Color.rgb(200, 0, 0, 102 / 255.0);
  public static final Color GREEN_DARK = Color.rgb(0, 150, 0, 76 / 255.0);
  public static final Color BLUE_DARK = Color.rgb(0, 50, 180, 76 / 255.0);

  public static final Color GREEN_LIGHT1 = Color.rgb(215, 240, 215);
  public static final Color GREEN_LIGHT2 = Color.rgb(170, 240, 170);

  public static final Color BLUE_LIGHT1 = Color.rgb(210, 235, 255);
  public static final Color BLUE_LIGHT2 = Color.rgb(170, 215, 255);

  public static final Color RED_LIGHT1 = Color.rgb(255, 220, 225);
  public static final Color RED_LIGHT2 = Color.rgb(255, 205, 210);

  public static class HistogramRenderer extends TextRenderer
  { 
    protected HistogramRenderer(DOMBaseCell parent)
    {
    }
    
    @Override
    protected void draw()
    {
      double width = getWidth();
      double height = getHeight();
     
      // A zero-size canvas draws nothing, not even the fill.
      if (width<=0 || height<=0) return;
      
      GraphicsContext gc = getGC();
      gc.clearRect(0, 0, width, height);
      
      if (fillColor!=null)
      {
        gc.setFill(fillColor);
        gc.fillRect(0, 0, width, height);
      }

      // With no positive volume, only the fill is drawn: no bar, highlight or label.
      if (volume<=0) return;

      if (maxVolume>0 && showHistogram)
      {
        // Clamped to 0..1; for example, volume 300 against max 1200 on a 100-px cell gives ratio
        // 0.25 and a 25-px bar.
        double ratio = (double)volume/maxVolume;
        if (ratio>1) ratio=1;
        if (ratio<0) ratio=0;
        // With a label offset, the bar uses width-offset-6; for example, width 200 and offset 40
        // give 154 px, so ratio 0.5 gives 77 px. A left-aligned bar is shifted past the label and
        // the shift is undone afterwards.
        if (offset>0 && showLabel)
        {
          double w = width-offset-6;
          int vol = (int)Math.round(w*ratio);
          // Bars of 2 px or less are skipped.
          if (vol>2)
          {
            if (alignLeft) gc.translate(offset+6, 0);
            drawHistogram(gc, vol, w, height);
            if (alignLeft) gc.translate(-(offset+6), 0);
          }
        }
        else
        {
          int vol = (int)Math.round(width*ratio);
          if (vol>2) drawHistogram(gc, vol, width, height);
        }
      }

      drawHighlightColor();
      
      if (showLabel)
      {
        Color textColor = getTextColor();
        if (textColor==null) textColor = (UIUtil.darkTheme ? Color.WHITE : Color.BLACK);
        text.setTextColor(textColor);
        // Left-aligned text starts at x=5; right-aligned text ends about 3 px before the right
        // edge.
        double x = (textAlignLeft ? 5 : Math.floor(width - text.getWidth() - 1) - 2);
        // Centres the text vertically, clamped at the top, and draws at baseline height-y-1.
        double y = Math.round((height-text.th)/2.);
        if (y<0) y = 0;
        text.drawText(gc, bgColor, x, height-y-1, (int)width);
      }
    }

    protected void drawHistogram(GraphicsContext gc, int vol, double width, double height)
    {
      if (volumeColor==null) return;
      // A right-aligned bar grows in from the right edge.
      int x = (alignLeft ? 0 : (int)(width-vol));
      gc.setFill(volumeColor);
      gc.fillRect(x, 0, vol, height);
    }
    
    @Override
    public void clear()
    {
      maxVolume = volume = 0;
      super.clear();
    }

    public void setAlignLeft(boolean b)
    {
      // Each setter sets updated only when the value actually changes, so unchanged values do not
      // ask for a redraw.
      if (b==alignLeft) return;
      alignLeft = b;
      updated = true;
    }
    
    public void setTextAlignLeft(boolean b)
    {
      if (b==textAlignLeft) return;
      textAlignLeft = b;
      updated = true;
    }

    public void setShowLabel(boolean b)
    {
      if (b==showLabel) return;
      showLabel = b;
      updated = true;
    }

    public void setShowHistogram(boolean b)
    {
      if (b==showHistogram) return;
      showHistogram = b;
      updated = true;
    }
    
    public void setFillColor(Color c)
    {
      if (CommonUtil.isEqual(c, fillColor)) return;
      fillColor = c;
      updated = true;
    }
    
    public Color getFillColor()
    {
      return fillColor;
    }

    public void setVolumeColor(Color c)
    {
      if (CommonUtil.isEqual(c, volumeColor)) return;
      volumeColor = c;
      updated = true;
    }

    public void setVolume(float v)
    {
      if (volume==v) return;
      volume = v;
      updated = true;
    }

    public void setMaxVolume(float v)
    {
      if (maxVolume==v) return;
      maxVolume = v;
      updated = true;
    }

    protected float volume = 0;
    protected float maxVolume = 0;
    protected boolean alignLeft = false;
    protected boolean showLabel = true;
    protected boolean showHistogram = true;
    protected boolean textAlignLeft = false;
    /**
     * Never set in this class; only a positive value reserves label space in draw.
     */
    protected int offset;
    protected Color fillColor;
    protected Color volumeColor;
    protected float[] divisions;
  };

  public static class MBOHistRenderer extends HistogramRenderer
  {
    protected MBOHistRenderer(DOMBaseCell parent)
    {
      super(parent);
    }

    @Override
    protected void drawHistogram(GraphicsContext gc, int vol, double width, double height)
    {
      if (volumeColor==null) return;
      // Without order sizes or an order colour, the plain bar is drawn, still with PIQ markers.
      if (orderSizes==null || orderSizes.length==0 || orderColor==null)
      {
        super.drawHistogram(gc, vol, width, height);
        drawPIQ(gc, vol, width, height);
        return;
      }
      updateFont();
      float lastLevel = 0;
      int x = (alignLeft ? 0 : (int)(width-vol));
      int remain = vol;
      // Each order gets round(level/totalSize*vol) px. For example, with vol 100 and totalSize 50,
      // an order of 1 (2 px) is folded into lastLevel, and the next order of 20 gets 40 px after a
      // 2-px plain fill for the folded share.
      for(float level : orderSizes)
      {
        float ratio = level/totalSize;
        int w = Math.round(ratio*vol);
        // Orders of 4 px or less, or below the filter, are not drawn alone; their share is added
        // to lastLevel.
        if (w>4 && level>=filter)
        {
          int aw = Math.round(lastLevel*vol);
          if (aw>0)
          {
            gc.setFill(volumeColor);
            gc.fillRect(x, 0, aw, height);
            x += aw;
            remain -= aw;
          }
          
          gc.setFill(orderColor);
          // The last pixel of each segment is painted in the volume colour as a divider.
          gc.fillRect(x, 0, w-1, height);
          gc.setFill(volumeColor);
          gc.fillRect(x+w-1, 0, 1, height);

          if (mboFont.isEnabled())
          {
            // Sizes under 1000 show as whole numbers; larger ones use formatFloatVolume.
            String s = (level<1000 ? ""+(int)(level) : TimeFormatter.formatFloatVolume(level));
            int sw = fm.stringWidth(s);
            
            // The label is drawn only when it fits inside its segment.
            if (sw<=w)
            {
              double th = fm.getMaxAscent();
              double offY = Math.round((height-th)/2.);
              if (offY<0) offY = 0;
              gc.setFont(fxFont);
              gc.setFill(fxColor);
              gc.setFontSmoothingType(FontSmoothingType.LCD);
              gc.fillText(s, x+(w-sw)/2, height-offY-1);
            }
          }
          
          x += w;
          lastLevel = 0;
          remain -= w;
        }
        else
        {
          lastLevel += ratio;
        }
      }
      
      // Any width left over from rounding or from trailing folded orders is filled with the volume
      // colour.
      if (remain>0)
      {
        gc.setFill(volumeColor);
        gc.fillRect(x, 0, remain, height);
      }
            
      drawPIQ(gc, vol, width, height);
    }
    
    private void drawPIQ(GraphicsContext gc, int vol, double width, double height)
    {
      if (CommonUtil.isEmpty(piqs) || volume<=0 || !piqMarker.isEnabled()) return;
      gc.setFill(piqMarker.getColorFX());
      for(Float val : (List<Float>)piqs)
      {
        float value = val;
        // A value at or above the volume sits at the bar's end; for example, volume 400, value 100
        // and a bar of 80 px give x=20, measured from the right edge when the bar is
        // right-aligned.
        int x = (value>=volume ? vol : (int)((value/volume)*vol));
        gc.fillRect((alignLeft ? x : (int)(width-x)), 0, 2, height);
      }
    }
    
    private void updateFont()
    {
      // Compares by reference, so metrics, the FX font and the colour are rebuilt only when a
      // different font object is set.
      if (fmFont==mboFont.getFont()) return;
      fmFont = mboFont.getFont();
      fm = UIUtil.getFontMetrics(fmFont);
      fxFont = UIUtil.toFxFont(fmFont);
      fxColor = UIUtil.toFxColor(mboFont.getColor());
    }

    private FontMetrics fm;
    private Font fmFont;
    
    private javafx.scene.text.Font fxFont;
    private Color fxColor;
    
    protected Color orderColor;
    protected float[] orderSizes;
    protected float totalSize;
    protected float filter;
    protected List piqs;
    protected FontInfo mboFont;
    protected ColorInfo piqMarker; 
  }
}
