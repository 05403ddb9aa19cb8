/*
 * Formats the bid-count cell of a DOM row as a VolumeRenderer bar: the row's bid count is scaled
 * against its maximum bid count, colored from the bid-count settings, and labelled with the count
 * formatted for the panel's instrument.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;

import app.dom.DOMPanel;

import javafx.scene.paint.Color;

public class BidCountCell extends VolumeCell {

  public BidCountCell(TableColumnInfo col, RowFormatSource src) {
    super(col, src);
  }

  @Override
  protected void format(PropertyHolder data, Object value) {
    VolumeRenderer r = (VolumeRenderer)renderer;
    DOMRow row = (DOMRow)data;
    DOMSettings settings = (DOMSettings)this.settings;
    // Nothing is rendered for a missing row or a row without a DOM.
    if (row == null || row.getDOM() == null) return;

    r.setMaxVolume(row.getMaxBidCount());
    r.setVolume(row.getBidCount());
    r.setAlignLeft(settings.getBidCountAlign() == Align.LEFT);
    r.setTextAlignLeft(settings.getBidCountTextAlign() == Align.LEFT);
    r.setFillColor(stripe(getRowBg(row)));
    r.setTextColor(settings.getBidCountText());
    DOMPanel dom = (DOMPanel)formatSrc;
    
    r.setShowLabel(settings.is("showCountTotals"));
    r.setShowHistogram(settings.is("showCountHist"));
    r.setShowBidAsk(false);
    // A null histogram color falls back to the default buy fill.
    Color c = settings.getBidCountHistFill();
    if (c == null) {
      c = getBuyFill();
    }
    r.setBarColor(c);
    r.setText(formatVol(row.getBidCount(), dom.getInstrument()));
    r.postUpdate();
  }
}
