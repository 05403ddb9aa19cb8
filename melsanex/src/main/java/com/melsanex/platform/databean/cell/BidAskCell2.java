/*
 * Draws a DOM bid or ask cell from the level's second pair of sizes through a VolumeRenderer. The
 * side is picked from the second bid size, with empty levels decided by price against the attached
 * ticker's mid-or-last and ask. Both sides share the larger of the row's max bid and max ask as
 * their scale. Settings come from the row's DOM panel, and the bar and volume colours are the same
 * striped histogram colour. There is no order breakdown or queue marker.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.sdk.common.ColorInfo;

import app.dom.DOMPanel;

import javafx.geometry.Pos;
import javafx.scene.paint.Color;

public class BidAskCell2 extends VolumeCell {
  public BidAskCell2(TableColumnInfo col, RowFormatSource formatSrc) {
    super(col, formatSrc);
    renderer.setAlignment(Pos.CENTER_RIGHT);
  }

  @Override
  protected void format(PropertyHolder bean, Object item) {
    VolumeRenderer r=(VolumeRenderer)renderer;
    DOMRow row=(DOMRow)bean;
    DOMPanel table=row.getDOM();
    // A row with no DOM panel leaves the renderer unchanged.
    if(table==null) return;
    DOMSettings settings=table.getDomSettings();

    boolean leftAlign=settings.getBidAskAlign()==Align.LEFT;
    r.setAlignLeft(leftAlign);
    r.setTextAlignLeft(settings.getBidAskTextAlign()==Align.LEFT);
    // E.g. second sizes of 0 on both sides at price 99.75 with mid 100 and ask 100.25 count as
    // bid.
    boolean isBid=row.getBidSize2()>0;
    // Empty price level: bid side when at or below the mid and under the ask
    if(row.getBidSize2()==0 && row.getAskSize2()==0) {
      Ticker ticker=table.getAttachedTicker();
      isBid=row.getPrice()<=ticker.getMidOrLast() && row.getPrice()<ticker.getAskPrice();
    }
    float maxBase=Math.max(row.getMaxBid(), row.getMaxAsk());
    r.setMaxVolume(maxBase);
    r.setShowHistogram(settings.isShowBidAskHist());

    if(isBid) {
      r.setVolume(row.getBidSize2());
      r.setText(settings.isShowBidAskTotals() ? bean.format(getProperty()) : "");
      r.setTextColor(settings.getBidText());

      ColorInfo ci=settings.getBidColFill();
      // An enabled column fill is used, otherwise the row background, both through stripe.
      r.setFillColor(stripe(ci.isEnabled() ? ci.getColorFX() : getRowBg(row)));

      Color c=settings.getBidHistFill();
      if(c==null) c=getBuyFill();
      // One striped colour serves for both bar and volume.
      c=stripe(c);
      r.setBarColor(c);
      r.setVolumeColor(c);
    } else {
      r.setVolume(row.getAskSize2());
      r.setText(settings.isShowBidAskTotals() ? bean.format(getProperty()) : "");
      r.setTextColor(settings.getAskText());

      ColorInfo ci=settings.getAskColFill();
      r.setFillColor(stripe(ci.isEnabled() ? ci.getColorFX() : getRowBg(row)));

      Color c=settings.getAskHistFill();
      if(c==null) c=getSellFill();
      c=stripe(c);
      r.setBarColor(c);
      r.setVolumeColor(c);
    }

    // Marked updated before redrawing.
    r.updated=true;
    r.postUpdate();
  }
}
