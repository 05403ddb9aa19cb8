/*
 * Draws a DOM bid or ask cell from the level's primary order counts through a VolumeRenderer. The
 * side is picked from the bid count, with empty levels decided by price against the attached
 * ticker's mid-or-last and ask. Each side is scaled against its own maximum count. The histogram
 * colours come from typed DOMSettings getters, falling back to buy or sell fills. formatSrc must
 * be a DOMPanel for instrument formatting.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.Ticker;

import app.dom.DOMPanel;

import javafx.geometry.Pos;
import javafx.scene.paint.Color;

public class BidAskCountCell extends VolumeCell {
  public BidAskCountCell(TableColumnInfo col, RowFormatSource formatSrc) {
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
    // E.g. counts 0 and 0 at price 10.25 with mid 10.5 and ask 10.5 gives the bid side.
    boolean isBid=row.getBidCount()>0;
    // Empty price level: bid side when at or below the mid and under the ask
    if(row.getBidCount()==0 && row.getAskCount()==0) {
      Ticker ticker=table.getAttachedTicker();
      isBid=row.getPrice()<=ticker.getMidOrLast() && row.getPrice()<ticker.getAskPrice();
    }

    // Label and histogram visibility come from the count-specific keys.
    r.setShowLabel(settings.is("showCountTotals"));
    r.setShowHistogram(settings.is("showCountHist"));

    DOMPanel domPanel=(DOMPanel)formatSrc;

    r.setShowBidAsk(false);
    // The fill is always the striped row background.
    r.setFillColor(stripe(getRowBg(row)));
    if(isBid) {
      // Bids use the row's max bid count as their scale.
      r.setMaxVolume(row.getMaxBidCount());
      r.setVolume(row.getBidCount());
      Color c=settings.getBidCountHistFill();
      // The buy fill is used when no bid count colour is set.
      if(c==null) c=getBuyFill();
      r.setBarColor(c);
      r.setText(formatVol(row.getBidCount(), domPanel.getInstrument()));
    } else {
      r.setVolume(row.getAskCount());
      r.setText(settings.isShowBidAskTotals() ? bean.format(getProperty()) : "");

      // Asks use the row's max ask count as their scale.
      r.setMaxVolume(row.getMaxAskCount());
      r.setVolume(row.getAskCount());
      Color c=settings.getAskCountHistFill();
      if(c==null) c=getSellFill();
      r.setBarColor(c);
      // Text is the ask count formatted for the panel's instrument.
      r.setText(formatVol(row.getAskCount(), domPanel.getInstrument()));
    }

    r.updated=true;
    r.postUpdate();
  }
}
