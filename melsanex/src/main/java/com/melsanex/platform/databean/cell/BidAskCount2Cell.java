/*
 * Draws a DOM bid or ask cell from the level's second order counts through a VolumeRenderer. The
 * side is picked from the second bid count, with empty levels decided by price against the
 * attached ticker's mid-or-last and ask. Each side is scaled against its own maximum count, not a
 * shared one. Flags and histogram colours are read by string key, and the colours are stored as
 * AWT colours. formatSrc must be a DOMPanel, since the cell text is formatted for its instrument.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.Ticker;

import app.dom.DOMPanel;

import java.awt.Color;

import javafx.geometry.Pos;

public class BidAskCount2Cell extends VolumeCell {
  public BidAskCount2Cell(TableColumnInfo col, RowFormatSource formatSrc) {
    super(col, formatSrc);
    renderer.setAlignment(Pos.CENTER_RIGHT);
  }

  @Override
  protected void format(PropertyHolder bean, Object item) {
    VolumeRenderer r=(VolumeRenderer)renderer;
    DOMRow row=(DOMRow)bean;
    DOMPanel table=row.getDOM();
    if(table==null) return;
    DOMSettings settings=table.getDomSettings();

    boolean leftAlign=settings.getBidAskAlign()==Align.LEFT;
    r.setAlignLeft(leftAlign);
    r.setTextAlignLeft(settings.getBidAskTextAlign()==Align.LEFT);
    // E.g. both second counts 0 at price 50 with mid 50 and ask 50.5 gives the bid side.
    boolean isBid=row.getBidCount2()>0;
    // Empty price level: bid side when at or below the mid and under the ask
    if(row.getBidCount2()==0 && row.getAskCount2()==0) {
      Ticker ticker=table.getAttachedTicker();
      isBid=row.getPrice()<=ticker.getMidOrLast() && row.getPrice()<ticker.getAskPrice();
    }

    // Label and histogram visibility come from the count-specific keys, not the size settings.
    r.setShowLabel(settings.is("showCountTotals"));
    r.setShowHistogram(settings.is("showCountHist"));

    // formatSrc is cast to DOMPanel; any other source fails here.
    DOMPanel domPanel=(DOMPanel)formatSrc;

    r.setShowBidAsk(false);
    // Count cells always fill with the striped row background.
    r.setFillColor(stripe(getRowBg(row)));
    if(isBid) {
      // Bids are scaled against the row's max bid count alone.
      r.setMaxVolume(row.getMaxBidCount());
      r.setVolume(row.getBidCount2());
      Color c=(Color)settings.get("bidCountHistFill");
      // Falls back to the buy fill, converted to AWT and back so both sources share one type.
      if(c==null) c=UIUtil.toAwtColor(getBuyFill());
      r.setBarColor(UIUtil.toFxColor(c));
      // Text is the bid count formatted for the panel's instrument.
      r.setText(formatVol(row.getBidCount2(), domPanel.getInstrument()));
    } else {
      r.setVolume(row.getAskCount2());
      r.setText(settings.isShowBidAskTotals() ? bean.format(getProperty()) : "");

      // Asks are scaled against the row's max ask count alone.
      r.setMaxVolume(row.getMaxAskCount());
      r.setVolume(row.getAskCount2());
      Color c=(Color)settings.get("askCountHistFill");
      // Falls back to the sell fill when the key holds nothing.
      if(c==null) c=UIUtil.toAwtColor(getSellFill());
      r.setBarColor(UIUtil.toFxColor(c));
      r.setText(formatVol(row.getAskCount2(), domPanel.getInstrument()));
    }

    r.updated=true;
    r.postUpdate();
  }
}
