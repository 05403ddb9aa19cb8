/*
 * Draws a VolumeCell's volume bar on a canvas, anchored at the left or right edge. The bar is
 * either split into ask and bid parts or filled in one colour. Value-area and POC layers are then
 * painted over the same rectangle, so later layers cover earlier ones. The setters mark the
 * renderer updated only when a value really changes.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.sdk.common.ColorInfo;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

class VolumeRenderer extends DOMBaseCell.HistogramRenderer {
  @Override
  protected void drawHistogram(GraphicsContext gc, int barSize, double width, double height) {
    // barSize comes from the base class; with width 100 and barSize 40, a right-aligned bar starts
    // at x1 = 60.
    int x1 = alignLeft ? 0 : (int) (width - barSize);

    DOMSettings ds = (DOMSettings) owner.settings;

    if (showBidAsk) {
      // ask portion at the far end of the bar, bid portion fills the rest
      int askSize = (int) ((askVol / volume) * barSize);
      int askX = x1 + barSize - askSize;

      Color clr = ds.getAskColor();
      // Without set colours, the ask part uses the owner's buy fill and the bid part uses its sell
      // fill.
      gc.setFill(clr == null ? owner.getBuyFill() : clr);
      gc.fillRect(askX, 0, askSize, height);

      clr = ds.getBidColor();
      gc.setFill(clr == null ? owner.getSellFill() : clr);
      gc.fillRect(x1, 0, askX - x1, height);
    }
    else {
      if (barColor == null)
        gc.setFill(UIUtil.darkTheme ? DOMBaseCell.VOL_BAR_DARK : DOMBaseCell.VOL_BAR_LIGHT);
      else
        gc.setFill(owner.stripe(barColor));

      gc.fillRect(x1, 0, barSize, height);
    }

    if (valueArea && ds.isShowValueArea()) {
      Color clr = ds.getVaBarColor();
      // Falls back to VA_FILL when the settings give no value-area bar colour; the overlay covers
      // the whole bar.
      if (clr == null) clr = VolumeCell.VA_FILL;
      gc.setFill(clr == null ? (UIUtil.darkTheme ? VolumeCell.VAL_AREA_DARK : VolumeCell.VAL_AREA_LIGHT) : clr);
      gc.fillRect(x1, 0, barSize, height);
    }

    // The POC layer is painted last and only when its ColorInfo exists and is enabled.
    if (poc) {
      ColorInfo ci = ds.getPocBarColor();
      if (ci != null && ci.isEnabled()) {
        gc.setFill(ci.getColorFX());
        gc.fillRect(x1, 0, barSize, height);
      }
    }
  }


  @Override
  public void clear() {
    // Resets this renderer's own state before the base clear; barColor is left as it is.
    askVol = 0;
    showBidAsk = false;
    valueArea = false;
    poc = false;
    super.clear();
  }

  VolumeRenderer(VolumeCell owner) {
    super(owner);
    this.owner = owner;
  }

  public void setAskVol(float askVol) {
    // Returning early on an equal value keeps updated false, so unchanged values do not mark the
    // renderer updated.
    if (askVol == this.askVol) return;
    this.askVol = askVol;
    updated = true;
  }

  public void setPoc(boolean poc) {
    if (this.poc == poc) return;
    this.poc = poc;
    updated = true;
  }

  public void setValueArea(boolean valueArea) {
    if (this.valueArea == valueArea) return;
    this.valueArea = valueArea;
    updated = true;
  }

  public void setShowBidAsk(boolean showBidAsk) {
    if (this.showBidAsk == showBidAsk) return;
    this.showBidAsk = showBidAsk;
    updated = true;
  }

  public void setBarColor(Color barColor) {
    this.barColor = barColor;
  }

  final VolumeCell owner;

  private float askVol;
  private boolean poc;
  private boolean valueArea;
  private boolean showBidAsk;
  private Color barColor;
}
