/*
 * Formats the volume-at-bid cell of a DOM row as a VolumeRenderer bar scaled against the row's max
 * bid volume, marking value-area and POC rows and labelling the volume formatted for the panel's
 * instrument.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.sdk.common.ColorInfo;

import app.dom.DOMPanel;

import javafx.scene.paint.Color;

public class BidVolumeCell extends VolumeCell {

  public BidVolumeCell(TableColumnInfo col, RowFormatSource src) {
    super(col, src);
  }

  @Override
  protected void format(PropertyHolder data, Object value) {
    VolumeRenderer r = (VolumeRenderer)renderer;
    DOMRow row = (DOMRow)data;
    if (row == null || row.getDOM() == null) return;

    DOMSettings settings = (DOMSettings)this.settings;
    r.setMaxVolume(row.getMaxBidVolume());
    r.setVolume(row.getBidVolume());
    r.setValueArea(row.isValueArea());
    r.setPoc(row.isPOC());
    r.setAlignLeft(settings.getBidVolAlign() == Align.LEFT);
    r.setTextAlignLeft(settings.getBidVolTextAlign() == Align.LEFT);
    r.setTextColor(settings.getBidVolText());
    
    ColorInfo fillInfo = settings.getRangeFill();
    // The range fill replaces the striped row background only for value-area rows when the value
    // area is shown and the range fill is enabled; an enabled fill without a color uses the
    // theme's default range color.
    if (row.isValueArea() && settings.isShowValueArea() && fillInfo != null && fillInfo.isEnabled()) {
      Color c = fillInfo.getColorFX();
      r.setFillColor(c != null?c:UIUtil.darkTheme?RANGE_FILL_DARK:RANGE_FILL_LIGHT);
    }
    else {
      r.setFillColor(stripe(getRowBg(row)));
    }
    DOMPanel dom = (DOMPanel)formatSrc;

    r.setShowLabel(settings.isShowVolumeLabel());
    r.setShowBidAsk(false);
    Color c = settings.getBidColor();
    // A null bid color falls back to the default buy fill.
    if (c == null) {
      c = getBuyFill();
    }
    r.setBarColor(c);
    r.setText(formatVol(row.getBidVolume(), dom.getInstrument()));
    r.postUpdate();
  }
}
