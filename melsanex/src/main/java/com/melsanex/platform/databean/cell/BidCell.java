/*
 * Formats the bid-size cell of a depth-of-market row by pushing values from the row and its DOM
 * settings into an MBOHistRenderer. It sets a histogram bar scaled against the row's larger
 * bid/ask maximum, fill and text colors, optional per-order (MBO) segments, and queue-position
 * markers for the user's own buy limit orders. format returns early, leaving the renderer
 * untouched, when the row has no DOM. Otherwise it ends by flagging the renderer updated and
 * posting the update.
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
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.DOMOrder;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.paint.Color;

public class BidCell extends DOMBaseCell {

  public BidCell(TableColumnInfo col, RowFormatSource src) {
    super(col, src);
    renderer.setAlignment(Pos.CENTER_RIGHT);
  }

  @Override
  protected void format(PropertyHolder data, Object value) {
    MBOHistRenderer r = (MBOHistRenderer)renderer;
    DOMRow row = (DOMRow)data;
    if (row.getDOM() == null) {
      return;
    }
    DOMSettings settings = row.getDOM().getDomSettings();
    // The scale is the larger of the row's bid and ask maxima, e.g. maxBid 40 and maxAsk 60 give
    // 60.
    r.setMaxVolume(Math.max(row.getMaxBid(), row.getMaxAsk()));
    r.setVolume(row.getBidSize());
    r.setText(settings.isShowBidAskTotals()?data.format(getProperty()):"");

    boolean alignLeft = settings.getBidAlign() == Align.LEFT;
    r.setAlignLeft(alignLeft);
    r.setTextAlignLeft(settings.getBidTextAlign() == Align.LEFT);
    ColorInfo colInfo = settings.getBidColFill(); 
    Color fillColor = colInfo.isEnabled()?colInfo.getColorFX():null;
    // A disabled or colorless fill setting falls back to the row background.
    if (fillColor == null) fillColor = getRowBg(row);
    r.setFillColor(stripe(fillColor));
    r.setTextColor(settings.getBidText());
    
    Color c2 = settings.getBidHistFill();
    if (c2 == null) {
      c2 = getBuyFill();
    }
    r.setShowHistogram(settings.isShowBidAskHist());
    r.setVolumeColor(stripe(c2));
    if (settings.isShowMBO()) {
      r.mboFont = settings.getMboFont();
      List<DOMOrder> orders = row.getBidOrders();
      // The offset is the width of the formatted max bid volume plus 2, or 0 when MBO offsetting
      // is off.
      if (settings.isOffsetMBO()) r.offset = computeWidth(row.formatVol(row.getMaxBid()))+2;
      else r.offset = 0;
      
      if (!CommonUtil.isEmpty(orders)) {
        float total = 0f;
        for (DOMOrder o : orders) total += o.getQuantity();
        float[] sizes = new float[orders.size()];
        int idx = 0;
        // Sizes follow list order for left-aligned bars and reversed order otherwise, so
        // quantities 5, 3, 2 give [2, 3, 5] when right-aligned.
        if (alignLeft) {
          for (DOMOrder o : orders) {
            sizes[idx++] = (float)o.getQuantity();
          }
        }
        else {
          for (DOMOrder o : CommonUtil.reverse(orders)) {
            sizes[idx++] = (float)o.getQuantity();
          }
        }
        // A filter of 0 is passed when MBO filtering is disabled.
        r.filter = settings.isMboFilterEnabled()?settings.getMboFilter():0;
        r.totalSize = total;
        r.orderSizes = sizes;
        c2 = settings.getBidHistMBOFill();
        r.orderColor = stripe(c2 == null?Colors.getBuyFX():c2);
      }
      else r.orderSizes = null;
    }
    else {
      r.orderSizes = null;
      r.offset = 0;
    }
    
    r.piqMarker = settings.getPiqMarker();
    if (!r.piqMarker.isEnabled()) {
      r.piqs = null;
    }
    else {
      List<Float> piqs = null;
      for (MWOrder order : row.getOrders()) {
        // Only buy limit orders get a marker; a negative reported position falls back to the
        // estimated one, and piqs stays null when no order matches.
        if (order.isBuy() && order.isLimit()) {
          float piq = order.getPositionInQueue();
          if (piq < 0) piq = order.getEstPositionInQueue();
          if (piqs == null) piqs = new ArrayList<Float>();
          piqs.add(piq);
        }
      }
      r.piqs = piqs;
    }
    
    r.updated = true;
    r.postUpdate();
  }

  @Override
  protected TextRenderer createRenderer() {
    return new MBOHistRenderer(this);
  }

}
