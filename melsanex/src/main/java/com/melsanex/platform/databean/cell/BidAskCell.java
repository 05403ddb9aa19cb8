/*
 * Draws one depth-of-market price level as a bid or ask size cell through an MBOHistRenderer. The
 * side comes from the level's bid size, falling back to the price against the attached ticker when
 * both sides are empty. Sizes are scaled against the larger of the row's max bid and max ask, and
 * colours come from DOMSettings with buy, sell or row-background fallbacks, each passed through
 * stripe. When enabled, per-order quantities and queue positions of the user's limit orders are
 * handed to the renderer before it is marked updated and redrawn.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.common.themes.Colors;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.DOMOrder;

import app.dom.DOMPanel;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.paint.Color;

public class BidAskCell extends DOMBaseCell {
  public BidAskCell(TableColumnInfo col, RowFormatSource formatSrc) {
    super(col, formatSrc);
    renderer.setAlignment(Pos.CENTER_RIGHT);
  }

  @Override
  protected void format(PropertyHolder bean, Object item) {
    MBOHistRenderer r=(MBOHistRenderer)renderer;
    DOMRow row=(DOMRow)bean;
    DOMPanel table=row.getDOM();
    // settings is the inherited field, used here as DOMSettings.
    DOMSettings settings=(DOMSettings)this.settings;

    // Without a DOM or settings the renderer keeps its previous content.
    if(table==null || settings==null) return;
    boolean leftAlign=settings.getBidAskAlign()==Align.LEFT;
    r.setAlignLeft(leftAlign);
    r.setTextAlignLeft(settings.getBidAskTextAlign()==Align.LEFT);
    boolean isBid=row.getBidSize()>0;
    // Empty price level: bid side when at or below the mid and under the ask
    if(row.getBidSize()==0 && row.getAskSize()==0) {
      Ticker ticker=table.getAttachedTicker();
      isBid=row.getPrice()<=ticker.getMidOrLast() && row.getPrice()<ticker.getAskPrice();
    }
    // Both sides share one scale, e.g. maxBid 500 and maxAsk 800 give 800, so a bid of 400 fills
    // half the bar.
    float maxBase=Math.max(row.getMaxBid(), row.getMaxAsk());
    r.setMaxVolume(maxBase);

    r.setShowHistogram(settings.isShowBidAskHist());
    if(isBid) {
      r.setVolume(row.getBidSize());
      r.setText(settings.isShowBidAskTotals() ? bean.format(getProperty()) : "");
      r.setTextColor(settings.getBidText());

      ColorInfo ci=settings.getBidColFill();
      // An enabled column fill wins; otherwise the row background is used.
      Color col=ci.isEnabled() ? ci.getColorFX() : null;
      if(col==null) col=getRowBg(row);
      r.setFillColor(stripe(col));

      col=settings.getBidHistFill();
     if(col==null) col=getBuyFill();
     r.setVolumeColor(stripe(col));
    } else {
      r.setVolume(row.getAskSize());
      r.setText(settings.isShowBidAskTotals() ? bean.format(getProperty()) : "");
      r.setTextColor(settings.getAskText());

      ColorInfo ci=settings.getAskColFill();
      Color col=ci.isEnabled() ? ci.getColorFX() : null;
      if(col==null) col=getRowBg(row);
      r.setFillColor(stripe(col));

      col=settings.getAskHistFill();
      if(col==null) col=getSellFill();
      r.setVolumeColor(stripe(col));
    }

    if(settings.isShowMBO()) {
      r.mboFont=settings.getMboFont();
      List<DOMOrder> mboOrds=isBid ? row.getBidOrders() : row.getAskOrders();
      if(settings.isOffsetMBO()) {
        // Offset is the measured width of the largest volume text plus 2, so order bars start past
        // the number.
        String volText=row.formatVol(maxBase);
        r.offset=computeWidth(volText)+2;
      } else r.offset=0;
      if(!CommonUtil.isEmpty(mboOrds)) {
        // Quantities are summed, and the list is mirrored for right alignment, e.g. orders 3,5,2
        // give [3,5,2] left and [2,5,3] right, total 10.
        float totSize=0;
        for(DOMOrder og : mboOrds) totSize+=og.getQuantity();
        float[] dist=new float[mboOrds.size()];
        Color c;
        int index=0;
        if(leftAlign) {
          for(DOMOrder og : mboOrds) dist[index++]=og.getQuantity();
        } else {
          for(DOMOrder og : CommonUtil.reverse(mboOrds)) dist[index++]=og.getQuantity();
        }
        // A filter of 0 is used when the MBO filter is disabled.
        r.filter=settings.isMboFilterEnabled() ? settings.getMboFilter() : 0;
        r.totalSize=totSize;
        r.orderSizes=dist;
        c=isBid ? settings.getBidHistMBOFill() : settings.getAskHistMBOFill();
        // Falls back to the theme's buy or sell colour.
        if(c==null) c=isBid ? Colors.getBuyFX() : Colors.getSellFX();
        r.orderColor=stripe(c);
      } else r.orderSizes=null;
    } else {
      r.orderSizes=null;
      r.offset=0;
    }

    r.piqMarker=settings.getPiqMarker();
    // piqs stays null both when the marker is disabled and when no order matches, since the list
    // is created lazily.
    if(!r.piqMarker.isEnabled()) r.piqs=null;
    else {
      List<Float> piqs=null;
      for(MWOrder o : row.getOrders()) {
        // Only limit orders on this cell's side count; a negative queue position is replaced by
        // the estimated one.
        if((isBid ? o.isBuy() : o.isSell()) && o.isLimit()) {
          float piq=o.getPositionInQueue();
          if(piq<0) piq=o.getEstPositionInQueue();
          if(piqs==null) piqs=new ArrayList<>();
          piqs.add(piq);
        }
      }
      r.piqs=piqs;
    }
    // Flag set before postUpdate so the renderer knows it has new data.
    r.updated=true;
    r.postUpdate();
  }

  @Override
  protected TextRenderer createRenderer() { return new MBOHistRenderer(this); }
}
